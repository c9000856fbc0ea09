package teddy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

/**
 * The mesh edits of SubdivMesh and Skin: relaxation and smoothing that move vertices, and
 * remeshing by edge split, collapse and flip that keeps the mesh closed and 2-manifold. Vertices
 * on sharp edges stay where they are, sharp and seam edges are never collapsed or flipped, and
 * a split sharp or seam edge gives two such edges.
 */
class Remesh {
    ArrayList<double[]> pos = new ArrayList<double[]>();  // null for a collapsed vertex
    ArrayList<int[]> tris = new ArrayList<int[]>();       // null for a removed triangle
    ArrayList<HashSet<Integer>> around = new ArrayList<HashSet<Integer>>();  // triangles at each vertex
    HashMap<Long, Integer> flags = new HashMap<Long, Integer>();  // 1 sharp, 2 seam, by vertex pair

    Remesh(Polyhedron m) {
        for (int i = 0; i < m.n_vertices; i++) {
            Vertex v = m.vertices[i];
            pos.add(new double[] { v.x, v.y, v.z });
            around.add(new HashSet<Integer>());
        }
        for (int i = 0; i < m.n_polygons; i++) {
            Vertex[] v = m.polygons[i].vertices;
            add(v[0].index, v[1].index, v[2].index);
        }
        for (int i = 0; i < m.n_edges; i++) {
            Edge e = m.edges[i];
            if (e.sharp || e.seam) flags.put(key(e.v0.index, e.v1.index), (e.sharp ? 1 : 0) | (e.seam ? 2 : 0));
        }
    }
    /** Rebuilds the mesh in place from the edited data. */
    void store(Polyhedron m) {
        int[] map = new int[pos.size()];
        Vector vertices = new Vector(), indices = new Vector(), seams = new Vector(), sharps = new Vector();
        for (int i = 0; i < pos.size(); i++)
            if (pos.get(i) != null) {
                map[i] = vertices.size();
                vertices.addElement(pos.get(i));
            }
        for (int[] t : tris) if (t != null) indices.addElement(new int[] { map[t[0]], map[t[1]], map[t[2]] });
        for (Map.Entry<Long, Integer> e : flags.entrySet()) {
            int[] pair = { map[(int)(e.getKey() >> 32)], map[(int)(long)e.getKey()] };
            if ((e.getValue() & 1) != 0) sharps.addElement(pair);
            if ((e.getValue() & 2) != 0) seams.addElement(pair);
        }
        m.build(vertices, indices, seams, sharps);
    }

    /** Splits long edges, collapses short ones and flips toward valence 6, once each. */
    static void remesh(Polyhedron m) {
        double sum = 0, area = 0;
        for (int i = 0; i < m.n_edges; i++) sum += m.edges[i].length();
        for (int i = 0; i < m.n_polygons; i++) area += m.polygons[i].area();
        // the mean edge length, made longer where it would give more than about 2000 vertices
        double l = Math.max(sum/m.n_edges, Math.sqrt(area/(Math.sqrt(3)/2*2000)));
        Remesh r = new Remesh(m);
        r.split(l*4/3);
        r.collapse(l*4/5, l*4/3);
        r.flip_all();
        r.store(m);
    }
    /** Flips edges toward valence 6 until none helps (at most 10 passes). */
    static void flip(Polyhedron m) {
        Remesh r = new Remesh(m);
        r.flip_all();
        r.store(m);
    }
    void flip_all() {
        for (int k = 0; k < 10 && flip() > 0; k++);
    }

