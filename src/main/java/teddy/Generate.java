package teddy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Builds a round closed mesh from a closed outline. The inside is triangulated (ear clipping,
 * interior points on a triangular grid spaced like the outline, Delaunay edge flips that never
 * cross the outline), then each interior point is lifted to the height of the union of the balls
 * centred at the interior points with radius = distance to the outline, so a circle gives a
 * sphere and a thin arm a round tube. The front sheet (-z) and the mirrored back sheet (+z)
 * share the outline vertices (z = 0).
 */
public class Generate {
    /** height_scale scales the heights, and thickness scales them again (1.0 round, 0.1 a plate). */
    public static Polyhedron generate(Vector outline, double height_scale, double thickness) {
        int n = outline.size();
        ArrayList<double[]> p = new ArrayList<double[]>();
        double area = 0, len = 0;
        for (int i = 0; i < n; i++) {
            Vertex2D v = (Vertex2D)outline.elementAt(i), w = (Vertex2D)outline.elementAt((i+1)%n);
            area += v.x*w.y - w.x*v.y;
            len += Math.hypot(w.x-v.x, w.y-v.y);
        }
        for (int i = 0; i < n; i++) {
            Vertex2D v = (Vertex2D)outline.elementAt(area < 0 ? n-1-i : i);  // counter-clockwise, y up
            p.add(new double[] { v.x, v.y });
        }
        double h = len/n;
        ArrayList<int[]> tris = new ArrayList<int[]>();
        HashMap<Long, Integer> map = new HashMap<Long, Integer>();
        ear_clip(p, tris, map);
        ArrayList<long[]> stack = new ArrayList<long[]>();
        for (int t = 0; t < tris.size(); t++)
            for (int j = 0; j < 3; j++) stack.add(new long[] { tris.get(t)[j], tris.get(t)[(j+1)%3] });
        legalize(p, tris, map, stack);

        // interior points on a triangular grid, kept half a spacing away from the outline
        double x0 = 0, x1 = 0, y0 = 0, y1 = 0;
        for (double[] q : p) { x0 = Math.min(x0, q[0]); x1 = Math.max(x1, q[0]); y0 = Math.min(y0, q[1]); y1 = Math.max(y1, q[1]); }
        double dy = h*Math.sqrt(3)/2;
        for (int r = (int)Math.floor(y0/dy); r*dy <= y1; r++)
            for (int c = (int)Math.floor(x0/h)-1; c*h <= x1; c++) {
                double[] q = { (c + (r & 1)*0.5)*h, r*dy };
                if (distance_to_outline(p, n, q) < 0.5*h || !inside(p, n, q)) continue;
                for (int t = 0; t < tris.size(); t++) {
                    int[] v = tris.get(t);
                    double e = 1e-3*h*h;
                    if (orient(p.get(v[0]), p.get(v[1]), q) > e && orient(p.get(v[1]), p.get(v[2]), q) > e
                            && orient(p.get(v[2]), p.get(v[0]), q) > e) {
                        int m = p.size();
                        p.add(q);
                        set(tris, map, t, v[0], v[1], m);
                        set(tris, map, tris.size(), v[1], v[2], m);
                        set(tris, map, tris.size(), v[2], v[0], m);
                        for (int j = 0; j < 3; j++) stack.add(new long[] { v[j], v[(j+1)%3] });
                        legalize(p, tris, map, stack);
                        break;
                    }
                }
            }
        // an inner edge joining two outline vertices would be shared by both sheets: split it
        for (int t = 0; t < tris.size(); t++)
            for (int j = 0; j < 3; j++) {
                int[] v = tris.get(t);
                int u = v[j], w = v[(j+1)%3], x = v[(j+2)%3];
                Integer o = map.get(key(w, u));
                if (u >= n || w >= n || o == null) continue;
                int[] ov = tris.get(o);
                int y = ov[0] + ov[1] + ov[2] - u - w, m = p.size();
                map.remove(key(u, w));
                map.remove(key(w, u));
                p.add(new double[] { (p.get(u)[0]+p.get(w)[0])/2, (p.get(u)[1]+p.get(w)[1])/2 });
                set(tris, map, t, u, m, x);
                set(tris, map, tris.size(), m, w, x);
                set(tris, map, o, w, m, y);
                set(tris, map, tris.size(), m, u, y);
            }

        // heights of the interior points
        int ni = p.size() - n;
        double[] d = new double[ni], z = new double[ni];
        for (int i = 0; i < ni; i++) d[i] = distance_to_outline(p, n, p.get(n+i));
        for (int i = 0; i < ni; i++) {
            double[] q = p.get(n+i);
            for (int k = 0; k < ni; k++) {
                double[] c = p.get(n+k);
                double s = d[k]*d[k] - (q[0]-c[0])*(q[0]-c[0]) - (q[1]-c[1])*(q[1]-c[1]);
                if (s > z[i]*z[i]) z[i] = Math.sqrt(s);
            }
            z[i] *= height_scale*thickness;
        }
        Vector vertices = new Vector(), indices = new Vector();
        for (int i = 0; i < n; i++) vertices.addElement(new double[] { p.get(i)[0], p.get(i)[1], 0 });
        for (int s = -1; s <= 1; s += 2)
            for (int i = 0; i < ni; i++) vertices.addElement(new double[] { p.get(n+i)[0], p.get(n+i)[1], s*z[i] });
        for (int s = 0; s < 2; s++)
            for (int[] v : tris) {
                int[] w = new int[3];
                for (int j = 0; j < 3; j++) w[j] = v[j] < n ? v[j] : v[j] + s*ni;
                // counter-clockwise seen from +z faces +z: the back sheet keeps it, the front turns
                indices.addElement(s == 1 ? w : new int[] { w[0], w[2], w[1] });
            }
        return new Polyhedron(vertices, indices, new Vector(), new Vector());
    }

