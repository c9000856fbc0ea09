package teddy;

import java.util.HashMap;
import java.util.Vector;

/**
 * One 1-to-4 subdivision step, in place: each edge gets the midpoint of its quadratic curve
 * (Patch), sharp edges stay straight, old vertices stay. Also holds the 1-to-4 split that all
 * the subdivision schemes share.
 */
public class QuadraticSubdivision {
    public static void subdivide(Polyhedron mesh) {
        Vector3[] edge_points = new Vector3[mesh.n_edges];
        for (int i = 0; i < mesh.n_edges; i++) {
            Edge e = mesh.edges[i];
            edge_points[i] = new Patch(e.p0).edge_point(index_of(e.p0, e));
        }
        split(mesh, edge_points, null);
    }

    /**
     * Rebuilds the mesh in place, splitting every triangle into four: the old vertices keep
     * their indices (moved to old_points[i] unless old_points is null), edge i gets the new
     * vertex n_vertices+i at edge_points[i]. Polygon i becomes polygons 4i..4i+3; a sharp (or
     * seam) edge becomes two sharp (seam) edges.
     */
    static void split(Polyhedron mesh, Vector3[] edge_points, Vector3[] old_points) {
        int n = mesh.n_vertices;
        Vector vertices = new Vector(), indices = new Vector(), seams = new Vector(), sharps = new Vector();
        for (int i = 0; i < n; i++) add(vertices, old_points == null ? mesh.vertices[i] : old_points[i]);
        HashMap index = new HashMap();
        for (int i = 0; i < mesh.n_edges; i++) {
            Edge e = mesh.edges[i];
            add(vertices, edge_points[i]);
            index.put(e, Integer.valueOf(n+i));
            int[] a = { e.v0.index, n+i }, b = { n+i, e.v1.index };
            if (e.sharp) { sharps.addElement(a); sharps.addElement(b); }
            if (e.seam) { seams.addElement(a); seams.addElement(b); }
        }
        for (int i = 0; i < mesh.n_polygons; i++) {
            Polygon2 p = mesh.polygons[i];
            int[] v = new int[3], m = new int[3];
            for (int j = 0; j < 3; j++) {
                v[j] = p.vertices[j].index;
                m[j] = ((Integer)index.get(p.edges[j])).intValue();
            }
            indices.addElement(new int[] { v[0], m[0], m[2] });
            indices.addElement(new int[] { m[0], v[1], m[1] });
            indices.addElement(new int[] { m[2], m[1], v[2] });
            indices.addElement(new int[] { m[0], m[1], m[2] });
        }
        mesh.build(vertices, indices, seams, sharps);
    }
    private static void add(Vector vertices, Vector3 p) {
        vertices.addElement(new double[] { p.x, p.y, p.z });
    }
    /** The position (0..2) of e among p's edges. */
    static int index_of(Polygon2 p, Edge e) {
        return p.edges[0] == e ? 0 : p.edges[1] == e ? 1 : 2;
    }
    /** The neighbours of v on a closed mesh, in order around v, starting at start. */
    static Vertex[] ring(Vertex v, Vertex start) {
        Vertex[] ring = new Vertex[v.polygons.size()];
        Vertex w = start;
        for (int k = 0; k < ring.length; k++) {
            ring[k] = w;
            for (int i = 0; i < v.polygons.size(); i++) {
                Polygon2 p = (Polygon2)v.polygons.elementAt(i);
                int j = p.index_of(v);
                if (p.vertices[(j+1)%3] == w) { w = p.vertices[(j+2)%3]; break; }
            }
        }
        return ring;
    }
    /** The vertex of p opposite edge e. */
    static Vertex opposite(Polygon2 p, Edge e) {
        return p.vertices[(index_of(p, e)+2)%3];
    }
}
