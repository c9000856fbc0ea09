// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** Put under the scene: its colour clears the image. */
public class Background extends Component {
	private Color color = new Color(1, 1, 1);

	public Color getColor() { return color; }
	public void setColor(Color c) { color = c; changed(); }
}
