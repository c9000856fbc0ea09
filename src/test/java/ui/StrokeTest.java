/*
 * Checks stroke geometry without the window: reversing a stroke of the other winding, closing a
 * stroke that returns near its start in add_point, and the radius used by Stroke's contains and
 * intersects.
 */
package ui;

import static org.junit.Assert.*;

import java.awt.Point;
import java.util.Vector;

import org.junit.Test;

import teddy.Vertex2D;

public class StrokeTest {
    static Vector points(int[][] xy) {
        Vector v = new Vector();
        for (int[] p : xy) v.addElement(new Point(p[0], p[1]));
        return v;
    }

    @Test
    public void adjustStrokeDirectionReversesOnlyTheOtherWinding() {
        // This turn is the winding that gets reversed: the first and last points swap.
        Vector ccw = points(new int[][] {{0,0},{1,0},{1,1}});
        Vector reversed = Model.adjust_stroke_direction(ccw);
        assertEquals(new Point(1,1), reversed.elementAt(0));
        assertEquals(new Point(0,0), reversed.elementAt(2));
        Vector cw = points(new int[][] {{1,1},{1,0},{0,0}});
        // A stroke already in the kept winding comes back as the very same object, not a copy.
        assertSame(cw, Model.adjust_stroke_direction(cw));
    }

    @Test
    public void strokeClosesOnlyWhenItComesBackNearItsStart() {
        JaliceTeddy teddy = new JaliceTeddy();
        // a 100 px square: closes within min(length/10, 30) px of its start
        int[][] square = {{0,0},{50,0},{100,0},{100,50},{100,100},{50,100},{0,100},{0,50},{0,5}};
        for (int[] p : square) teddy.add_point(new Point(p[0], p[1]));
        assertTrue(teddy.stroke.loop);
        teddy.add_point(new Point(500, 500));
        assertEquals("points after closing are ignored", square.length, teddy.stroke.size());

        // Resets the stroke so the open case starts empty.
        teddy.clear_stroke();
        // The end is 250 px from the start, far outside the closing distance.
        int[][] line = {{0,0},{50,0},{100,0},{150,0},{200,0},{250,0}};
        for (int[] p : line) teddy.add_point(new Point(p[0], p[1]));
        assertFalse(teddy.stroke.loop);
    }

    @Test
    public void containsAndIntersectsUseTheStrokeRadius() {
        // Radius 5 px around the segment from (0, 0) to (100, 0).
        Stroke stroke = new Stroke(5);
        stroke.addElement(new Point(0, 0));
        stroke.addElement(new Point(100, 0));
        // 4 px off the segment lies inside the radius and 6 px lies outside.
        assertTrue(stroke.contains(new Vertex2D(50, 4)));
        assertFalse(stroke.contains(new Vertex2D(50, 6)));
        assertTrue("a segment crossing the stroke", stroke.intersects(new Vertex2D(50, -20), new Vertex2D(50, 20)));
        // x = -3 is past the segment's end but within 5 px of the endpoint (0, 0).
        assertTrue("a segment near an end point", stroke.intersects(new Vertex2D(-3, -20), new Vertex2D(-3, 20)));
        // This segment stays at least 10 px from the stroke.
        assertFalse(stroke.intersects(new Vertex2D(50, 10), new Vertex2D(60, 30)));
    }
}
