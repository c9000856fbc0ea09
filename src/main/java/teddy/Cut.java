package teddy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Cuts a mesh along the surface that a screen stroke sweeps, and the mesh surgery that cut,
 * extrude and merge share: boundary loops, caps, stitching and rebuilding without unused vertices.
 */
public class Cut {
    /** How far the stroke's ends are extended, in pixels. */
    static final double FAR = 1e5;

    /**
     * Removes the part of the mesh left of path.stroke as seen on screen (the stroke's ends run on
     * straight), splits the triangles it crosses, caps each opening and returns the cap outline
     * with the most points (its edges marked seams), or null when nothing was cut.
     */
    public static SurfacePath cut(Polyhedron mesh, SurfacePath path, boolean b) {
        CameraInterface camera = path.camera;
        if (path.stroke == null || path.stroke.size() < 2) return null;
        Vertex2D[] line = extend(path.stroke);
        int n = mesh.n_vertices, left = 0;
        double[] f = new double[n];
        for (int i = 0; i < n; i++) {
            f[i] = side(line, camera.local_coords_to_screen_coords(mesh.vertices[i]))[0];
            if (Math.abs(f[i]) < 1e-6) f[i] = 1e-6;
            if (f[i] < 0) left++;
        }
        if (left == 0 || left == n) return null;
        Vector verts = mesh.getVertices(), indices = mesh.getIndices(), tris = new Vector();
        HashMap split = new HashMap();
        for (int i = 0; i < indices.size(); i++) {
            int[] t = (int[])indices.elementAt(i);
            int kept = 0, j = 0;
            for (int k = 0; k < 3; k++) if (f[t[k]] > 0) kept++;
            if (kept == 3) tris.addElement(t);
            if (kept == 0 || kept == 3) continue;
            while ((f[t[j]] > 0) != (kept == 1)) j++;
            if (kept == 2) j++;
            int a = t[j%3], bb = t[(j+1)%3], c = t[(j+2)%3];
            if (kept == 1) tris.addElement(new int[] { a, point(verts, f, split, a, bb), point(verts, f, split, c, a) });
            else {
                int pbc = point(verts, f, split, bb, c);
                tris.addElement(new int[] { a, bb, pbc });
                tris.addElement(new int[] { a, pbc, point(verts, f, split, c, a) });
            }
        }
        Vector loops = loops(tris), seams = mesh.getSeams();
        HashMap uvs = new HashMap();
        double pixel = 0;
        int[] longest = null;
        for (int k = 0; k < loops.size(); k++) {
            int[] loop = (int[])loops.elementAt(k);
            for (int i = 0; i < loop.length; i++) {
                Vertex p = vertex(verts, loop[i]);
                Vertex2D s = camera.local_coords_to_screen_coords(p);
                Vertex o = camera.screen_coords_to_local_coords(s);
                if (pixel == 0) pixel = o.distance(camera.screen_coords_to_local_coords(new Vertex2D(s.x+1, s.y)));
                uvs.put(Integer.valueOf(loop[i]), new double[] { side(line, s)[1]*pixel, p.sub(o).dot(camera.get_camera_lay(s)) });
            }
        }
        double[] bends = bend(verts, tris, loops, uvs, line, pixel, camera);
        loops = loops(tris);
        for (int k = 0; k < loops.size(); k++) {
            int[] loop = (int[])loops.elementAt(k);
            double[][] uv = new double[loop.length][];
            for (int i = 0; i < loop.length; i++) uv[i] = (double[])uvs.get(Integer.valueOf(loop[i]));
            cap(tris, loop, uv, bends);
            add_seams(seams, loop);
            if (longest == null || loop.length > longest.length) longest = loop;
        }
        int[] map = rebuild(mesh, verts, tris, seams, mesh.getSharps());
        return longest == null ? null : loop_path(mesh, longest, map, camera);
    }

