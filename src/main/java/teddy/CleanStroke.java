package teddy;

import java.awt.Point;
import java.util.Vector;

/**
 * Resamples a stroke into evenly spaced points.
 */
public class CleanStroke {
    /**
     * Returns Vertex2D points spaced about `spacing` pixels apart along the stroke of Points (the
     * spacing grows so that there are at most `most` points). A loop is closed: its last point
     * is followed by the first, and the first is not repeated. An open stroke keeps both ends.
     */
    public static Vector clean(Vector points, int spacing, int most, boolean loop) {
        Vector result = new Vector();
        int n = points.size();
        if (n == 0) return result;
        double length = StrokeAnalyzer.getLength_Points(points, loop);
        int count = (int)Math.max(loop ? 3 : 1, Math.min(most - (loop ? 0 : 1), Math.round(length/spacing)));
        double step = length/count;
        Point p0 = (Point)points.elementAt(0);
        result.addElement(new Vertex2D(p0));
        if (length == 0) return result;
        double next = step, done = 0;
        for (int i = 0; i+1 < n || (loop && i < n); i++) {
            Point a = (Point)points.elementAt(i), b = (Point)points.elementAt((i+1) % n);
            double d = Vector2.distance(a, b);
            while (d > 0 && next <= done + d + 1e-9 && result.size() < count) {
                double t = (next - done)/d;
                result.addElement(new Vertex2D(a.x + (b.x-a.x)*t, a.y + (b.y-a.y)*t));
                next += step;
            }
            done += d;
        }
        if (!loop) {
            Point last = (Point)points.elementAt(n-1);
            result.addElement(new Vertex2D(last));
        }
        return result;
    }
}
