/*
 * Static helpers for geometry and for java.util.Vector lists: rotating a Vector3 about an axis,
 * measuring angles between vectors and the polyline length of a stroke of Points, and copying,
 * joining, reversing, intersecting and comparing Vectors. The methods share no state and work only
 * on their arguments, apart from duplicateImage, which draws through the static
 * JaliceTeddy.jaliceFrame. appendVector changes its target in place; the other Vector helpers
 * build and return a new Vector.
 */
package ui;

import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Vector;

/** Utility class. */
public class Util{
/** rotate vector v around axis vector "axis" by "degree". */
  public static Vector3 rotate( Vector3 v, double degree , Vector3 axis  ){
    // The axis is normalized so the cross products below split v exactly. vx is perpendicular to
    // both axis and v, vy is the part of v perpendicular to the axis, and vz is the part along the
    // axis, which rotation leaves unchanged.
    axis = Vector3.normalizeV( axis );
    Vector3 vx = Vector3.crossProduct( axis , v );
    Vector3 vy = Vector3.crossProduct( vx , axis );//v=vy+vz
    Vector3 vz = Vector3.subtract( v , vy );
    // Turns the perpendicular part within the plane of vy and vx. Example: v=(1,0,0),
    // axis=(0,0,1), 90 degrees gives vx=(0,1,0), vy=(1,0,0), vz=0, so the result is (0,1,0).
    Vector3 v2 = Vector3.add( Vector3.multiply( vy , Math.cos( Math.PI * degree/ 180.0)) ,
      Vector3.multiply( vx , Math.sin( Math.PI * degree/ 180.0)) );
    return Vector3.add( v2 , vz );
  }
  public static Vector appendVector( Vector target , Vector source ){
    int size = source.size();
    // Elements are added in source order, and target itself is changed and returned.
    for( int i = 0 ; i < size ; i++ ) target.addElement( source.elementAt(i) );
    return target;
  }
  public static Image duplicateImage( Image source_image ){
    int width = source_image.getWidth(null);
    int height = source_image.getHeight(null);
    Image new_image = JaliceTeddy.jaliceFrame.createImage( width , height );
    Graphics g = new_image.getGraphics();
    g.drawImage( source_image , 0, 0, null );
    g.dispose();
    return new_image;
  }
  public static Vector reverseVector( Vector vector ){
    Vector new_vector = new Vector();
    int size = vector.size();
    // Reads from the back; for size 3, i=0 reads index 2.
    for( int i = 0 ; i < size ; i++ ) new_vector.addElement( vector.elementAt( size-i-1 ) );
    return new_vector;
  }
  /** return vector which has common element of "first" and "second". */
  public static Vector intersectionVector( Vector first , Vector second ){
    Vector new_vector = new Vector();
    // Result order and duplicates follow second, keeping each element that first also contains.
    for( int i = 0 ; i < second.size() ; i ++ ){
      if( first.contains( second.elementAt(i) ) ) new_vector.addElement( second.elementAt(i) );
    }
    return new_vector;
  }
/** return stroke length of given "stroke". */
  public static double get_stroke_length( Vector stroke ){
    double length = 0.0;
    // The stroke needs at least one point, or elementAt(0) throws; a single point gives 0.
    // Example: (0,0),(3,4) gives 5.
    Point p = (Point)stroke.elementAt(0);
    for( int i = 1 ; i < stroke.size() ; i++ ){
      Point q = (Point)stroke.elementAt(i);
      length += Math.sqrt( (q.x-p.x)*(q.x-p.x) + (q.y-p.y)*(q.y-p.y) );
      p = q;
    }
    return length;
  }
  public static Vector duplicateVector( Vector vector ){
    // Shallow copy: the elements themselves are shared with the input.
    return (Vector)vector.clone();
  }
  public static Vector connectVector( Vector v0 , Vector v1 ){
    Vector new_vector= duplicateVector( v0 );
    int size1 = v1.size();
    for( int i =0;  i < size1 ;i++ ){ new_vector.addElement(v1.elementAt(i)); }
    return new_vector;
  }
  public static boolean equivalentVector( Vector v0 , Vector v1 ){
    // Compares only size and membership, so [a,a,b] and [a,b,b] count as equivalent.
    if( v0.size() !=v1.size() ) return false;
    Object element;
    for( int i = 0 ;i < v0.size() ; i++ ){
      element =v0.elementAt(i);
      if( v1.contains(element) == false ) return false;
    }
    return true;
  }
/** return mod of (number mod n) for number can be minus. */
  static public int mod( int number , int n ){
    // Steps by n until the value lies in [0,n), so n must be positive. Example: mod(-7,5) goes -2,
    // then 3.
    while( number < 0 || number >= n ){
      if( number >= n ) number -= n;
      if( number < 0 ) number += n;
    }//end of while
    return number;
  }
/** calculate angle between vector v0 and v1 with direction. the angle : -180 ~ 180 */
  public static double signedAngle180( Vector3 v0 , Vector3 v1 , Vector3 normal ){
    // A zero-length vector makes d NaN.
    double d = Vector3.dotProduct(v0,v1) / ( v0.getLength()*v1.getLength() );
    double theta = (180 * Math.acos( d ))/Math.PI;
    Vector3 n = Vector3.crossProduct(v0,v1);
    // The sign comes from whether v0×v1 points along normal. Example: v0=x, v1=y, normal=z gives
    // +90. Parallel vectors have a zero cross product and take the negative branch.
    if( Vector3.dotProduct(n,normal) > 0 ) return theta;
    else return -theta;
  }
/** calculate angle between vector v0 and v1. */
  public static double angle180( Vector3 v0 , Vector3 v1 ){
    double d = Vector3.dotProduct(v0,v1) / ( v0.getLength()*v1.getLength() );
    double theta = (180 * Math.acos( d ))/Math.PI;
    return theta;
  }
  public static boolean isSubsetVector( Vector a , Vector b ){
    for( int i = 0 ; i < a.size() ; i++ ){
      // An empty a always gives true.
      if( b.contains( a.elementAt(i) ) ==false ) return false;
    }
    return true;
  }
  static public void printVector( Vector vector ){
    int size = vector.size();
    // Each element is prefixed by a comma, e.g. ",1,2".
    for( int i = 0; i < size ; i ++ )   System.out.print(","+vector.elementAt(i) );
    System.out.println("");
  }
}
