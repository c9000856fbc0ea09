// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/** An image used as a colour map; callers draw into getImage() and then call touchImage(). */
public class TextureMap {
	private Image image;
	private boolean stale;
	private int[] pixels;
	private int width, height;

	public Image getImage() { return image; }
	public void setImage(Image i) { synchronized (Component.LOCK) { image = i; touchImage(); } }
	/** The image's pixels changed. */
	public void touchImage() { synchronized (Component.LOCK) { stale = true; Component.changed(); } }

	/** ARGB pixels, top row first, re-read after a touch (null without an image); width and height below. */
	public int[] getPixels() {
		synchronized (Component.LOCK) {
			if (stale) {
				stale = false;
				pixels = null;
				if (image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) return null;
				BufferedImage b = toBufferedImage(image);
				width = b.getWidth();
				height = b.getHeight();
				pixels = b.getRGB(0, 0, width, height, null, 0, width);
			}
			return pixels;
		}
	}
	public int getWidth() { return width; }
	public int getHeight() { return height; }

	public static BufferedImage toBufferedImage(Image i) {
		if (i instanceof BufferedImage) return (BufferedImage)i;
		BufferedImage b = new BufferedImage(i.getWidth(null), i.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics g = b.getGraphics();
		g.drawImage(i, 0, 0, null);
		g.dispose();
		return b;
	}
}