    static long key(int a, int b) {
        return (long)Math.min(a, b) << 32 | Math.max(a, b);
    }
    int add(int a, int b, int c) {
        tris.add(new int[] { a, b, c });
        int t = tris.size()-1;
        around.get(a).add(t);
        around.get(b).add(t);
        around.get(c).add(t);
        return t;
    }
    void remove(int t) {
        for (int v : tris.get(t)) around.get(v).remove(t);
        tris.set(t, null);
    }
    /** The triangle holding the directed edge a->b, or -1. */
    int triangle(int a, int b) {
        for (int t : around.get(a)) {
            int[] v = tris.get(t);
            for (int j = 0; j < 3; j++) if (v[j] == a && v[(j+1)%3] == b) return t;
        }
        return -1;
    }
    int third(int t, int a, int b) {
        int[] v = tris.get(t);
        return v[0] + v[1] + v[2] - a - b;
    }
    HashSet<Integer> ring(int a) {
        HashSet<Integer> r = new HashSet<Integer>();
        for (int t : around.get(a)) for (int v : tris.get(t)) if (v != a) r.add(v);
        return r;
    }
    boolean on_flagged_edge(int a) {
        for (int b : ring(a)) if (flags.containsKey(key(a, b))) return true;
        return false;
    }
    /** The edges as vertex pairs a < b, each once. */
    ArrayList<int[]> edges() {
        ArrayList<int[]> result = new ArrayList<int[]>();
        for (int[] t : tris)
            if (t != null) for (int j = 0; j < 3; j++) if (t[j] < t[(j+1)%3]) result.add(new int[] { t[j], t[(j+1)%3] });
        return result;
    }
    double length(int a, int b) {
        return distance(pos.get(a), pos.get(b));
    }
    static double distance(double[] p, double[] q) {
        return Math.sqrt((p[0]-q[0])*(p[0]-q[0]) + (p[1]-q[1])*(p[1]-q[1]) + (p[2]-q[2])*(p[2]-q[2]));
    }
    static double[] normal(double[] a, double[] b, double[] c) {
        double[] u = { b[0]-a[0], b[1]-a[1], b[2]-a[2] }, w = { c[0]-a[0], c[1]-a[1], c[2]-a[2] };
        return new double[] { u[1]*w[2]-u[2]*w[1], u[2]*w[0]-u[0]*w[2], u[0]*w[1]-u[1]*w[0] };
    }
    static double cos(double[] u, double[] w) {
        double l = Math.sqrt((u[0]*u[0]+u[1]*u[1]+u[2]*u[2])*(w[0]*w[0]+w[1]*w[1]+w[2]*w[2]));
        return l == 0 ? -1 : (u[0]*w[0]+u[1]*w[1]+u[2]*w[2])/l;
    }
    /** The unit vertex normal, the area-weighted mean of the triangle normals around. */
    double[] vertex_normal(int a) {
        double[] n = new double[3];
        for (int t : around.get(a)) {
            int[] v = tris.get(t);
            double[] f = normal(pos.get(v[0]), pos.get(v[1]), pos.get(v[2]));
            for (int k = 0; k < 3; k++) n[k] += f[k];
        }
        double l = Math.sqrt(n[0]*n[0]+n[1]*n[1]+n[2]*n[2]);
        for (int k = 0; k < 3 && l > 0; k++) n[k] /= l;
        return n;
    }

