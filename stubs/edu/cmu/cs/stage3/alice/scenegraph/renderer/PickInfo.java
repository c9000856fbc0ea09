// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

import edu.cmu.cs.stage3.alice.scenegraph.Visual;

/** The hits of a pick, front-most first. */
public class PickInfo {
	private final Visual[] visuals;
	private final int[] subElements;

	PickInfo(Visual[] visuals, int[] subElements) {
		this.visuals = visuals;
		this.subElements = subElements;
	}
	public int getCount() { return visuals.length; }
	public Visual[] getVisuals() { return visuals; }
	/** The hit triangle's index in the Visual's index array (its vertices are at 3i..3i+2). */
	public int getSubElement(int i) { return subElements[i]; }
}
