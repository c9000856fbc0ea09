/*
 * Offers two static drawing helpers: a round-capped wide line drawn by swapping the Graphics2D
 * stroke for one call, and a 4-connected flood fill on a BufferedImage that keeps pending pixels
 * on an explicit int stack.
 */
package teddy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Drawing helpers: wide strokes and flood fill.
 */
public class Graphics2 {
    /** A line of the given width with round caps. */
    public static void drawWideLine(Graphics g, int x0, int y0, int x1, int y1, int width) {
        Graphics2D g2 = (Graphics2D)g;
        // The caller's stroke is kept and restored after drawing, so later drawing on g keeps its
        // own width and caps.
        java.awt.Stroke old = g2.getStroke();
        g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.drawLine(x0, y0, x1, y1);
        g2.setStroke(old);
    }
    /** Fills the 4-connected region of the start pixel's colour; nothing when p is null. */
    public static void floodFill(Image image, Point p, Color color) {
        if (p == null) return;
        BufferedImage bi = (BufferedImage)image;
        int w = bi.getWidth(), h = bi.getHeight();
        if (p.x < 0 || p.y < 0 || p.x >= w || p.y >= h) return;
        int target = bi.getRGB(p.x, p.y), fill = color.getRGB();
        // Without this return, painted pixels would still equal target and keep being pushed
        // again.
        if (target == fill) return;
        int[] stack = new int[w*h+1];
        int top = 0;
        // A pixel is stored as one int, y*w+x; with w=10, k=23 decodes to x=3, y=2.
        stack[top++] = p.y*w + p.x;
        while (top > 0) {
            int k = stack[--top], x = k % w, y = k / w;
            // A pixel can be pushed by several neighbours before it is popped; once painted, later
            // copies are skipped here.
            if (bi.getRGB(x, y) != target) continue;
            bi.setRGB(x, y, fill);
            if (x > 0 && bi.getRGB(x-1, y) == target) stack[top++] = k-1;
            if (x < w-1 && bi.getRGB(x+1, y) == target) stack[top++] = k+1;
            if (y > 0 && bi.getRGB(x, y-1) == target) stack[top++] = k-w;
            if (y < h-1 && bi.getRGB(x, y+1) == target) stack[top++] = k+w;
        }
    }
}