    /**
     * Splits every edge longer than max at its middle, until none is: a sharp or seam edge
     * straight, a smooth one off the chord (middle).
     */
    void split(double max) {
        split(max, null, 0);
    }
    /**
     * The same, only for edges whose middle lies within radius of centre, or beyond it by less than
     * their length, so that the fine part grades into the rest (all when centre is null); longest first.
     */
    void split(double max, Vector3 centre, double radius) {
        for (boolean again = true; again; ) {
            again = false;
            ArrayList<int[]> es = edges();
            if (centre != null) es.sort((x, y) -> Double.compare(length(y[0], y[1]), length(x[0], x[1])));
            for (int[] e : es) {
                int a = e[0], b = e[1], t0 = triangle(a, b), t1 = triangle(b, a);
                if (t0 < 0 || t1 < 0 || length(a, b) <= max) continue;
                double[] pa = pos.get(a), pb = pos.get(b);
                if (centre != null && centre.distance(new Vector3((pa[0]+pb[0])/2, (pa[1]+pb[1])/2, (pa[2]+pb[2])/2)) - radius >= length(a, b)) continue;
                int c = third(t0, a, b), d = third(t1, a, b), m = pos.size();
                Integer f = flags.remove(key(a, b));
                pos.add(middle(a, b, f != null || knife(a) || knife(b)));
                around.add(new HashSet<Integer>());
                remove(t0);
                remove(t1);
                add(a, m, c);
                add(m, b, c);
                add(b, m, d);
                add(m, a, d);
                if (f != null) {
                    flags.put(key(a, m), f);
                    flags.put(key(m, b), f);
                }
                again = true;
            }
        }
    }
    /** knife(Vertex) on the data being edited: a plate's rim, which is split straight and never collapsed. */
    boolean knife(int a) {
        for (int b : ring(a)) if (flags.containsKey(key(a, b)) && (flags.get(key(a, b)) & 2) != 0) return false;
        for (int t : around.get(a))
            for (int u : around.get(a)) if (cos(normal(tris.get(t)), normal(tris.get(u))) < 0) return true;
        return false;
    }
    double[] normal(int[] t) {
        return normal(pos.get(t[0]), pos.get(t[1]), pos.get(t[2]));
    }
    /**
     * The middle of edge a, b; off the chord along the mean normal, as on a circle through the
     * ends that meets their normals (the sagitta l^2/8R), unless straight.
     */
    double[] middle(int a, int b, boolean straight) {
        double[] pa = pos.get(a), pb = pos.get(b), na = vertex_normal(a), nb = vertex_normal(b), p = new double[3];
        double s = 0, l = 0;
        for (int k = 0; k < 3; k++) s += (pb[k]-pa[k])*(na[k]-nb[k]);
        for (int k = 0; k < 3; k++) l += (na[k]+nb[k])*(na[k]+nb[k]);
        for (int k = 0; k < 3; k++) p[k] = (pa[k]+pb[k])/2 - (!straight && l > 0 ? s/8*(na[k]+nb[k])/Math.sqrt(l) : 0);
        return p;
    }
    /**
     * Collapses each edge shorter than min to its middle (off the chord, as split), unless it
     * touches a sharp or seam edge or a knife edge, would make the mesh non-manifold (the two ends must share
     * exactly the two opposite vertices, which keep at least three neighbours), would make an
     * edge longer than max, or would turn a triangle around by more than 60 degrees.
     */
    void collapse(double min, double max) {
        for (int[] e : edges()) {
            int a = e[0], b = e[1];
            if (pos.get(a) == null || pos.get(b) == null || triangle(a, b) < 0 || length(a, b) >= min) continue;
            if (on_flagged_edge(a) || on_flagged_edge(b) || knife(a) || knife(b)) continue;
            HashSet<Integer> ra = ring(a), rb = ring(b), common = new HashSet<Integer>(ra);
            common.retainAll(rb);
            boolean ok = common.size() == 2;
            for (int c : common) ok &= ring(c).size() > 3;
            double[] m = middle(a, b, false);
            ra.addAll(rb);
            for (int x : ra) ok &= x == a || x == b || distance(m, pos.get(x)) < max;
            HashSet<Integer> ts = new HashSet<Integer>(around.get(a));
            ts.addAll(around.get(b));
            for (int t : ts) {
                int[] v = tris.get(t);
                double[][] p = new double[3][];
                int ends = 0;
                for (int j = 0; j < 3; j++) {
                    p[j] = v[j] == a || v[j] == b ? m : pos.get(v[j]);
                    if (p[j] == m) ends++;
                }
                if (ends == 1) ok &= cos(normal(pos.get(v[0]), pos.get(v[1]), pos.get(v[2])), normal(p[0], p[1], p[2])) > 0.5;
            }
            if (!ok) continue;
            for (int t : new ArrayList<Integer>(around.get(b))) {
                int[] v = tris.get(t);
                if (v[0] == a || v[1] == a || v[2] == a) remove(t);
                else {
                    for (int j = 0; j < 3; j++) if (v[j] == b) v[j] = a;
                    around.get(a).add(t);
                }
            }
            around.get(b).clear();
            pos.set(b, null);
            pos.set(a, m);
        }
    }
    /**
     * One pass of edge flips that lower the total distance of the four vertices' valences from
     * 6, on smooth edges between nearly flat triangles (within 60 degrees, before and after).
     * Returns the number of flips.
     */
    int flip() {
        int count = 0;
        for (int[] e : edges()) {
            int a = e[0], b = e[1], t0 = triangle(a, b), t1 = triangle(b, a);
            if (t0 < 0 || t1 < 0 || flags.containsKey(key(a, b))) continue;
            int c = third(t0, a, b), d = third(t1, a, b);
            HashSet<Integer> rc = ring(c);
            if (c == d || rc.contains(d)) continue;
            int va = ring(a).size(), vb = ring(b).size(), vc = rc.size(), vd = ring(d).size();
            int before = Math.abs(va-6) + Math.abs(vb-6) + Math.abs(vc-6) + Math.abs(vd-6);
            int after = Math.abs(va-7) + Math.abs(vb-7) + Math.abs(vc-5) + Math.abs(vd-5);
            if (va <= 3 || vb <= 3 || after >= before) continue;
            double[] pa = pos.get(a), pb = pos.get(b), pc = pos.get(c), pd = pos.get(d);
            double[] n0 = normal(pa, pb, pc), n1 = normal(pb, pa, pd), m0 = normal(pc, pa, pd), m1 = normal(pd, pb, pc);
            if (cos(n0, n1) < 0.5 || cos(m0, m1) < 0.5 || cos(m0, n0) < 0 || cos(m0, n1) < 0 || cos(m1, n0) < 0 || cos(m1, n1) < 0) continue;
            remove(t0);
            remove(t1);
            add(c, a, d);
            add(d, b, c);
            count++;
        }
        return count;
    }

