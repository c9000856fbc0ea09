/*
 * Wraps an array of normal vectors and prints them as the vector list of a VRML Normal node, one
 * "x y z" triple per line, through writeList.
 */
package vrml;

import java.io.PrintWriter;

import javax.vecmath.Vector3d;

/** Normal node: the normal vectors of a face set. */
public class VrmlNormal extends VrmlObj {
  private final Vector3d[] vectors;

  public VrmlNormal( Vector3d[] vectors ){
    super( "Normal" );
    this.vectors = vectors;
  }

  protected void writeFields( PrintWriter pw , String indent ){
    String[] items = new String[ vectors.length ];
    for( int i = 0 ; i < vectors.length ; i++ ) items[i] = vectors[i].x + " " + vectors[i].y + " " + vectors[i].z;
    writeList( pw , indent , "vector" , items );
  }
}
