// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** Draws its geometry with its appearance in its parent's frame. */
public class Visual extends Component {
	private IndexedTriangleArray geometry;
	private Appearance appearance;

	public IndexedTriangleArray getGeometry() { return geometry; }
	public void setGeometry(IndexedTriangleArray g) { geometry = g; changed(); }
	public Appearance getFrontFacingAppearance() { return appearance; }
	public void setFrontFacingAppearance(Appearance a) { appearance = a; changed(); }
}