    /** Vertices on a sharp edge, which relaxation and smoothing keep in place. */
    static boolean[] fixed(Polyhedron m) {
        boolean[] fixed = new boolean[m.n_vertices];
        for (int i = 0; i < m.n_edges; i++)
            if (m.edges[i].sharp) fixed[m.edges[i].v0.index] = fixed[m.edges[i].v1.index] = true;
        return fixed;
    }
    /**
     * True when two triangles at v face more than 90 degrees apart, as on a plate's rim, and v is
     * on no seam (a cut or stitch line, which relaxation rounds).
     */
    static boolean knife(Vertex v) {
        for (Object p : v.polygons)
            for (Edge e : ((Polygon2)p).edges) if (e.seam && (e.v0 == v || e.v1 == v)) return false;
        for (Object p : v.polygons)
            for (Object q : v.polygons) if (((Polygon2)p).normal.dot(((Polygon2)q).normal) < 0) return true;
        return false;
    }
    /** The mean of the vertices that share a triangle with v (each neighbour counts twice). */
    static Vector3 centroid(Vertex v) {
        Vector3 c = new Vector3();
        for (int j = 0; j < v.polygons.size(); j++) {
            Polygon2 p = (Polygon2)v.polygons.elementAt(j);
            for (int k = 0; k < 3; k++) if (p.vertices[k] != v) c = c.add(p.vertices[k]);
        }
        return c.scale(1.0/Math.max(1, 2*v.polygons.size()));
    }
    /** One Laplacian step: every free vertex moves lambda of the way to the mean of its neighbours. */
    static void laplacian(Polyhedron m, double lambda) {
        boolean[] fixed = fixed(m);
        Vector3[] next = new Vector3[m.n_vertices];
        for (int i = 0; i < m.n_vertices; i++) {
            Vertex v = m.vertices[i];
            next[i] = fixed[i] ? v : v.add(centroid(v).sub(v).scale(lambda));
        }
        for (int i = 0; i < m.n_vertices; i++) m.vertices[i].set(next[i]);
        m.set_parameters();
    }
    /**
     * n passes that move every free vertex (not on a sharp edge nor a knife edge) halfway to the mean of its neighbours within its
     * tangent plane, then back onto the surface the mesh had before the first pass (the nearest
     * point among the triangles that share a vertex with the one it was last on, lifted onto
     * that triangle's quadratic patch, so that the vertices stay on the curved surface).
     */
    static void drift(Polyhedron m, int n) {
        Polyhedron surface = m.copy();
        boolean[] fixed = fixed(m);
        for (int i = 0; i < m.n_vertices; i++) fixed[i] |= knife(m.vertices[i]);
        Polygon2[] home = new Polygon2[m.n_vertices];
        for (int i = 0; i < m.n_vertices; i++) home[i] = (Polygon2)surface.vertices[i].polygons.elementAt(0);
        for (int pass = 0; pass < n; pass++) {
            m.set_normals();
            Vector3[] next = new Vector3[m.n_vertices];
            for (int i = 0; i < m.n_vertices; i++) {
                Vertex v = m.vertices[i];
                if (fixed[i]) continue;
                Vector3 d = centroid(v).sub(v);
                next[i] = v.add(d.sub(v.normal.scale(d.dot(v.normal))).scale(0.5));
            }
            for (int i = 0; i < m.n_vertices; i++) {
                if (fixed[i]) continue;
                HashSet<Polygon2> near = new HashSet<Polygon2>();
                for (Vertex v : home[i].vertices) near.addAll(v.polygons);
                double best = Double.MAX_VALUE;
                for (Polygon2 p : near) {
                    Vector3 q = closest(next[i], p.vertices[0], p.vertices[1], p.vertices[2]);
                    if (q.distance(next[i]) < best) {
                        best = q.distance(next[i]);
                        home[i] = p;
                        m.vertices[i].set(q);
                    }
                }
                m.vertices[i].set(on_patch(home[i], m.vertices[i]));
            }
        }
        m.set_parameters();
    }
    /**
     * The point of p's quadratic patch (Patch) at the barycentric place of q, a point of p; q
     * itself when p touches a seam (a cut or stitch line, left for fillet to round).
     */
    static Vector3 on_patch(Polygon2 p, Vector3 q) {
        Vector3 a = p.vertices[0], b = p.vertices[1], c = p.vertices[2], n = b.sub(a).cross(c.sub(a));
        double nn = n.dot(n), u = c.sub(b).cross(q.sub(b)).dot(n)/nn, v = a.sub(c).cross(q.sub(c)).dot(n)/nn;
        boolean seam = p.edges[0].seam || p.edges[1].seam || p.edges[2].seam;
        return nn == 0 || seam ? q : new Patch(p).point(u, v, 1-u-v);
    }
    /** The point of triangle a, b, c nearest to p. */
    static Vector3 closest(Vector3 p, Vector3 a, Vector3 b, Vector3 c) {
        Vector3 n = b.sub(a).cross(c.sub(a));
        double nn = n.dot(n);
        if (nn > 0) {
            Vector3 q = p.sub(n.scale(p.sub(a).dot(n)/nn));
            if (b.sub(a).cross(q.sub(a)).dot(n) >= 0 && c.sub(b).cross(q.sub(b)).dot(n) >= 0
                    && a.sub(c).cross(q.sub(c)).dot(n) >= 0) return q;
        }
        Vector3 best = null;
        Vector3[] v = { a, b, c };
        for (int j = 0; j < 3; j++) {
            Vector3 d = v[(j+1)%3].sub(v[j]);
            double t = d.dot(d) == 0 ? 0 : Math.max(0, Math.min(1, p.sub(v[j]).dot(d)/d.dot(d)));
            Vector3 q = v[j].add(d.scale(t));
            if (best == null || q.distance(p) < best.distance(p)) best = q;
        }
        return best;
    }
}
