/*
 * Prints an array of 2D texture points as the point list of a VRML TextureCoordinate node, one "s
 * t" line per point; for example, (0.5, 1) gives "0.5 1.0".
 */
package vrml;

import java.io.PrintWriter;

import javax.vecmath.TexCoord2f;

/** TextureCoordinate node: the (s, t) points of a face set. */
public class VrmlTextureCoordinate extends VrmlObj {
  private final TexCoord2f[] points;

  public VrmlTextureCoordinate( TexCoord2f[] points ){
    super( "TextureCoordinate" );
    this.points = points;
  }

  protected void writeFields( PrintWriter pw , String indent ){
    String[] items = new String[ points.length ];
    for( int i = 0 ; i < points.length ; i++ ) items[i] = points[i].x + " " + points[i].y;
    writeList( pw , indent , "point" , items );
  }
}