    /**
     * Keeps the part of the outline right of x = 0, between its lowest and highest crossings of
     * x = 0, and mirrors it to the left, then generates.
     */
    public static Polyhedron symmetric_generate(Vector outline, double height_scale, double thickness) {
        int n = outline.size(), bottom = -1, top = -1;
        double yb = 0, yt = 0, area = 0, len = 0;
        for (int i = 0; i < n; i++) {
            Vertex2D v = (Vertex2D)outline.elementAt(i), w = (Vertex2D)outline.elementAt((i+1)%n);
            area += v.x*w.y - w.x*v.y;
            len += Math.hypot(w.x-v.x, w.y-v.y);
        }
        Vector loop = new Vector();
        for (int i = 0; i < n; i++) loop.addElement(outline.elementAt(area < 0 ? n-1-i : i));
        double[] cross = new double[n];
        for (int i = 0; i < n; i++) {
            Vertex2D v = (Vertex2D)loop.elementAt(i), w = (Vertex2D)loop.elementAt((i+1)%n);
            if ((v.x < 0) == (w.x < 0)) continue;
            cross[i] = v.y + (w.y-v.y)*(0-v.x)/(w.x-v.x);
            if (bottom < 0 || cross[i] < yb) { bottom = i; yb = cross[i]; }
            if (top < 0 || cross[i] > yt) { top = i; yt = cross[i]; }
        }
        if (bottom == top) return generate(outline, height_scale, thickness);
        // counter-clockwise, the right side runs upward from the bottom crossing to the top one
        Vector half = new Vector();
        for (int i = (bottom+1)%n; i != (top+1)%n; i = (i+1)%n) {
            Vertex2D v = (Vertex2D)loop.elementAt(i);
            if (v.x > len/n/4) half.addElement(v);
        }
        Vector result = new Vector();
        result.addElement(new Vertex2D(0, yb));
        result.addAll(half);
        result.addElement(new Vertex2D(0, yt));
        for (int i = half.size()-1; i >= 0; i--) {
            Vertex2D v = (Vertex2D)half.elementAt(i);
            result.addElement(new Vertex2D(-v.x, v.y));
        }
        return generate(result, height_scale, thickness);
    }