    /** The new vertex on edge a-b where the side function f is zero (one per edge). */
    private static int point(Vector verts, double[] f, HashMap split, int a, int b) {
        Long key = Long.valueOf(Math.min(a, b)*(long)f.length + Math.max(a, b));
        Integer known = (Integer)split.get(key);
        if (known != null) return known.intValue();
        Vector3 p = Vector3.interpolate(vertex(verts, a), vertex(verts, b), f[a]/(f[a]-f[b]));
        verts.addElement(new double[] { p.x, p.y, p.z });
        split.put(key, Integer.valueOf(verts.size()-1));
        return verts.size()-1;
    }
    static Vertex vertex(Vector verts, int i) {
        double[] p = (double[])verts.elementAt(i);
        return new Vertex(p[0], p[1], p[2]);
    }
    /** The stroke with a far point added straight out beyond each end. */
    static Vertex2D[] extend(Vector stroke) {
        int n = stroke.size();
        Vertex2D[] line = new Vertex2D[n+2];
        for (int i = 0; i < n; i++) line[i+1] = (Vertex2D)stroke.elementAt(i);
        line[0] = away(line[1], line[Math.min(3, n)]);
        line[n+1] = away(line[n], line[Math.max(n-2, 1)]);
        return line;
    }
    private static Vertex2D away(Vertex2D end, Vertex2D from) {
        double dx = end.x-from.x, dy = end.y-from.y, l = Math.max(Math.hypot(dx, dy), 1e-9);
        return new Vertex2D(end.x + dx/l*FAR, end.y + dy/l*FAR);
    }
    /**
     * {signed distance of s to the polyline, negative on its left (Geometry2D.left_side); arc
     * length of the nearest point along it}. When that point is a corner of the polyline, the
     * segment whose line s lies farther from gives the sign (that of the corner's pseudo-normal).
     */
    static double[] side(Vertex2D[] line, Vertex2D s) {
        double best = Double.MAX_VALUE, off = 0, arc = 0, along = 0;
        for (int i = 0; i+1 < line.length; i++) {
            Vertex2D a = line[i], b = line[i+1];
            double dx = b.x-a.x, dy = b.y-a.y, len = Math.hypot(dx, dy);
            if (len == 0) continue;
            double t = Math.max(0, Math.min(len, ((s.x-a.x)*dx + (s.y-a.y)*dy)/len));
            double d = Math.hypot(s.x-a.x-dx*t/len, s.y-a.y-dy*t/len);
            double c = Geometry2D.cross(a.x, a.y, b.x, b.y, s.x, s.y)/len;
            if (d < best-1e-6 || d < best+1e-6 && Math.abs(c) > Math.abs(off)) {
                best = d;
                off = c;
                arc = along + t;
            }
            along += len;
        }
        return new double[] { (off < 0 ? -1 : 1)*best, arc };
    }
    /**
     * Splits each loop edge, and the triangle beside it, where it crosses u = the arc length
     * (times pixel) of a stroke vertex, with a new vertex on the view ray through that stroke
     * vertex; returns those u.
     */
    static double[] bend(Vector verts, Vector tris, Vector loops, HashMap uvs, Vertex2D[] line, double pixel, CameraInterface camera) {
        double[] bends = new double[line.length];
        double along = 0;
        for (int k = 1; k < line.length; k++) bends[k] = (along += Math.hypot(line[k].x-line[k-1].x, line[k].y-line[k-1].y))*pixel;
        for (int n = 0; n < loops.size(); n++) {
            int[] loop = (int[])loops.elementAt(n);
            for (int i = 0; i < loop.length; i++) {
                int a = loop[i], b = loop[(i+1) % loop.length];
                double[] p = (double[])uvs.get(Integer.valueOf(a)), q = (double[])uvs.get(Integer.valueOf(b));
                for (int j = 0; j < line.length; j++) {
                    int k = p[0] < q[0] ? j : line.length-1-j;
                    double u = bends[k];
                    if ((p[0]-u)*(q[0]-u) >= 0) continue;
                    double v = p[1] + (q[1]-p[1])*(u-p[0])/(q[0]-p[0]);
                    Vector3 x = camera.screen_coords_to_local_coords(line[k]).add(camera.get_camera_lay(line[k]).scale(v));
                    verts.addElement(new double[] { x.x, x.y, x.z });
                    uvs.put(Integer.valueOf(verts.size()-1), new double[] { u, v });
                    for (int t = 0; t < tris.size(); t++) {
                        int[] f = (int[])tris.elementAt(t);
                        for (int e = 0; e < 3; e++)
                            if (f[e] == a && f[(e+1)%3] == b) {
                                tris.setElementAt(new int[] { a, verts.size()-1, f[(e+2)%3] }, t);
                                tris.addElement(new int[] { verts.size()-1, b, f[(e+2)%3] });
                            }
                    }
                    a = verts.size()-1;
                }
            }
        }
        return bends;
    }

