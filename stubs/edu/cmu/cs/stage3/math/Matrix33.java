// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.math;

/** Three rows, e.g. the x, y and z axes of a frame. */
public class Matrix33 {
	private final Vector3[] rows;

	public Matrix33(Vector3 r0, Vector3 r1, Vector3 r2) { rows = new Vector3[] { r0, r1, r2 }; }
	public Vector3 getRow(int i) { return new Vector3(rows[i]); }
}
