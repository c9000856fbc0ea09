// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** A colour with components 0..1. */
public class Color {
	public static final Color RED = new Color(1, 0, 0);
	private final double r, g, b, a;

	public Color(double r, double g, double b, double a) { this.r = r; this.g = g; this.b = b; this.a = a; }
	public Color(double r, double g, double b) { this(r, g, b, 1); }
	public Color(java.awt.Color c) { this(c.getRed()/255.0, c.getGreen()/255.0, c.getBlue()/255.0, c.getAlpha()/255.0); }

	public double getRed() { return r; }
	public double getGreen() { return g; }
	public double getBlue() { return b; }
	public double getAlpha() { return a; }
}
