// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** Parallel projection; shows viewHeight scene units across the view's height. */
public class OrthographicCamera extends Camera {
	private double viewHeight = 2;

	public double getViewHeight() { return viewHeight; }
	public void setViewHeight(double h) { viewHeight = h; changed(); }
}
