package teddy;

/**
 * An edge between two vertices and the (at most two) triangles beside it.
 */
public class Edge {
    public Vertex v0, v1;
    public Polygon2 p0, p1;
    public boolean sharp, seam;

    public Edge(Vertex v0, Vertex v1) {
        this.v0 = v0;
        this.v1 = v1;
    }
    public Polygon2 get_another_polygon(Polygon2 p) {
        return p == p0 ? p1 : p0;
    }
    public Vertex get_another_vertex(Vertex v) {
        return v == v0 ? v1 : v0;
    }
    public double length() {
        return v0.distance(v1);
    }
}
