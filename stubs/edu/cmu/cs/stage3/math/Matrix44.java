// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.math;

import javax.vecmath.Matrix3d;
import javax.vecmath.Tuple3d;

/**
 * An affine transform for row vectors (p' = p.M): rows 0-2 are the local x, y, z axes in the
 * parent frame, row 3 the position.
 */
public class Matrix44 {
	public static final Matrix44 IDENTITY = new Matrix44();
	private final double[][] m = new double[4][4];

	public Matrix44() { for (int i = 0; i < 4; i++) m[i][i] = 1; }
	public Matrix44(Matrix44 a) { for (int i = 0; i < 4; i++) m[i] = a.m[i].clone(); }

	public double getItem(int row, int col) { return m[row][col]; }
	public void setItem(int row, int col, double v) { m[row][col] = v; }
	public Vector3 getRow(int i) { return new Vector3(m[i][0], m[i][1], m[i][2]); }
	public void setRow(int i, Tuple3d t) { m[i][0] = t.x; m[i][1] = t.y; m[i][2] = t.z; }
	public Vector3 getPosition() { return getRow(3); }

	/** a then b: p.a.b */
	public static Matrix44 multiply(Matrix44 a, Matrix44 b) {
		Matrix44 r = new Matrix44();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				r.m[i][j] = a.m[i][0]*b.m[0][j]+a.m[i][1]*b.m[1][j]+a.m[i][2]*b.m[2][j]+a.m[i][3]*b.m[3][j];
		return r;
	}

	/** Inverse of the affine transform (a singular axis block throws). */
	public Matrix44 invert() {
		Matrix3d a = new Matrix3d(m[0][0], m[0][1], m[0][2], m[1][0], m[1][1], m[1][2], m[2][0], m[2][1], m[2][2]);
		a.invert();
		Matrix44 r = new Matrix44();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) r.m[i][j] = a.getElement(i, j);
		for (int j = 0; j < 3; j++) r.m[3][j] = -(m[3][0]*r.m[0][j]+m[3][1]*r.m[1][j]+m[3][2]*r.m[2][j]);
		return r;
	}

	/** Rotation by angle radians about the unit direction of axis through the origin. */
	public static Matrix44 rotation(Tuple3d axis, double angle) {
		Vector3 k = new Vector3(axis);
		k.normalize();
		double c = Math.cos(angle), s = Math.sin(angle), t = 1-c;
		Matrix44 r = new Matrix44();
		double[] v = { k.x, k.y, k.z };
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) r.m[i][j] = (i == j ? c : 0)+t*v[i]*v[j];
		r.m[0][1] += s*k.z; r.m[0][2] -= s*k.y;
		r.m[1][0] -= s*k.z; r.m[1][2] += s*k.x;
		r.m[2][0] += s*k.y; r.m[2][1] -= s*k.x;
		return r;
	}

	public Vector3 transformPoint(Tuple3d p) {
		Vector3 v = transformVector(p);
		v.x += m[3][0]; v.y += m[3][1]; v.z += m[3][2];
		return v;
	}
	public Vector3 transformVector(Tuple3d p) {
		return new Vector3(p.x*m[0][0]+p.y*m[1][0]+p.z*m[2][0], p.x*m[0][1]+p.y*m[1][1]+p.z*m[2][1],
			p.x*m[0][2]+p.y*m[1][2]+p.z*m[2][2]);
	}
}
