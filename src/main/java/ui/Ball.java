/*
 * Shows small red spheres at vertex positions picked on a Model. click clears the current balls,
 * asks the model for nearby vertex positions, and creates one Ball per position. Each ball is
 * attached under the picked model's Transformable, so its position is in that model's frame. All
 * balls share one static triangle array that is built on first use, while each ball gets its own
 * Visual, Appearance and Transformable. delete_balls detaches every listed ball and starts a fresh
 * list.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.ShadingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Point;
import java.util.Vector;

import javax.vecmath.Vector3d;

// Small sphere marking a vertex picked near the mouse position on a Model.
public class Ball {
	Vector3 position;
	final double RADIUS = 0.02;
	Color COLOR = new Color(0.8, 0.1, 0.1, 1.0);
	public static Vector balls = new Vector();
	
	Transformable ballVehicle;
	Visual ballVisual;
	Appearance ballAppearance;
	Transformable scene;
	/**
	 * Shared by all balls. Only the radius passed on the first build takes effect, and every
	 * caller here passes RADIUS.
	 */
	public static IndexedTriangleArray ballITA;	// Cache this Geometry

	Ball(Vector3 pos) {
		position = pos;
	}
	
	/**
	 * Builds a low-poly sphere by stepping y from 0 to 4 in 45-degree steps from 0 to 180 degrees.
	 * y=0 gives the top pole (0,r,0) at index 0, y=1..3 give rings of 8 at indices 1-8, 9-16 and
	 * 17-24, and y=4 gives the bottom pole (0,-r,0) at index 25. The ring at y=2 has yradius 0 and
	 * xradius r, so it is the equator.
	 */
	public IndexedTriangleArray createITA(double radius) {
		ballITA = new IndexedTriangleArray();
			
		Vector3d center = new Vector3d(0, 0, 0);
		Vector3d nv = new Vector3d(0, 0, 0);
		Vertex3d[] ballVertices = new Vertex3d[3 * 8 + 2];	// three rings of 8 plus the two poles
		int n = 0;
			for (int y = 0; y < 5; y++) {
				double yangle = 2 * Math.PI * y / 8.0;
				double yradius = radius * Math.cos(yangle);
				double xradius = radius * Math.sin(yangle);
				
				if (y != 0 && y != 4) {
					for (int x = 0; x < 8; x++) {
						double xangle = 2 * Math.PI * x / 8.0;
						ballVertices[n] = new Vertex3d(19);
						Vector3d v = new Vector3d(xradius * Math.cos(xangle), yradius, xradius * Math.sin(xangle));
						ballVertices[n].position.set(v);
		    			// Because the center is the origin, each normal is the unit radial
		    			// direction of the vertex, which is what smooth shading of a sphere needs.
		    			nv.sub(v, center);
		    			nv.normalize();
		    			ballVertices[n].normal.set(nv);
						n++;
					}
				} else {
					ballVertices[n] = new Vertex3d(19);
					Vector3d v = new Vector3d(0, yradius, 0);
					ballVertices[n].position.set(v);
	    			nv.sub(v, center);
	    			nv.normalize();
	    			ballVertices[n].normal.set(nv);
					n++;
				}
			}
		// 144 ints make 48 triangles: 16 cap triangles (8 at each pole) and 32 band triangles (2
		// bands of 8 quads, with 2 triangles per quad).
		int[] ballIndices = new int[(8 + 2 * 8) * 2 * 3];
		n = 0;
			
		// caps at both poles
		for (int x = 0; x < 8; x++) {
			// Ring 17-24 fans to vertex 25 and ring 1-8 fans to vertex 0. The vertex order is
			// reversed between the two caps, so both caps wind the same way as seen from outside.
			// Util.mod closes each ring.
			ballIndices[n++] = 17 + x;
			ballIndices[n++] = 17 + Util.mod(x + 1, 8);
			ballIndices[n++] = 25;
			ballIndices[n++] = 1 + x;
			ballIndices[n++] = 0;
			ballIndices[n++] = 1 + Util.mod(x + 1, 8);
		}
		
		// bands between neighbouring rings
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 8; x++) {
				// Splits each quad between ring y and ring y+1 into two triangles. For y=0,
				// vertices 1 to 8 are joined to vertices 9 to 16, and the +8 offset selects the
				// matching vertex on the next ring.
				ballIndices[n++] = 1 + y * 8 + x;
				ballIndices[n++] = 1 + y * 8 + Util.mod(x + 1, 8);
				ballIndices[n++] = 1 + y * 8 + x + 8;
				ballIndices[n++] = 1 + y * 8 + x + 8;
				ballIndices[n++] = 1 + y * 8 + Util.mod(x + 1, 8);
				ballIndices[n++] = 1 + y * 8 + Util.mod(x + 1, 8) + 8;
			}
		}
		

		
		ballITA.setVertices(ballVertices);
		ballITA.setIndices(ballIndices);
		
		return ballITA;
	}

	public void removeFromScenegraph() {
		if (ballVehicle != null) {
			ballVehicle.setParent(null);
		}
	}
	
	public static void delete_balls() {
		for (int i = 0; i < balls.size(); i++) {
			Ball ball = (Ball)balls.elementAt(i);
			ball.delete();
		}
		balls = new Vector();
	}
	
	/**
	 * The radius is used only when the static cache is still empty. Otherwise the cached array is
	 * reused.
	 */
	public void setGeometry(double radius) {
		if (ballITA == null)
			ballITA = createITA(radius);
		
		ballVisual.setGeometry(ballITA);
		
		ballAppearance.setDiffuseColor(COLOR);
	}
	
	public Transformable getVehicle() {
		return ballVehicle;
	}
	
	/**
	 * The first call builds the visual and vehicle. Later calls reuse them and only reparent and
	 * reposition, with the position given relative to parent.
	 */
	public void addToScenegraph(Transformable parent) {
		scene = parent;
		
		if (ballVehicle == null) {
			createBallVisual(position);
			ballVehicle = new Transformable();
			ballVisual.setParent(ballVehicle);
		}
		ballVehicle.setParent(parent);
		
		ballVehicle.setPosition(position, parent);
	}
	
	/**
	 * Replaces the previous set of markers rather than adding to it.
	 */
	public static void click(Point p, Model pickedModel) {
		delete_balls();
		Vector vs = pickedModel.pick_nearby_vertices(p);
		for (int i = 0; i < vs.size(); i++) {
			Vector3 v = (Vector3)vs.elementAt(i);
			Ball ball = new Ball(v);
			ball.addToScenegraph(pickedModel.modelVehicle);
			balls.addElement(ball);
		}
	}
	
	/**
	 * Only valid after addToScenegraph has created ballVehicle.
	 */
	public void delete() {
		ballVehicle.setParent(null);
	}
	
	/**
	 * The appearance must be created before setGeometry runs, because setGeometry sets its diffuse
	 * color.
	 */
	public void createBallVisual(Vector3 pos) {
		ballVisual = new Visual();
		
		ballAppearance = new Appearance();
		ballVisual.setFrontFacingAppearance(ballAppearance);
		ballAppearance.setFillingStyle(FillingStyle.SOLID);
		ballAppearance.setShadingStyle(ShadingStyle.SMOOTH);
		
		setGeometry(RADIUS);
	}
}
