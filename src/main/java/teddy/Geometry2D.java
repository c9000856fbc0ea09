package teddy;

import java.awt.Point;

/**
 * Plane geometry on screen points (Point) and stroke or projected points (Vertex2D).
 */
public class Geometry2D {
    /** True when c lies on the left of a->b: (b.x-a.x)(c.y-a.y) - (b.y-a.y)(c.x-a.x) < 0. */
    public static boolean left_side(Vertex2D a, Vertex2D b, Vertex2D c) {
        return left_side(a.x, a.y, b.x, b.y, c.x, c.y);
    }
    public static boolean left_side(Vertex2D a, Vertex2D b, Point c) {
        return left_side(a.x, a.y, b.x, b.y, c.x, c.y);
    }
    static boolean left_side(double ax, double ay, double bx, double by, double cx, double cy) {
        return cross(ax, ay, bx, by, cx, cy) < 0;
    }
    /** The signed doubled area of a, b, c: negative when c lies on the left of a->b. */
    public static double cross(Vertex2D a, Vertex2D b, Point c) {
        return cross(a.x, a.y, b.x, b.y, c.x, c.y);
    }
    static double cross(double ax, double ay, double bx, double by, double cx, double cy) {
        return (bx-ax)*(cy-ay) - (by-ay)*(cx-ax);
    }
    /** Distance of p to the segment a-b. */
    public static double distance_to_segment(Point a, Point b, Vertex2D p) {
        return distance_to_segment(a.x, a.y, b.x, b.y, p.x, p.y);
    }
    public static double distance_to_segment(Vertex2D a, Vertex2D b, Point p) {
        return distance_to_segment(a.x, a.y, b.x, b.y, p.x, p.y);
    }
    static double distance_to_segment(double ax, double ay, double bx, double by, double px, double py) {
        double dx = bx-ax, dy = by-ay;
        double len2 = dx*dx + dy*dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px-ax)*dx + (py-ay)*dy)/len2));
        return Math.hypot(px-(ax+dx*t), py-(ay+dy*t));
    }
    /** True when the segments a-b and c-d cross. */
    public static boolean intersects(Point a, Point b, Vertex2D c, Vertex2D d) {
        return intersects(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y);
    }
    static boolean intersects(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy) {
        double c1 = cross(ax, ay, bx, by, cx, cy), c2 = cross(ax, ay, bx, by, dx, dy);
        double c3 = cross(cx, cy, dx, dy, ax, ay), c4 = cross(cx, cy, dx, dy, bx, by);
        return c1*c2 < 0 && c3*c4 < 0;
    }
}
