// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

/** Renders into an image of the given size. */
public interface OffscreenRenderTarget extends RenderTarget {
	void setSize(int width, int height);
}
