package teddy;

import java.util.Vector;

/**
 * A mesh vertex: its position, its smooth normal and the triangles around it.
 */
public class Vertex extends Vector3 {
    public Vector3 normal = new Vector3();
    public int index;
    /** The vertex of the unrefined mesh this one was copied from (Skin), or null. */
    public Vertex body_vertex;
    /** The Polygon2 objects that use this vertex, set by Polyhedron. */
    public Vector polygons = new Vector();

    public Vertex(double x, double y, double z) {
        super(x, y, z);
    }
    public Vertex(Vector3 v) {
        super(v);
    }
    /** Moves the vertex to the given position. */
    public void warp(Vertex v) {
        set(v);
    }
    /**
     * The normal averaged over the faces around this vertex that are reached from the given face
     * without crossing a sharp edge.
     */
    public Vector3 get_sharp_normal(Polygon2 face) {
        Vector reached = new Vector();
        reached.addElement(face);
        Vector3 n = new Vector3();
        for (int i = 0; i < reached.size(); i++) {
            Polygon2 p = (Polygon2)reached.elementAt(i);
            n = n.add(p.normal.scale(p.area()));
            for (int j = 0; j < 3; j++) {
                Edge e = p.edges[j];
                if (e.sharp || (e.v0 != this && e.v1 != this)) continue;
                Polygon2 q = e.get_another_polygon(p);
                if (q != null && !reached.contains(q)) reached.addElement(q);
            }
        }
        return n.normalize();
    }
}
