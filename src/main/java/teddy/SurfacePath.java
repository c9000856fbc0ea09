package teddy;

import java.awt.Point;
import java.util.Vector;

/**
 * A path on a mesh's surface under a screen stroke, and the picker that builds it. A point of the
 * surface is found by casting the view ray through a pixel and taking its nearest hit.
 */
public class SurfacePath {
    public Polyhedron mesh;
    public CameraInterface camera;
    /** Vertex points on the surface, in order; null when a loop could not be projected. */
    public Vector path;
    /** The surface normal (Vector3) and the triangle (Polygon2) at each point of path. */
    public Vector normals, polygons;
    /** The screen stroke (Vertex2D) the path came from. */
    public Vector stroke;
    public boolean loop;
    /** For a loop drawn by getSurfacePath: the view it was drawn in, held fixed. */
    CameraInterface drawn;

    public SurfacePath(Polyhedron mesh, CameraInterface camera) {
        this.mesh = mesh;
        this.camera = camera;
    }
    /**
     * Projects each stroke point onto the front of the mesh. A loop fails (path == null) when a
     * point misses; an open stroke keeps the points that hit, or gives null when none does.
     */
    public static SurfacePath getSurfacePath(Polyhedron mesh, Vector stroke, CameraInterface camera, boolean loop) {
        SurfacePath sp = new SurfacePath(mesh, camera);
        sp.stroke = stroke;
        sp.loop = loop;
        if (loop) sp.drawn = fixed_view(camera.get_camera_lay((Vertex2D)stroke.elementAt(0)));
        sp.path = new Vector();
        sp.normals = new Vector();
        sp.polygons = new Vector();
        for (int i = 0; i < stroke.size(); i++) {
            Object[] hit = sp.cast((Vertex2D)stroke.elementAt(i), null);
            if (hit == null) {
                if (loop) { sp.path = null; return sp; }
                continue;
            }
            sp.add((Vertex)hit[0], (Polygon2)hit[1]);
        }
        return sp.path.isEmpty() ? null : sp;
    }
    void add(Vertex p, Polygon2 face) {
        path.addElement(p);
        polygons.addElement(face);
        normals.addElement(normal_at(face, p));
    }
    public int size() {
        return path.size();
    }
    public Vertex getVertex(int i) {
        return (Vertex)path.elementAt(i);
    }
    public Vector3 getNormal(int i) {
        return (Vector3)normals.elementAt(i);
    }
    /** Whether the screen point lies inside the loop as the camera shows it. */
    public boolean inside(Point p, CameraInterface camera) {
        return path != null && inside(screen_loop(camera), p.x, p.y);
    }
    public Object[] pick(Point p) {
        return cast(new Vertex2D(p), null);
    }
    /** Of the hits along the ray, the one nearest the previous polygon (follow mode). */
    public Object[] pick(Vertex2D v, Vertex2D prev_v, Polygon2 prev_polygon) {
        return cast(v, prev_polygon == null ? null : prev_polygon.get_center());
    }
    /** The point on an edge of a front triangle whose projection is nearest the pixel. */
    public Object[] pick_nearest_point_on_edge(Point p) {
        Object[] best = null;
        double best_d = Double.MAX_VALUE;
        for (int pass = 0; best == null && pass < 2; pass++) {
            for (int i = 0; i < mesh.n_edges; i++) {
                Edge e = mesh.edges[i];
                Polygon2 face = front(e.p0) ? e.p0 : front(e.p1) ? e.p1 : pass == 1 ? e.p0 : null;
                if (face == null) continue;
                Vertex2D a = camera.local_coords_to_screen_coords(e.v0), b = camera.local_coords_to_screen_coords(e.v1);
                double dx = b.x-a.x, dy = b.y-a.y, len2 = dx*dx + dy*dy;
                double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x-a.x)*dx + (p.y-a.y)*dy)/len2));
                double d = Math.hypot(p.x-a.x-dx*t, p.y-a.y-dy*t);
                if (d < best_d) {
                    best_d = d;
                    best = new Object[] { new Vertex(Vector3.interpolate(e.v0, e.v1, t)), face };
                }
            }
        }
        return best;
    }
    public Vertex pick_nearest_vertex(Point p) {
        Vertex best = null;
        double best_d = Double.MAX_VALUE;
        for (int i = 0; i < mesh.n_vertices; i++) {
            double d = screen_distance(mesh.vertices[i], p);
            if (d < best_d) { best_d = d; best = mesh.vertices[i]; }
        }
        return best;
    }
    /** The front vertices within 30 pixels of the point. */
    public Vector pick_nearby_vertices(Point p) {
        Vector result = new Vector();
        for (int i = 0; i < mesh.n_vertices; i++)
            if (screen_distance(mesh.vertices[i], p) < 30) result.addElement(mesh.vertices[i]);
        return result;
    }
    /**
     * The triangle under the point as its quadratic patch cut into 16 small triangles (three
     * vertices each, same winding), or none on a miss.
     */
    public Vertex[] pick_quadratic_patch(Point p) {
        Object[] hit = pick(p);
        if (hit == null) return new Vertex[0];
        Patch patch = new Patch((Polygon2)hit[1]);
        int n = 4;
        Vector result = new Vector();
        for (int i = 0; i < n; i++)
            for (int j = 0; i+j < n; j++) {
                add_patch_triangle(result, patch, n, i, j, i+1, j, i, j+1);
                if (i+j+1 < n) add_patch_triangle(result, patch, n, i+1, j, i+1, j+1, i, j+1);
            }
        Vertex[] vs = new Vertex[result.size()];
        result.copyInto(vs);
        return vs;
    }
    /** The small triangle of grid points (i, j): weight i/n on corner 1, j/n on corner 2. */
    private static void add_patch_triangle(Vector result, Patch patch, int n, int i0, int j0, int i1, int j1, int i2, int j2) {
        result.addElement(patch.point((n-i0-j0)/(double)n, i0/(double)n, j0/(double)n));
        result.addElement(patch.point((n-i1-j1)/(double)n, i1/(double)n, j1/(double)n));
        result.addElement(patch.point((n-i2-j2)/(double)n, i2/(double)n, j2/(double)n));
    }

    /**
     * The front triangles whose projected centre lies inside the loop on screen, connected to the
     * one under the loop's screen centre (or, when that misses, the one whose centre is nearest).
     * A loop drawn by getSurfacePath is seen in the view it was drawn in, so turning the model
     * afterwards does not change its region.
     */
    public Vector inside_polygons() {
        CameraInterface view = drawn != null ? drawn : camera;
        Vector loop2d = screen_loop(view);
        double cx = 0, cy = 0;
        for (int i = 0; i < loop2d.size(); i++) {
            cx += ((Vertex2D)loop2d.elementAt(i)).x/loop2d.size();
            cy += ((Vertex2D)loop2d.elementAt(i)).y/loop2d.size();
        }
        boolean[] in = new boolean[mesh.n_polygons];
        Polygon2 seed = null;
        double best_d = Double.MAX_VALUE;
        for (int i = 0; i < mesh.n_polygons; i++) {
            Polygon2 f = mesh.polygons[i];
            Vertex2D s = view.local_coords_to_screen_coords(f.get_center());
            in[i] = view.front_facing(f.vertices[0], f.normal) && inside(loop2d, s.x, s.y);
            double d = Math.hypot(s.x-cx, s.y-cy);
            if (in[i] && d < best_d) { best_d = d; seed = f; }
        }
        Object[] hit = new SurfacePath(mesh, view).cast(new Vertex2D(cx, cy), null);
        if (hit != null && in[((Polygon2)hit[1]).index]) seed = (Polygon2)hit[1];
        Vector region = new Vector();
        if (seed == null) return region;
        region.addElement(seed);
        in[seed.index] = false;
        for (int k = 0; k < region.size(); k++) {
            Polygon2 f = (Polygon2)region.elementAt(k);
            for (int j = 0; j < 3; j++) {
                Polygon2 g = f.edges[j].get_another_polygon(f);
                if (g != null && in[g.index]) { in[g.index] = false; region.addElement(g); }
            }
        }
        return region;
    }
    /** The orthographic view along d, its screen axes square to d (units of the mesh). */
    static CameraInterface fixed_view(final Vector3 d) {
        final Vector3 u = d.cross(Math.abs(d.x) < 0.9 ? new Vector3(1, 0, 0) : new Vector3(0, 1, 0)).normalize(), w = d.cross(u).normalize();
        final Vector3 back = d.scale(-1e3/d.length());
        return new CameraInterface() {
            public Vertex get_camera_position() { return new Vertex(back); }
            public Vector3 get_camera_lay(Vertex2D v) { return d; }
            public Vertex2D local_coords_to_screen_coords(Vertex v) { return new Vertex2D(v.dot(u), v.dot(w)); }
            public Vertex screen_coords_to_local_coords(Vertex2D v) { return new Vertex(back.add(u.scale(v.x)).add(w.scale(v.y))); }
            public boolean front_facing(Vertex base, Vector3 normal) { return normal.dot(d) < 0; }
        };
    }
    /** The vertices all of whose triangles are in the region. */
    static Vector inner_vertices(Vector region) {
        Vector result = new Vector();
        for (int k = 0; k < region.size(); k++) {
            Vertex[] vs = ((Polygon2)region.elementAt(k)).vertices;
            for (int j = 0; j < 3; j++)
                if (!result.contains(vs[j]) && region.containsAll(vs[j].polygons)) result.addElement(vs[j]);
        }
        return result;
    }

    /** The 3-D distance of p to the path's polyline (closed for a loop). */
    double distance_to(Vector3 p) {
        double best = Double.MAX_VALUE;
        for (int i = 0; i < size() - (loop ? 0 : 1); i++) {
            Vertex a = getVertex(i), b = getVertex((i+1) % size());
            Vector3 d = b.sub(a);
            double l2 = d.dot(d), t = l2 == 0 ? 0 : Math.max(0, Math.min(1, p.sub(a).dot(d)/l2));
            best = Math.min(best, p.distance(a.add(d.scale(t))));
        }
        return best;
    }
    Vector screen_loop(CameraInterface camera) {
        Vector result = new Vector();
        for (int i = 0; i < path.size(); i++) result.addElement(camera.local_coords_to_screen_coords(getVertex(i)));
        return result;
    }
    /** Even-odd test of a point against a closed polygon of Vertex2D. */
    static boolean inside(Vector poly, double x, double y) {
        boolean in = false;
        for (int i = 0, j = poly.size()-1; i < poly.size(); j = i++) {
            Vertex2D a = (Vertex2D)poly.elementAt(i), b = (Vertex2D)poly.elementAt(j);
            if ((a.y > y) != (b.y > y) && x < a.x + (b.x-a.x)*(y-a.y)/(b.y-a.y)) in = !in;
        }
        return in;
    }
    boolean front(Polygon2 f) {
        return f != null && camera.front_facing(f.vertices[0], f.normal);
    }
    private double screen_distance(Vertex v, Point p) {
        if (!camera.front_facing(v, v.normal)) return Double.MAX_VALUE;
        Vertex2D s = camera.local_coords_to_screen_coords(v);
        return Math.hypot(s.x-p.x, s.y-p.y);
    }
    /**
     * Casts the view ray through the pixel. Returns {Vertex point, Polygon2 face} of the nearest
     * hit toward the camera, or with `near` given the hit nearest to it; null on a miss.
     */
    Object[] cast(Vertex2D s, Vector3 near) {
        Vector3 o = camera.screen_coords_to_local_coords(s), d = camera.get_camera_lay(s);
        Object[] best = null;
        double best_key = Double.MAX_VALUE;
        for (int i = 0; i < mesh.n_polygons; i++) {
            Polygon2 f = mesh.polygons[i];
            Vertex a = f.vertices[0];
            Vector3 e1 = f.vertices[1].sub(a), e2 = f.vertices[2].sub(a), pv = d.cross(e2);
            double det = e1.dot(pv);
            if (Math.abs(det) < 1e-15) continue;
            Vector3 tv = o.sub(a), qv = tv.cross(e1);
            double u = tv.dot(pv)/det, v = d.dot(qv)/det, t = e2.dot(qv)/det;
            if (u < -1e-9 || v < -1e-9 || u+v > 1+1e-9) continue;
            Vertex p = new Vertex(o.add(d.scale(t)));
            double key = near == null ? t : p.distance(near);
            if (key < best_key) { best_key = key; best = new Object[] { p, f }; }
        }
        return best;
    }
    /** The vertex normals of the face blended by the barycentric weights of p. */
    static Vector3 normal_at(Polygon2 f, Vector3 p) {
        Vertex a = f.vertices[0], b = f.vertices[1], c = f.vertices[2];
        Vector3 n = b.sub(a).cross(c.sub(a));
        double n2 = n.dot(n);
        if (n2 == 0) return new Vector3(f.normal);
        double wa = c.sub(b).cross(p.sub(b)).dot(n)/n2, wb = a.sub(c).cross(p.sub(c)).dot(n)/n2;
        Vector3 result = a.normal.scale(wa).add(b.normal.scale(wb)).add(c.normal.scale(1-wa-wb)).normalize();
        return result.length() == 0 ? new Vector3(f.normal) : result;
    }
}
