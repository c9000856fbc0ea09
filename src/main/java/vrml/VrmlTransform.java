/*
 * Builds a VRML Transform node from a translation, an axis-angle rotation and an ordered child
 * list. writeFields prints the children as nested nodes, each indented two spaces more than the
 * children bracket.
 */
package vrml;

import java.io.PrintWriter;
import java.util.ArrayList;

/** Transform node: translation, rotation (axis x y z, angle) and children in append order. */
public class VrmlTransform extends VrmlObj {
  private double[] translation = { 0 , 0 , 0 };
  /**
   * Axis z with angle 0, so a transform that is never changed rotates nothing.
   */
  private double[] rotation = { 0 , 0 , 1 , 0 };
  private final ArrayList<VrmlObj> children = new ArrayList<VrmlObj>();

  public VrmlTransform(){
    super( "Transform" );
  }

  public void setTranslation( double[] translation ){
    this.translation = translation;
  }

  public void setRotation( double[] rotation ){
    this.rotation = rotation;
  }

  public void appendChild( VrmlObj child ){
    children.add( child );
  }

  public VrmlObj[] getChildren(){
    // Returns a fresh array, so changing the array leaves the child list as it is.
    return children.toArray( new VrmlObj[ children.size() ] );
  }

  protected void writeFields( PrintWriter pw , String indent ){
    pw.println( indent + "translation " + translation[0] + " " + translation[1] + " " + translation[2] );
    pw.println( indent + "rotation " + rotation[0] + " " + rotation[1] + " " + rotation[2] + " " + rotation[3] );
    pw.println( indent + "children [" );
    for( int i = 0 ; i < children.size() ; i++ ){
      children.get( i ).outputVrml( pw , indent + "  " );
    }
    pw.println( indent + "]" );
  }
}
