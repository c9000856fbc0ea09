/*
 * Turns vertex and index lists into linked Vertex, Polygon2 and Edge objects, where the two
 * triangles on a vertex pair share one Edge. build creates all objects afresh, marks seam and
 * sharp edges, and then computes face and vertex normals. The getters export the same lists again,
 * and copy feeds them back through the constructor to make a separate mesh.
 */
package teddy;

import java.util.HashMap;
import java.util.Vector;

/**
 * A triangle mesh. Polygon i is index triple i of the data it was built from; getVertices,
 * getIndices, getSeams and getSharps return the constructor's forms, so the mesh can be rebuilt
 * from them.
 */
public class Polyhedron {
    public Vertex[] vertices;
    public int n_vertices;
    public Polygon2[] polygons;
    public int n_polygons;
    public Edge[] edges;
    public int n_edges;

    /**
     * vertices holds double[3], indices int[3] (0-based), seams and sharps int[2] vertex pairs.
     */
    public Polyhedron(Vector vertices, Vector indices, Vector seams, Vector sharps) {
        build(vertices, indices, seams, sharps);
    }

    /** Replaces the whole mesh in place by the given data (the constructor's forms). */
    public void build(Vector vertices, Vector indices, Vector seams, Vector sharps) {
        // Each vertex's index is set to its list position; getIndices and edge_pairs export these
        // indices, so the exported lists match the input.
        n_vertices = vertices.size();
        this.vertices = new Vertex[n_vertices];
        for (int i = 0; i < n_vertices; i++) {
            double[] p = (double[])vertices.elementAt(i);
            this.vertices[i] = new Vertex(p[0], p[1], p[2]);
            this.vertices[i].index = i;
        }
        n_polygons = indices.size();
        polygons = new Polygon2[n_polygons];
        // Maps an undirected vertex pair to its Edge. The first triangle that uses a pair creates
        // the Edge with that triangle's direction and becomes p0; the next triangle on that pair
        // becomes p1.
        HashMap map = new HashMap();
        Vector edge_list = new Vector();
        for (int i = 0; i < n_polygons; i++) {
            int[] t = (int[])indices.elementAt(i);
            Polygon2 p = new Polygon2(this.vertices[t[0]], this.vertices[t[1]], this.vertices[t[2]]);
            p.index = i;
            polygons[i] = p;
            for (int j = 0; j < 3; j++) {
                // Each vertex collects its triangles in index order; set_normals and get_edge walk
                // these lists.
                p.vertices[j].polygons.addElement(p);
                Long key = key(t[j], t[(j+1)%3]);
                Edge e = (Edge)map.get(key);
                if (e == null) {
                    e = new Edge(p.vertices[j], p.vertices[(j+1)%3]);
                    e.p0 = p;
                    map.put(key, e);
                    edge_list.addElement(e);
                }
                else e.p1 = p;
                p.edges[j] = e;
            }
        }
        n_edges = edge_list.size();
        edges = new Edge[n_edges];
        // Edges keep the order in which triangles first used them.
        edge_list.copyInto(edges);
        // Seam and sharp are separate flags, so one pair listed in both lists sets both.
        mark(map, seams, false);
        mark(map, sharps, true);
        // Normals come last, because they need the finished triangle lists of the vertices.
        set_normals();
    }
    private Long key(int a, int b) {
        // Ordering the pair makes (a, b) and (b, a) share a key. With n_vertices=5, the pairs (3,
        // 1) and (1, 3) both give 1*5+3=8. The long multiply keeps large meshes from overflowing
        // int.
        return Long.valueOf(Math.min(a, b)*(long)n_vertices + Math.max(a, b));
    }
    private void mark(HashMap map, Vector pairs, boolean sharp) {
        if (pairs == null) return;
        for (int i = 0; i < pairs.size(); i++) {
            int[] pair = (int[])pairs.elementAt(i);
            Edge e = (Edge)map.get(key(pair[0], pair[1]));
            // A pair that joins no edge of the mesh is ignored.
            if (e == null) continue;
            if (sharp) e.sharp = true;
            else e.seam = true;
        }
    }
    /** The edge joining a and b, or null. */
    public Edge get_edge(Vertex a, Vertex b) {
        // Only triangles around a are searched, so the cost grows with a's number of triangles.
        for (int i = 0; i < a.polygons.size(); i++) {
            Polygon2 p = (Polygon2)a.polygons.elementAt(i);
            for (int j = 0; j < 3; j++)
                if (p.edges[j].get_another_vertex(a) == b && (p.edges[j].v0 == a || p.edges[j].v1 == a)) return p.edges[j];
        }
        return null;
    }

    public Polyhedron copy() {
        // Positions, triangles, seams and sharps are carried over; normals are recomputed by
        // build.
        return new Polyhedron(getVertices(), getIndices(), getSeams(), getSharps());
    }
    /** Face normals, then vertex normals as the area-weighted average of the faces around. */
    public void set_normals() {
        // Face normals are set first, because the vertex loop below reads them.
        for (int i = 0; i < n_polygons; i++) polygons[i].set_normal();
        for (int i = 0; i < n_vertices; i++) {
            Vertex v = vertices[i];
            Vector3 n = new Vector3();
            for (int j = 0; j < v.polygons.size(); j++) {
                Polygon2 p = (Polygon2)v.polygons.elementAt(j);
                // Each face counts by its area: a triangle of area 2 pulls the normal twice as
                // hard as one of area 1.
                n = n.add(p.normal.scale(p.area()));
            }
            v.normal = n.normalize();
        }
    }
    /** Recomputes what depends on the vertex positions, after vertices were moved. */
    public void set_parameters() {
        // Normals are the only values that depend on position here.
        set_normals();
    }

    public Vector getVertices() {
        Vector result = new Vector();
        for (int i = 0; i < n_vertices; i++)
            result.addElement(new double[] { vertices[i].x, vertices[i].y, vertices[i].z });
        return result;
    }
    public Vector getIndices() {
        Vector result = new Vector();
        for (int i = 0; i < n_polygons; i++) {
            Vertex[] v = polygons[i].vertices;
            result.addElement(new int[] { v[0].index, v[1].index, v[2].index });
        }
        return result;
    }
    public Vector getSeams() {
        return edge_pairs(false);
    }
    public Vector getSharps() {
        return edge_pairs(true);
    }
    private Vector edge_pairs(boolean sharp) {
        Vector result = new Vector();
        for (int i = 0; i < n_edges; i++)
            if (sharp ? edges[i].sharp : edges[i].seam)
                result.addElement(new int[] { edges[i].v0.index, edges[i].v1.index });
        return result;
    }
}
