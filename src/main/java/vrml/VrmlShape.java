/*
 * Pairs an appearance node with a face-set node and prints each one as a node-valued field inside
 * a VRML Shape; writeNode leaves out whichever of the two is null.
 */
package vrml;

import java.io.PrintWriter;

/** Shape node: an appearance and an IndexedFaceSet geometry. */
public class VrmlShape extends VrmlObj {
  private final VrmlAppearance appearance;
  private final VrmlIndexedFaceSet geometry;

  public VrmlShape( VrmlAppearance appearance , VrmlIndexedFaceSet geometry ){
    super( "Shape" );
    this.appearance = appearance;
    this.geometry = geometry;
  }

  protected void writeFields( PrintWriter pw , String indent ){
    writeNode( pw , indent , "appearance" , appearance );
    writeNode( pw , indent , "geometry" , geometry );
  }
}
