/*
 * Keeps the diffuse, specular and emissive colours of a VRML Material node as ready-made text, and
 * prints them as the node's fields when VrmlObj.write reaches the space between the braces.
 */
package vrml;

import java.io.PrintWriter;

/** Material node; colours start at the VRML defaults. */
public class VrmlMaterial extends VrmlObj {
  private String diffuse = "0.8 0.8 0.8";
  private String specular = "0 0 0";
  private String emissive = "0 0 0";

  public VrmlMaterial(){
    super( "Material" );
  }

  public void setDiffuseColor( double r , double g , double b ){
    // Java prints each double with a decimal point, so setDiffuseColor(1, 0.5, 0) stores "1.0 0.5
    // 0.0".
    diffuse = r + " " + g + " " + b;
  }

  public void setSpecularColor( double r , double g , double b ){
    specular = r + " " + g + " " + b;
  }

  public void setEmissiveColor( double r , double g , double b ){
    emissive = r + " " + g + " " + b;
  }

  protected void writeFields( PrintWriter pw , String indent ){
    pw.println( indent + "diffuseColor " + diffuse );
    pw.println( indent + "specularColor " + specular );
    pw.println( indent + "emissiveColor " + emissive );
  }
}
