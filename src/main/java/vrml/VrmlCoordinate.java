/*
 * Holds the points of a face set and writes them as one point list, each point becoming a single
 * "x y z" item of its three doubles, such as "1.0 0.5 -2.0".
 */
package vrml;

import java.io.PrintWriter;

import javax.vecmath.Point3d;

/** Coordinate node: the points of a face set. */
public class VrmlCoordinate extends VrmlObj {
  private final Point3d[] points;

  public VrmlCoordinate( Point3d[] points ){
    super( "Coordinate" );
    this.points = points;
  }

  protected void writeFields( PrintWriter pw , String indent ){
    String[] items = new String[ points.length ];
    for( int i = 0 ; i < points.length ; i++ ) items[i] = points[i].x + " " + points[i].y + " " + points[i].z;
    writeList( pw , indent , "point" , items );
  }
}
