// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** A light; it is a Transformable so a directional light can be oriented. */
public class Light extends Transformable {
	private Color color = new Color(1, 1, 1);

	public Color getColor() { return color; }
	public void setColor(Color c) { color = c; changed(); }
}
