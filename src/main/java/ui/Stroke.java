package ui;

import java.awt.Point;
import java.util.Vector;

import teddy.Geometry2D;
import teddy.Vector2;
import teddy.Vertex2D;

/**
 * Polyline of java.awt.Point. radius is the hit tolerance for contains and intersects.
 */
public class Stroke extends Vector
{
        boolean loop = false;
        int radius = 1;
        Stroke(){
        }

        Stroke(int radius){
        this.radius = radius;
        }

        //check if point is within a given proximity of the stroke
        public boolean contains(Vertex2D p){
            // A stroke with fewer than two points contains nothing.
            for(int i = 0; i<size() - 1; i++){
                Point a = (Point) elementAt(i);
                Point b = (Point) elementAt(i+1);
                double d = Geometry2D.distance_to_segment(a, b, p);
                if(d < radius){
                    return true;
                }
            }
            return false;
        }

//this should return true if the line pq could intersect anywhere on the stroke
        public boolean intersects(Vertex2D p, Vertex2D q){
		//check if p,q are close to any of my points
                for(int i=0; i<size(); i++){
                    Point a = (Point) elementAt(i);
		    //distance is less than the radius
		    double dist = Geometry2D.distance_to_segment(p, q, a);
		    if(dist<radius){
			return true;
		    }
	}

	    //check for intersection with any segments
for(int i=0; i<size()-1; i++){
   Point a = (Point) elementAt(i);
   Point b = (Point) elementAt(i+1);
   if(Geometry2D.intersects(a, b, p, q)){
       return true;
   }
}

	    return false;
	}


        //drops inner points lying within 1.0 of the previously kept point; the endpoints are always kept
        public void remove_short_edges(){
            // An empty stroke throws on elementAt(0). A one-point stroke ends up holding that
            // point twice.
            Vector points = new Vector();
                Point prev_p = (Point)elementAt(0);
                points.addElement(prev_p);
                for(int k=1; k<size()-1; k++){
                        Point p = (Point) elementAt(k);
                        // Distance is measured from the last kept point, so tiny steps add up.
                        // Points at x=0, 0.6 and 1.2 keep 0 and 1.2. The final point is kept
                        // regardless.
                        if(Vector2.distance(prev_p,p) > 1.0){
                                points.addElement(p);
                                prev_p = p;
                        }
                }
                points.addElement((Point) elementAt(size()-1));
                // Rebuilt in place so existing references to this stroke see the thinned points.
                clear();
                for(int k=0; k<points.size(); k++){
                        addElement(points.elementAt(k));
                }
        }
}