    /**
     * The boundary loops of a triangle list (each int[] of vertex indices, in the direction the
     * triangles give their edges).
     */
    static Vector loops(Vector tris) {
        HashSet edges = new HashSet();
        for (int i = 0; i < tris.size(); i++) {
            int[] t = (int[])tris.elementAt(i);
            for (int j = 0; j < 3; j++) edges.add(key(t[j], t[(j+1)%3]));
        }
        HashMap next = new HashMap();
        Vector starts = new Vector();
        for (int i = 0; i < tris.size(); i++) {
            int[] t = (int[])tris.elementAt(i);
            for (int j = 0; j < 3; j++)
                if (!edges.contains(key(t[(j+1)%3], t[j]))) {
                    next.put(Integer.valueOf(t[j]), Integer.valueOf(t[(j+1)%3]));
                    starts.addElement(Integer.valueOf(t[j]));
                }
        }
        Vector result = new Vector();
        for (int i = 0; i < starts.size(); i++) {
            Vector loop = new Vector();
            Object v = starts.elementAt(i);
            for (; next.containsKey(v); v = next.remove(v)) loop.addElement(v);
            if (loop.size() < 3 || !v.equals(starts.elementAt(i))) continue;
            int[] l = new int[loop.size()];
            for (int k = 0; k < l.length; k++) l[k] = ((Integer)loop.elementAt(k)).intValue();
            result.addElement(l);
        }
        return result;
    }
    private static Long key(int a, int b) {
        return Long.valueOf(((long)a << 32) + b);
    }
    /** Whether the triangles use each edge once in each direction, so they close up. */
    static boolean closed(Vector tris) {
        HashSet edges = new HashSet();
        for (int i = 0; i < tris.size(); i++) {
            int[] t = (int[])tris.elementAt(i);
            for (int j = 0; j < 3; j++) if (!edges.add(key(t[j], t[(j+1)%3]))) return false;
        }
        for (int i = 0; i < tris.size(); i++) {
            int[] t = (int[])tris.elementAt(i);
            for (int j = 0; j < 3; j++) if (!edges.contains(key(t[(j+1)%3], t[j]))) return false;
        }
        return true;
    }
    /**
     * Closes the boundary loop with triangles (ear clipping in the given 2-D coordinates, no
     * triangle spanning a u in bends), wound against the loop so that they join the triangles
     * around it.
     */
    static void cap(Vector tris, int[] loop, double[][] uv, double[] bends) {
        Vector rest = new Vector();
        for (int i = loop.length-1; i >= 0; i--) rest.addElement(Integer.valueOf(i));
        double area = 0;
        for (int i = 0; i < loop.length; i++) {
            double[] p = uv[i], q = uv[(i+1) % loop.length];
            area += p[0]*q[1] - q[0]*p[1];
        }
        double sign = area > 0 ? -1 : 1;
        while (rest.size() > 3) {
            int m = rest.size(), ear = 0;
            for (int i = 0; i < m; i++) {
                double[] a = uv[at(rest, i-1)], b = uv[at(rest, i)], c = uv[at(rest, i+1)];
                if (sign*cross(a, b, c) <= 0 || spans(bends, a, b, c)) continue;
                boolean empty = true;
                for (int k = 0; k < m && empty; k++) {
                    double[] p = uv[at(rest, k)];
                    if (p == a || p == b || p == c) continue;
                    empty = !(sign*cross(a, b, p) > 0 && sign*cross(b, c, p) > 0 && sign*cross(c, a, p) > 0);
                }
                if (empty) { ear = i; break; }
            }
            tris.addElement(new int[] { loop[at(rest, ear-1)], loop[at(rest, ear)], loop[at(rest, ear+1)] });
            rest.removeElementAt(ear);
        }
        tris.addElement(new int[] { loop[at(rest, 0)], loop[at(rest, 1)], loop[at(rest, 2)] });
    }
    /** Whether some u in bends lies strictly between the least and the greatest u of a, b, c. */
    private static boolean spans(double[] bends, double[] a, double[] b, double[] c) {
        double lo = Math.min(a[0], Math.min(b[0], c[0])), hi = Math.max(a[0], Math.max(b[0], c[0]));
        for (int i = 0; i < bends.length; i++) if (bends[i] > lo && bends[i] < hi) return true;
        return false;
    }
    private static int at(Vector v, int i) {
        return ((Integer)v.elementAt((i + v.size()) % v.size())).intValue();
    }
    private static double cross(double[] a, double[] b, double[] c) {
        return (b[0]-a[0])*(c[1]-a[1]) - (b[1]-a[1])*(c[0]-a[0]);
    }
    /**
     * Joins two boundary loops that face each other with a strip of triangles, walking a backward
     * and b forward from their closest pair of points.
     */
    static void stitch(Vector verts, Vector tris, int[] a, int[] b) {
        int na = a.length, nb = b.length, i0 = 0, j0 = 0;
        for (int i = 0; i < na; i++)
            for (int j = 0; j < nb; j++)
                if (d(verts, a[i], b[j]) < d(verts, a[i0], b[j0])) { i0 = i; j0 = j; }
        for (int i = 0, j = 0; i < na || j < nb; ) {
            int ai = a[((i0-i) % na + na) % na], an = a[((i0-i-1) % na + na) % na];
            int bj = b[(j0+j) % nb], bn = b[(j0+j+1) % nb];
            if (j >= nb || (i < na && d(verts, an, bj) < d(verts, ai, bn))) {
                tris.addElement(new int[] { ai, an, bj });
                i++;
            }
            else {
                tris.addElement(new int[] { bn, bj, ai });
                j++;
            }
        }
    }
    static double d(Vector verts, int a, int b) {
        return vertex(verts, a).distance(vertex(verts, b));
    }
    static Vector3 centroid(Vector verts, int[] loop) {
        Vector3 c = new Vector3();
        for (int i = 0; i < loop.length; i++) c = c.add(vertex(verts, loop[i]));
        return c.scale(1.0/loop.length);
    }
    static void add_seams(Vector seams, int[] loop) {
        for (int i = 0; i < loop.length; i++) seams.addElement(new int[] { loop[i], loop[(i+1) % loop.length] });
    }
    /**
     * Rebuilds the mesh in place from the data, leaving out vertices that no triangle uses, and
     * returns the new index of each old vertex (-1 when left out).
     */
    static int[] rebuild(Polyhedron mesh, Vector verts, Vector tris, Vector seams, Vector sharps) {
        int[] map = new int[verts.size()];
        java.util.Arrays.fill(map, -1);
        Vector vs = new Vector(), ts = new Vector();
        for (int i = 0; i < tris.size(); i++) {
            int[] t = (int[])tris.elementAt(i), u = new int[3];
            for (int j = 0; j < 3; j++) {
                if (map[t[j]] < 0) { map[t[j]] = vs.size(); vs.addElement(verts.elementAt(t[j])); }
                u[j] = map[t[j]];
            }
            ts.addElement(u);
        }
        mesh.build(vs, ts, remap(seams, map), remap(sharps, map));
        return map;
    }
    private static Vector remap(Vector pairs, int[] map) {
        Vector result = new Vector();
        for (int i = 0; i < pairs.size(); i++) {
            int[] p = (int[])pairs.elementAt(i);
            if (map[p[0]] >= 0 && map[p[1]] >= 0) result.addElement(new int[] { map[p[0]], map[p[1]] });
        }
        return result;
    }
    /** The closed path through the mesh vertices that the loop's old indices map to. */
    static SurfacePath loop_path(Polyhedron mesh, int[] loop, int[] map, CameraInterface camera) {
        SurfacePath sp = new SurfacePath(mesh, camera);
        sp.path = new Vector();
        sp.normals = new Vector();
        sp.polygons = new Vector();
        for (int i = 0; i < loop.length; i++) {
            Vertex v = mesh.vertices[map[loop[i]]];
            sp.path.addElement(v);
            sp.normals.addElement(v.normal);
            sp.polygons.addElement(v.polygons.elementAt(0));
        }
        sp.loop = true;
        return sp;
    }
    /** Whether p lies inside the closed mesh: a ray from p crosses it an odd number of times. */
    static boolean inside(Polyhedron mesh, Vector3 p) {
        Vector3 dir = new Vector3(0.5377, 0.7233, 0.4331);
        int count = 0;
        for (int i = 0; i < mesh.n_polygons; i++) {
            Vertex[] v = mesh.polygons[i].vertices;
            Vector3 e1 = v[1].sub(v[0]), e2 = v[2].sub(v[0]), h = dir.cross(e2);
            double det = e1.dot(h);
            if (Math.abs(det) < 1e-12) continue;
            Vector3 s = p.sub(v[0]), q = s.cross(e1);
            double u = s.dot(h)/det, w = dir.dot(q)/det;
            if (u < 0 || w < 0 || u + w > 1) continue;
            if (e2.dot(q)/det > 0) count++;
        }
        return count % 2 == 1;
    }
}
