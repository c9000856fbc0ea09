// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

import edu.cmu.cs.stage3.math.Matrix33;
import edu.cmu.cs.stage3.math.Matrix44;
import edu.cmu.cs.stage3.math.Vector3;

/** A movable frame: local +z is forward, +y up, +x = up x forward. */
public class Transformable extends ReferenceFrame {
	private Matrix44 local = new Matrix44();

	Matrix44 local() { return local; }

	public void setTransformation(Matrix44 t, ReferenceFrame f) {
		synchronized (LOCK) {
			if (f == null || f == parent) local = new Matrix44(t);
			else {
				Matrix44 w = Matrix44.multiply(t, f.getAbsoluteTransformation());
				local = parent == null ? w : Matrix44.multiply(w, ((ReferenceFrame)parent).getAbsoluteTransformation().invert());
			}
			changed();
		}
	}
	public void setLocalTransformation(Matrix44 t) { setTransformation(t, null); }

	public void setPosition(Vector3 p, ReferenceFrame f) {
		synchronized (LOCK) { Matrix44 t = getTransformation(f); t.setRow(3, p); setTransformation(t, f); }
	}
	public void translate(Vector3 v, ReferenceFrame f) {
		synchronized (LOCK) { Matrix44 t = getTransformation(f); t.setRow(3, Vector3.add(t.getRow(3), v)); setTransformation(t, f); }
	}
	/** Turns by angle radians about axis (given in f) through f's origin; the position turns too. */
	public void rotate(Vector3 axis, double angle, ReferenceFrame f) {
		synchronized (LOCK) { setTransformation(Matrix44.multiply(getTransformation(f), Matrix44.rotation(axis, angle)), f); }
	}

	public Matrix33 getAxes(ReferenceFrame f) {
		Matrix44 t = getTransformation(f);
		return new Matrix33(t.getRow(0), t.getRow(1), t.getRow(2));
	}
	/** {forward, up} as seen by f. */
	public Vector3[] getOrientation(ReferenceFrame f) {
		Matrix44 t = getTransformation(f);
		return new Vector3[] { t.getRow(2), t.getRow(1) };
	}
	public void setOrientation(Vector3 forward, Vector3 up, ReferenceFrame f) {
		Vector3 z = Vector3.normalizeV(forward);
		Vector3 y = Vector3.normalizeV(Vector3.subtract(up, Vector3.multiply(z, Vector3.dotProduct(up, z))));
		synchronized (LOCK) {
			Matrix44 t = getTransformation(f);
			t.setRow(0, Vector3.crossProduct(y, z));
			t.setRow(1, y);
			t.setRow(2, z);
			setTransformation(t, f);
		}
	}
}
