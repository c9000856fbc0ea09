package teddy;

import java.awt.Point;

/**
 * A point or vector of the screen plane (or of the z = 0 model plane).
 */
public class Vector2 {
    public double x, y;

    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }
    public Point point() {
        return new Point((int)Math.round(x), (int)Math.round(y));
    }
    public Vector2 add_self(Vector2 v) {
        x += v.x;
        y += v.y;
        return this;
    }
    public static double distance(Point p, Point q) {
        return Math.hypot(p.x-q.x, p.y-q.y);
    }
}
