package teddy;

import java.awt.Point;
import java.util.Vector;

/**
 * Measures strokes of java.awt.Point.
 */
public class StrokeAnalyzer {
    /** The length of the polyline, with the closing segment when loop is true. */
    public static double getLength_Points(Vector points, boolean loop) {
        double length = 0;
        int n = points.size();
        for (int i = 0; i+1 < n || (loop && i < n); i++)
            length += Vector2.distance((Point)points.elementAt(i), (Point)points.elementAt((i+1) % n));
        return length;
    }
}
