package vrml;

import java.io.PrintWriter;

/** ImageTexture node with one url, relative to the .wrl file. */
public class VrmlImageTexture extends VrmlObj {
  private String url;

  public VrmlImageTexture(){
    super( "ImageTexture" );
  }

  public void setUrl( String url ){
    this.url = url;
  }

  protected void writeFields( PrintWriter pw , String indent ){
    if( url != null ) pw.println( indent + "url \"" + url + "\"" );
  }
}
