// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

import edu.cmu.cs.stage3.alice.scenegraph.Camera;
import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;
import edu.cmu.cs.stage3.math.Vector3;

/**
 * Renders the scene that holds its camera. Viewport coordinates: x pixels right, y pixels down,
 * the integer point (x, y) the centre of pixel (x, y), z the depth along the camera's +z.
 */
public interface RenderTarget {
	void addCamera(Camera camera);
	/** Front-most hit first, one per Visual hit by the ray through pixel (x, y); empty, never null, on a miss. */
	PickInfo pick(int x, int y, boolean subElements, boolean sorted);
	void markDirty();
	/** Graphics drawing into the texture's image (image pixels, y down); the texture counts as touched. */
	java.awt.Graphics getGraphics(TextureMap texture);
	void clearAndRenderOffscreen();
	java.awt.Image getOffscreenImage();
	/** A point of the camera's vehicle frame to viewport coordinates. */
	Vector3 transformFromCameraToViewport(Vector3 cameraPoint, Camera camera);
	/** Viewport (x, y, depth) back to the camera's vehicle frame. */
	Vector3 transformFromViewportToCamera(Vector3 viewportPoint, Camera camera);
	/** false pauses on-screen rendering, true resumes it. */
	void setUpdateIsAutomatic(boolean automatic);
}
