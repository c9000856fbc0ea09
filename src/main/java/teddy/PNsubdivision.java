package teddy;

/**
 * One 1-to-4 subdivision step, in place: each new point is the edge midpoint of the PN triangle
 * (the cubic Bezier triangle built from the corners and their vertex normals). Halfway along
 * edge a-b that is (a+b)/2 - ((b-a).na na + (a-b).nb nb)/8. Sharp edges stay straight, old
 * vertices stay.
 */
public class PNsubdivision {
    public static void subdivide(Polyhedron mesh) {
        Vector3[] edge_points = new Vector3[mesh.n_edges];
        for (int i = 0; i < mesh.n_edges; i++) {
            Vertex a = mesh.edges[i].v0, b = mesh.edges[i].v1;
            edge_points[i] = Vector3.interpolate(a, b, .5);
            if (mesh.edges[i].sharp) continue;
            Vector3 d = b.sub(a);
            edge_points[i] = edge_points[i].sub(a.normal.scale(d.dot(a.normal)/8)).add(b.normal.scale(d.dot(b.normal)/8));
        }
        QuadraticSubdivision.split(mesh, edge_points, null);
    }
}
