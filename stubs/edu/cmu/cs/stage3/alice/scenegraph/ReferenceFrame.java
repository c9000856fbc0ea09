// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

import edu.cmu.cs.stage3.math.Matrix44;
import edu.cmu.cs.stage3.math.Vector3;

/** A coordinate frame placed in its parent's frame. A null frame argument means the parent's frame. */
public abstract class ReferenceFrame extends Container {
	Matrix44 local() { return Matrix44.IDENTITY; }

	/** This frame in the coordinates of the root of its tree. */
	public Matrix44 getAbsoluteTransformation() {
		synchronized (LOCK) {
			return parent == null ? new Matrix44(local()) : Matrix44.multiply(local(), ((ReferenceFrame)parent).getAbsoluteTransformation());
		}
	}

	/** This frame's axes and origin as seen by f (copy); exact for f == null or the parent. */
	public Matrix44 getTransformation(ReferenceFrame f) {
		synchronized (LOCK) {
			if (f == null || f == parent) return new Matrix44(local());
			return Matrix44.multiply(getAbsoluteTransformation(), f.getAbsoluteTransformation().invert());
		}
	}

	public Vector3 getPosition(ReferenceFrame f) { return getTransformation(f).getPosition(); }

	/** Point p of this frame expressed in frame f. */
	public Vector3 transformTo(Vector3 p, ReferenceFrame f) { return getTransformation(f).transformPoint(p); }
}
