// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Vector3;

/** The hits of a pick, front-most first. */
public class PickInfo {
	private final Visual[] visuals;
	private final int[] subElements;
	private final Vector3[] localPositions;

	PickInfo(Visual[] visuals, int[] subElements, Vector3[] localPositions) {
		this.visuals = visuals;
		this.subElements = subElements;
		this.localPositions = localPositions;
	}
	public int getCount() { return visuals.length; }
	public Visual[] getVisuals() { return visuals; }
	/** The hit triangle's index in the Visual's index array (its vertices are at 3i..3i+2). */
	public int getSubElement(int i) { return subElements[i]; }
	/** The hit point in the Visual's frame. */
	public Vector3 getLocalPosition(int i) { return localPositions[i]; }
}
