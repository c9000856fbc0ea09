package teddy;

/**
 * A triangle v0, v1, v2 whose outward normal is (v1-v0)x(v2-v0). edges[j] joins vertex j and
 * vertex j+1.
 */
public class Polygon2 {
    public Vertex[] vertices = new Vertex[3];
    public Edge[] edges = new Edge[3];
    public Vector3 normal = new Vector3();
    public int index;
    /** The triangle of the unrefined mesh this one was copied from (Skin), or null. */
    public Polygon2 body_polygon;
    public Patch patch;

    public Polygon2(Vertex a, Vertex b, Vertex c) {
        vertices[0] = a;
        vertices[1] = b;
        vertices[2] = c;
        set_normal();
    }
    public Vertex get_vertex(int j) {
        return vertices[j];
    }
    public Vertex get_center() {
        return new Vertex(vertices[0].add(vertices[1]).add(vertices[2]).scale(1.0/3));
    }
    public void set_normal() {
        normal = vertices[1].sub(vertices[0]).cross(vertices[2].sub(vertices[0])).normalize();
    }
    public double area() {
        return vertices[1].sub(vertices[0]).cross(vertices[2].sub(vertices[0])).length()/2;
    }
    /** The position (0..2) of v in this triangle, or -1. */
    public int index_of(Vertex v) {
        for (int j = 0; j < 3; j++) if (vertices[j] == v) return j;
        return -1;
    }
}
