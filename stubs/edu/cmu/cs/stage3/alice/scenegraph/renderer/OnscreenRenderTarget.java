// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

import java.awt.Graphics;
import java.util.function.Consumer;

/** Renders into a white AWT Canvas of its own; its size is the canvas's size. */
public interface OnscreenRenderTarget extends RenderTarget {
	java.awt.Component getAWTComponent();
	/**
	 * Re-renders the scene if anything changed since the last render (or markDirty, or a resize) and
	 * automatic updates are on, then paints the view; returns whether it rendered.
	 */
	boolean render();
	/** Called with the view's back buffer after the scene image is drawn, on every paint of the view. */
	void setOverlayPainter(Consumer<Graphics> painter);
}
