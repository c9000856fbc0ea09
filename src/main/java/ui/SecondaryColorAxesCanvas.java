/*
 * Draws the two-axis field of an HSB color picker with a ring marking the chosen point. state
 * names the component held at primaryValue, and the other two run along x and y. The image is
 * rebuilt only when state or primaryValue changes; moving the point through setValueX or setValueY
 * just repaints the ring.
 */
package ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

class SecondaryColorAxesCanvas
    extends Canvas
{
    private float primaryValue = 1.0f;
    private float valueX = 1.0f;
    private float valueY = 1.0f;
    // 0: hue is primary, 1: saturation is primary, 2: brightness is primary
    private int state = 1;
    private Image image;

    public float
    getValueX() {
        return valueX;
    }

    public void
    setValueX(float v) {
        if (valueX != v) {
            valueX = v;
            repaint();
        }
    }

    public void
    setState(int v) {
        if (state != v) {
            state = v;
            image = null;
            repaint();
        }
    }

    public void
    paint(Graphics g) {
        update(g);
    }

    /**
     * The image is made at the canvas size on the first paint and then reused.
     */
    public void
    update(Graphics g) {
        if (image == null) {
            ColorModel cm = ColorModel.getRGBdefault();
            Dimension size = getSize();
            image = getToolkit().createImage(new MemoryImageSource(size.width, size.height, cm, generatePixels(size.width, size.height), 0, size.width));
        }

        g.drawImage(image, 0, 0, this);

        // The ring is placed by the image size: valueX 0.5 on a 200-wide image gives x=100, and
        // valueY 1 gives y=0, the top.
        int x = (int) (valueX * image.getWidth(this));
        int y = (int) ((1.0f - valueY) * image.getHeight(this));
        int radius = 4;
        int diameter = radius * 2;

        g.setColor(Color.black);
        // A black ring just outside a white one keeps the marker visible on both light and dark
        // colors.
        g.drawOval(x - radius - 1, y - radius - 1, diameter + 2, diameter + 2);
        g.setColor(Color.white);
        g.drawOval(x - radius, y - radius, diameter, diameter);
    }

    int[]
    generatePixels(int w, int h) {
        int[] pixels = new int[w * h];
        int p = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // x runs from 0 at the left edge up to 1 - 1/w, and y from 1 at the top down to 1
                // - 1/h.
                float x = (float) i / w;
                float y = 1.0f - (float) j / h;
                Color color;
                switch (state) {
                case 0:
                    color = Color.getHSBColor(primaryValue, x, y);
                    break;
                case 1:
                    color = Color.getHSBColor(x, primaryValue, y);
                    break;
                case 2:
                    color = Color.getHSBColor(x, y, primaryValue);
                    break;
                default:
                    return null;
                }
                pixels[p++] = color.getRGB();
            }
        }
        return pixels;
    }

    public float
    getValueY() {
        return valueY;
    }

    public void
    setValueY(float v) {
        if (valueY != v) {
            valueY = v;
            repaint();
        }
    }

    public void
    setPrimaryValue(float v) {
        if (v != primaryValue) {
            primaryValue = v;
            image = null;
            repaint();
        }
    }
}
