package vrml;

import java.io.PrintWriter;

/** Appearance node: a material and an optional image texture (null when untextured). */
public class VrmlAppearance extends VrmlObj {
  private final VrmlMaterial material;
  private final VrmlImageTexture texture;

  public VrmlAppearance( VrmlMaterial material , VrmlImageTexture texture ){
    super( "Appearance" );
    this.material = material;
    this.texture = texture;
  }

  protected void writeFields( PrintWriter pw , String indent ){
    writeNode( pw , indent , "material" , material );
    writeNode( pw , indent , "texture" , texture );
  }
}
