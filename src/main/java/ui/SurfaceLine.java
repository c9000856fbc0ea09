/*
 * Builds a tube mesh of fixed radius around a polyline of collected points, and computes the
 * center and normal of that polyline treated as a closed loop. Points are appended with one of the
 * two addPoint overloads. lineVisual() then places a ring of DIV vertices at each point, stitches
 * neighbouring rings into triangles and wraps the result in a colored Visual. lineVisual() also
 * sets size, which getCenter() and getNormal() read, so it must run before them; delete() detaches
 * the Visual it created.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.ShadingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Vector3;

import java.util.Vector;

public class SurfaceLine{

    Model model;
    Vector face_indices, positions, normals;
    Color color;
    public final static Color RED = Color.RED;
    public final static Color GREEN = new Color(0.1, 0.6, 0.2);

 /**
  * Set by getCenter() on every call; getNormal() computes it only when it is still null, so a
  * center from an earlier call is reused.
  */
 Vector3 center=null;


    Visual lineVisual;


 /**
  * Segment count, positions.size()-1, set only by lineVisual().
  */
 int size;
    /**
     * Vertices per ring, and also the stride between consecutive rings in the vertex list.
     */
    public final int DIV = 8;
 public final double RADIUS = 0.014;
 
   public final double WIDTH = 0.01;

    /**
     * getFaceIndex(i) matches getPosition(i) only when every point is added through this overload;
     * the other overload fills normals instead.
     */
    public void addPoint(Vector3 pos, int n){
	positions.addElement(pos);
	face_indices.addElement(new Integer(n));
    }

  public void addPoint(Vector3 pos,  Vector3 normal){
	positions.addElement(pos);
	normals.addElement(normal);
    }

    
    public Visual lineVisual(){
	lineVisual=new Visual();

	size=positions.size()-1;
	Vector total_vertices=new Vector(), total_indices=new Vector();

	// Needs at least three points, because the end step below reads getPosition(size-2).
	Vector3 before=getPosition(0);
	Vector3 current=getPosition(1);
	Vector3 vec0=Vector3.subtract(current, before);
	// X is swapped for Y when the first segment is parallel to X, since the cross product would
	// then be zero and could not be normalized.
	Vector3 up=Vector3.X_AXIS;
	if(Vector3.crossProduct(vec0, up).getLength()==0)
	    up=Vector3.Y_AXIS;
	
	Vector3 cross0=Vector3.crossProduct(vec0, up);
	cross0.normalize();
	
	// cross1 is perpendicular to both the first segment and cross0, so the two unit vectors span
	// the plane of the first ring.
	Vector3 cross1=Vector3.crossProduct(vec0, cross0);
	cross1.normalize();

	// add first circle
	add_ring(before, cross0, cross1, total_vertices);
	
	Vector3 after;
	Vector3 vec1;
	for(int i=1;i<size;i++){
	    before=getPosition(i-1);
	    current=getPosition(i);
	    after=getPosition(i+1);
	    vec0=Vector3.subtract(current, before);
	    vec1=Vector3.subtract(after, current);

	    // Because the cross product is linear, this equals (vec0+vec1)×cross0, so the ring faces
	    // the average of the incoming and outgoing segments. Deriving it from the previous cross0
	    // carries the frame along and keeps the tube from twisting between rings.
	    cross1=Vector3.add(Vector3.crossProduct(vec0, cross0),
			       Vector3.crossProduct(vec1, cross0));
	    cross1.normalize();

	    // Re-derived from the new cross1 so the two axes stay perpendicular.
	    cross0=Vector3.add(Vector3.crossProduct(cross1, vec0),
			       Vector3.crossProduct(cross1, vec1));
	    cross0.normalize();
	    
	    add_ring(current, cross0, cross1, total_vertices);
	}

	before=getPosition(size-2);
	current=getPosition(size-1);
	after=getPosition(size);
	vec1=Vector3.subtract(after, current);

	// A zero-length last segment (last point repeated) would give a zero cross product, so the
	// span over the last two segments is used instead.
	if(vec1.x==0.0 && vec1.y==0.0 && vec1.z==0.0){
	    System.out.println("isNaN in SurfaceLine ");
	    vec1=Vector3.subtract(after, before);
	}

	cross1=Vector3.crossProduct(vec1, cross0);
	cross1.normalize();

	cross0=Vector3.crossProduct(cross1, vec1);
	cross0.normalize();

	add_ring(after, cross0, cross1, total_vertices);

	// add indices
	for(int i=0;i<size;i++){
	    for(int j=0;j<DIV;j++){
		// 0-2-1
		total_indices.addElement(new Integer(i*DIV+Util.mod(j, DIV)));
		total_indices.addElement(new Integer(i*DIV+Util.mod(j+1, DIV)));
		total_indices.addElement(new Integer((i+1)*DIV+Util.mod(j, DIV)));

		// 1-2-3
		total_indices.addElement(new Integer(i*DIV+Util.mod(j+1, DIV)));
		total_indices.addElement(new Integer((i+1)*DIV+Util.mod(j+1, DIV)));
		total_indices.addElement(new Integer((i+1)*DIV+Util.mod(j, DIV)));
	    }
	}

	Vertex3d[] lineVertices=new Vertex3d[total_vertices.size()];
	int[] lineIndices=new int[total_indices.size()];
	for(int i=0;i<total_vertices.size();i++)
	    lineVertices[i]=(Vertex3d)total_vertices.elementAt(i);
	for(int i=0;i<total_indices.size();i++)
	    lineIndices[i]=((Integer)total_indices.elementAt(i)).intValue();
	
	IndexedTriangleArray lineArray=new IndexedTriangleArray();
	lineArray.setVertices(lineVertices);
	lineArray.setIndices(lineIndices);
	lineVisual.setGeometry(lineArray);

	Appearance lineAppearance;

	// add appearance
	lineAppearance=new Appearance();
	// One color serves as ambient, emissive and diffuse; smooth shading uses the radial normals
	// set in add_ring.
	lineVisual.setFrontFacingAppearance(lineAppearance);
        lineAppearance.setAmbientColor(color);
        lineAppearance.setEmissiveColor(color);
	lineAppearance.setDiffuseColor(color);
	lineAppearance.setShadingStyle(ShadingStyle.SMOOTH);
	lineAppearance.setFillingStyle(FillingStyle.SOLID);


	return lineVisual;
    }


    // generate DIV vertices which are on the circle of a given ring
    public void add_ring(Vector3 p, Vector3 cross0, Vector3 cross1, Vector vertices){

	for(int j=0;j<DIV;j++){
	    // Each vertex lies RADIUS from p along cos·cross0+sin·cross1, and that unit radial
	    // direction is also its normal. For DIV=8 and j=2 the angle is π/2, placing the vertex at
	    // p+0.014·cross1.
	    double angle=2.0*Math.PI*j/DIV;
	    double x=Math.cos(angle), y=Math.sin(angle);
	    Vector3 normal=Vector3.add(Vector3.multiply(cross0, x), 
				       Vector3.multiply(cross1, y));
	    Vector3 v0=Vector3.add(p, Vector3.multiply(normal, RADIUS));
	    vertices.addElement(createVertex(v0, normal));
	}
    }

    public SurfaceLine(Model model, Color color){
	this.model=model;
	face_indices=new Vector();
	positions=new Vector();
	normals=new Vector();

	this.color=color;
    }

    // length-weighted center of the closed polyline
    public Vector3 getCenter(){
	// Each edge, including the closing edge from point size-1 back to point 0, adds its midpoint
	// weighted by its length; the point at index size is not read. For the unit square
	// (0,0,0),(1,0,0),(1,1,0),(0,1,0) every weight is 1 and the result is (0.5,0.5,0). A zero
	// total length divides by zero.
	center=new Vector3();
	double total_length=0;
	Vector3 prev=getPosition(size-1);
	for(int i=0;i<size;i++){
	    Vector3 next=getPosition(i);
	    double l=Vector3.subtract(next, prev).getLength();
	    Vector3 v=Vector3.multiply(Vector3.add(next, prev), 0.5);
	    center=Vector3.add(center, Vector3.multiply(v, l));
	    total_length+=l;
	    prev=next;
	}

	center=Vector3.multiply(center, 1.0/total_length);
	return center;
    }

 public Vector3 getNormal(int i){
   return (Vector3)normals.elementAt(i);
 }

    public Vector3 getNormal(){
	if(center==null) center=getCenter();

	Vector3 normal=new Vector3();
	Vector3 prev=getPosition(size-1);
	for(int i=0;i<size;i++){
	    Vector3 next=getPosition(i);
	    Vector3 vec0=Vector3.subtract(prev, center);
	    Vector3 vec1=Vector3.subtract(next, center);
	    // Sums (next−center)×(prev−center) over the edges. For the unit square above, listed
	    // counter-clockwise seen from +z, every term is (0,0,−0.5), so the normalized result is
	    // (0,0,−1).
	    normal=Vector3.add(normal, Vector3.crossProduct(vec1, vec0));
	    prev=next;
	}
	normal.normalize();

	return normal;
    }

    public Vertex3d createVertex(Vector3 v, Vector3 normal){
    	Vertex3d vertex=new Vertex3d(19);
    	vertex.position.set(v.x, v.y, v.z);
    	vertex.normal.set(normal.x, normal.y, normal.z);

    	return vertex;
    }

    public Vector3 getPosition(int i){
	return (Vector3)positions.elementAt(i);
    }

    public void delete(){
	// lineVisual is null until lineVisual() has run.
	lineVisual.setParent(null);
    }

    public int getFaceIndex(int i){
	return ((Integer)face_indices.elementAt(i)).intValue();
    }

}
