// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.math;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/** A 3-vector; the static operations return new vectors and leave their arguments alone. */
public class Vector3 extends Vector3d {
	public static final Vector3 X_AXIS = new Vector3(1, 0, 0);
	public static final Vector3 Y_AXIS = new Vector3(0, 1, 0);

	public Vector3() {}
	public Vector3(double x, double y, double z) { super(x, y, z); }
	public Vector3(Tuple3d t) { super(t); }

	public static Vector3 add(Vector3 a, Vector3 b) { return new Vector3(a.x+b.x, a.y+b.y, a.z+b.z); }
	public static Vector3 subtract(Vector3 a, Vector3 b) { return new Vector3(a.x-b.x, a.y-b.y, a.z-b.z); }
	public static Vector3 multiply(Vector3 a, double s) { return new Vector3(a.x*s, a.y*s, a.z*s); }
	public static Vector3 crossProduct(Vector3 a, Vector3 b) {
		return new Vector3(a.y*b.z-a.z*b.y, a.z*b.x-a.x*b.z, a.x*b.y-a.y*b.x);
	}
	public static double dotProduct(Vector3 a, Vector3 b) { return a.x*b.x+a.y*b.y+a.z*b.z; }
	public static double getLengthSquared(double x, double y, double z) { return x*x+y*y+z*z; }
	public static Vector3 normalizeV(Vector3 a) { Vector3 v = new Vector3(a); v.normalize(); return v; }

	public double getLength() { return length(); }
	public void multiply(double s) { scale(s); }
	public double getItem(int i) { return i == 0 ? x : i == 1 ? y : z; }
}
