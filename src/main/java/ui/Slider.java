/*
 * Draws a horizontal slider near the bottom-right of a panel and turns mouse events into a value
 * from 0 to 1. paint must run before mouse handling, because it computes the hit box and rail that
 * the mouse methods read. The target's callback fires only on release, after a drag that began
 * inside the hit box.
 */
package ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class Slider {
    public SliderCallback target;
    public boolean active = false;
    public double val = 0.5;
    /**
     * Laid out anew on each paint from the panel size; until the first paint they are empty, so
     * presses miss.
     */
    public Rectangle knob_rect = new Rectangle(), rail_rect = new Rectangle(), bbox = new Rectangle();
    public boolean dragging;
    public final int X_POS = -200;        //offset of the rail from the right edge
    public final int Y_POS = -50;        //how far from the bottom
    public final int WIDTH = 180;
    public final int HEIGHT = 40;
    public final int RAIL_HEIGHT = 8;
    public final int KNOB_WIDTH = 12;
    public final int KNOB_HEIGHT = 24;

    public void disactivate() {
	active = false;
    }

    public boolean mousePressed(Point p) {
	if (active) {
	    if (bbox.contains(p)) {
		dragging = true;
		return true;
	    }
	}
	dragging = false;
	return false;
    }

    public boolean mouseDragged(Point p) {
	if (!dragging)
	    return false;
	// With an 800-pixel panel the rail starts at x=600; a drag to x=690 gives 90 / 180 = 0.5, and
	// points past either end are clamped to 0 or 1.
	val = 1.0 * (p.x - rail_rect.x) / WIDTH;
	if (val < 0)
	    val = 0;
	if (val > 1)
	    val = 1.0;
	return true;
    }


    Slider() {}

    public void paint(Graphics g, Dimension panel) {
	if (!active)
	    return;
	// The hit box reaches one knob width beyond each end of the rail, so the knob can be grabbed
	// at 0 or 1.
	bbox=new Rectangle(panel.width+X_POS-KNOB_WIDTH,panel.height+Y_POS,WIDTH+KNOB_WIDTH*2,HEIGHT);
	g.setColor(Color.gray);
	rail_rect = new Rectangle(panel.width+X_POS, panel.height+Y_POS+HEIGHT/2-RAIL_HEIGHT/2, WIDTH, RAIL_HEIGHT);
	g.drawRoundRect(rail_rect.x,rail_rect.y,rail_rect.width,rail_rect.height,5,5);
	knob_rect = new Rectangle(panel.width+X_POS+(int)(WIDTH*val)-KNOB_WIDTH/2, panel.height+Y_POS+HEIGHT/2-KNOB_HEIGHT/2, KNOB_WIDTH, KNOB_HEIGHT);
        g.draw3DRect(knob_rect.x, knob_rect.y , knob_rect.width, knob_rect.height, true);
    }

    public boolean mouseReleased(Point p) {
        if (!dragging)
            return false;
        // A target must have been set through activate before a drag can end here.
        target.sliderCallback(val);
        dragging = false;
        return true;
    }

    public void activate(SliderCallback target) {
	active = true;
	this.target = target;
	// Each activation starts the knob at the middle.
	val = 0.5;
    }
}
