/*
 * Draws the vertical one-axis strip of an HSB color picker, with a triangle marker on each side at
 * the current value. state chooses which HSB component runs along the strip, and
 * setSecondaryValues fixes the other two. The gradient image is cached and cleared whenever state
 * or, for the saturation and brightness axes, the secondary values change, so the next paint
 * rebuilds it. value only moves the markers, so it repaints without rebuilding.
 */
package ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

/**
 * The gradient sits inside a 12-pixel margin on every side, and the markers are drawn in the side
 * margins.
 */
class PrimaryColorAxisCanvas
    extends Canvas
{
    private float value = 1.0f;
    private float secondaryValueX = 1.0f;
    private float secondaryValueY = 1.0f;
    // 0: hue axis, 1: saturation axis, 2: brightness axis
    private int state = 1;
    private Image image;

    private Polygon leftTriangle;
    private Polygon rightTriangle;

    void
    setState(int v) {
        if (state != v) {
            state = v;
            image = null;
            repaint();
        }
    }

    float
    getValue() {
        return value;
    }

    void
    setValue(float v) {
        value = v;
        repaint();
    }

    /**
     * The left triangle has its tip at x=11, pointing right into the strip; the right triangle
     * mirrors it and is later shifted by the canvas width.
     */
    PrimaryColorAxisCanvas() {
        int[] xpoints = new int[3];
        int[] ypoints = new int[3];

        xpoints[0] = 1;
        xpoints[1] = 11;
        xpoints[2] = 1;
        ypoints[0] = -4;
        ypoints[1] = 0;
        ypoints[2] = 4;

        leftTriangle = new Polygon(xpoints, ypoints, 3);

        xpoints[0] = -1;
        xpoints[1] = -11;
        xpoints[2] = -1;

        rightTriangle = new Polygon(xpoints, ypoints, 3);
    }

    public void
    paint(Graphics g) {
        update(g);
    }

    public void
    update(Graphics g) {
        Dimension size = getSize();

        // The image is 24 pixels smaller than the canvas in each direction, leaving 12 pixels on
        // each side.
        int width = size.width - 24;
        int height = size.height - 24;

        if (image == null) {
            ColorModel cm = ColorModel.getRGBdefault();
            image = getToolkit().createImage(new MemoryImageSource(width, height, cm, generatePixels(width, height), 0, width));
        }

        g.drawImage(image, 12, 12, this);

        g.setColor(Color.lightGray);
        g.draw3DRect(12, 12, width, height, false);
        g.fillRect(0, 0, 12, size.height);
        g.fillRect(size.width-11, 0, size.width, size.height);

        g.setColor(Color.black);
        // value 1 puts the markers at the top of the strip; with height 100, value 0.25 gives 75 +
        // 12 = 87.
        int yOffset = (int) ((1.0f - value) * height) + 12;

        // Polygon.translate moves the shared polygon in place, so each shift is undone after
        // drawing.
        leftTriangle.translate(0, yOffset);
        g.drawPolygon(leftTriangle);
        leftTriangle.translate(0, -yOffset);

        rightTriangle.translate(size.width, yOffset);
        g.drawPolygon(rightTriangle);
        rightTriangle.translate(-size.width, -yOffset);
    }

    int[]
    generatePixels(int w, int h) {
        int[] pixels = new int[w * h];
        int p = 0;
        for (int j = 0; j < h; j++) {
            // The top row gets v=1 and the bottom row gets 1 - 1/h, so each row is one solid
            // color.
            float v = 1.0f - (float) j / h;
            Color color;
            switch (state) {
            case 0:
                // The hue axis uses full saturation and brightness and ignores the secondary
                // values.
                color = Color.getHSBColor(v, 1.0f, 1.0f);
                break;
            case 1:
                color = Color.getHSBColor(secondaryValueX, v, secondaryValueY);
                break;
            case 2:
                color = Color.getHSBColor(secondaryValueX, secondaryValueY, v);
                break;
            default:
                return null;
            }
            int rgb = color.getRGB();
            for (int i = 0; i < w; i++) {
                pixels[p++] = rgb;
            }
        }
        return pixels;
    }

    void
    setSecondaryValues(float x, float y) {
        secondaryValueX = x;
        secondaryValueY = y;
        // In hue mode the strip does not use the secondary values, so no rebuild is needed.
        if (state != 0) {
            image = null;
            repaint();
        }
    }
}