    static long key(long a, long b) {
        return a << 32 | b;
    }
    /** Puts triangle a, b, c at index t (appending when t is the size) and maps its directed edges. */
    static void set(ArrayList<int[]> tris, HashMap<Long, Integer> map, int t, int a, int b, int c) {
        if (t == tris.size()) tris.add(null);
        tris.set(t, new int[] { a, b, c });
        map.put(key(a, b), t);
        map.put(key(b, c), t);
        map.put(key(c, a), t);
    }
    static double orient(double[] a, double[] b, double[] c) {
        return (b[0]-a[0])*(c[1]-a[1]) - (b[1]-a[1])*(c[0]-a[0]);
    }
    /** Triangulates the counter-clockwise polygon by cutting off ears. */
    static void ear_clip(ArrayList<double[]> p, ArrayList<int[]> tris, HashMap<Long, Integer> map) {
        ArrayList<Integer> left = new ArrayList<Integer>();
        for (int i = 0; i < p.size(); i++) left.add(i);
        while (left.size() >= 3) {
            int m = left.size(), ear = 0;
            for (int k = 0; k < m && m > 3; k++) {
                int i0 = left.get((k+m-1)%m), i1 = left.get(k), i2 = left.get((k+1)%m);
                double[] a = p.get(i0), b = p.get(i1), c = p.get(i2);
                // to within rounding, three points in a line make no ear and a point on an edge is inside
                double e = 1e-9*((c[0]-a[0])*(c[0]-a[0]) + (c[1]-a[1])*(c[1]-a[1]));
                boolean ok = orient(a, b, c) > e;
                for (int j = 0; j < m && ok; j++) {
                    int q = left.get(j);
                    if (q != i0 && q != i1 && q != i2 && orient(a, b, p.get(q)) >= -e
                            && orient(b, c, p.get(q)) >= -e && orient(c, a, p.get(q)) >= -e) ok = false;
                }
                if (ok) { ear = k; break; }
            }
            // with no ear found (a degenerate outline) the first corner is cut anyway
            set(tris, map, tris.size(), left.get((ear+m-1)%m), left.get(ear), left.get((ear+1)%m));
            left.remove(ear);
            if (m == 3) break;
        }
    }
    /** Flips the stacked edges (and the edges behind them) until each is locally Delaunay. */
    static void legalize(ArrayList<double[]> p, ArrayList<int[]> tris, HashMap<Long, Integer> map, ArrayList<long[]> stack) {
        while (!stack.isEmpty()) {
            long[] e = stack.remove(stack.size()-1);
            Integer t = map.get(key(e[0], e[1])), u = map.get(key(e[1], e[0]));
            if (t == null || u == null) continue;  // the outline
            int a = (int)e[0], b = (int)e[1];
            int[] tv = tris.get(t), uv = tris.get(u);
            int x = tv[0] + tv[1] + tv[2] - a - b, y = uv[0] + uv[1] + uv[2] - a - b;
            double[] pa = p.get(a), pb = p.get(b), px = p.get(x), py = p.get(y);
            if (map.containsKey(key(x, y)) || orient(pa, pb, px) <= 0 || orient(pb, pa, py) <= 0
                    || orient(px, pa, py) <= 0 || orient(py, pb, px) <= 0 || !in_circle(pa, pb, px, py)) continue;
            map.remove(key(a, b));
            map.remove(key(b, a));
            set(tris, map, t, x, a, y);
            set(tris, map, u, y, b, x);
            stack.add(new long[] { x, a });
            stack.add(new long[] { a, y });
            stack.add(new long[] { y, b });
            stack.add(new long[] { b, x });
        }
    }
    /** True when d is inside the circle through the counter-clockwise a, b, c. */
    static boolean in_circle(double[] a, double[] b, double[] c, double[] d) {
        double ax = a[0]-d[0], ay = a[1]-d[1], bx = b[0]-d[0], by = b[1]-d[1], cx = c[0]-d[0], cy = c[1]-d[1];
        double det = (ax*ax+ay*ay)*(bx*cy-cx*by) + (bx*bx+by*by)*(cx*ay-ax*cy) + (cx*cx+cy*cy)*(ax*by-bx*ay);
        double s = (ax*ax+ay*ay) + (bx*bx+by*by) + (cx*cx+cy*cy);
        return det > 1e-12*s*s;
    }
    static double distance_to_outline(ArrayList<double[]> p, int n, double[] q) {
        double d = Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            double[] a = p.get(i), b = p.get((i+1)%n);
            d = Math.min(d, Geometry2D.distance_to_segment(a[0], a[1], b[0], b[1], q[0], q[1]));
        }
        return d;
    }
    static boolean inside(ArrayList<double[]> p, int n, double[] q) {
        boolean in = false;
        for (int i = 0; i < n; i++) {
            double[] a = p.get(i), b = p.get((i+1)%n);
            if ((a[1] > q[1]) != (b[1] > q[1]) && q[0] < a[0] + (b[0]-a[0])*(q[1]-a[1])/(b[1]-a[1])) in = !in;
        }
        return in;
    }
}
