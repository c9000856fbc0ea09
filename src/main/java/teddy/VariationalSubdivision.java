package teddy;

/**
 * One 1-to-4 variational subdivision step, in place (interpolating: old vertices stay). The new
 * points start at the edge midpoints and settle by passes of fairing toward U(U(p)) = 0, U the
 * umbrella operator (mean of the neighbours minus the point), the discrete thin-plate
 * condition; old vertices and the midpoints of sharp edges are held fixed.
 */
public class VariationalSubdivision {
    static final int PASSES = 10;

    public static void subdivide(Polyhedron mesh) {
        int n = mesh.n_vertices, n_edges = mesh.n_edges;
        Vector3[] edge_points = new Vector3[n_edges];
        boolean[] fixed = new boolean[n + n_edges];
        for (int i = 0; i < n_edges; i++) {
            Edge e = mesh.edges[i];
            edge_points[i] = Vector3.interpolate(e.v0, e.v1, .5);
            fixed[n+i] = e.sharp;
        }
        QuadraticSubdivision.split(mesh, edge_points, null);
        int m = mesh.n_vertices;
        Vertex[][] rings = new Vertex[m][];
        for (int i = 0; i < m; i++) {
            Polygon2 p = (Polygon2)mesh.vertices[i].polygons.elementAt(0);
            rings[i] = QuadraticSubdivision.ring(mesh.vertices[i], p.vertices[(p.index_of(mesh.vertices[i])+1)%3]);
        }
        Vector3[] u = new Vector3[m];
        for (int pass = 0; pass < PASSES; pass++) {
            for (int i = 0; i < m; i++) u[i] = umbrella(mesh.vertices[i], rings[i], null);
            for (int i = n; i < m; i++) {
                if (fixed[i]) continue;
                double nu = 0;
                for (int j = 0; j < rings[i].length; j++) nu += 1./rings[rings[i][j].index].length;
                nu = 1 + nu/rings[i].length;
                Vector3 uu = umbrella(u[i], rings[i], u);
                mesh.vertices[i].set(mesh.vertices[i].sub(uu.scale(1/nu)));
            }
        }
        mesh.set_normals();
    }
    /** The mean over the ring minus the centre, of the points themselves or (values != null) of their values. */
    static Vector3 umbrella(Vector3 centre, Vertex[] ring, Vector3[] values) {
        Vector3 sum = new Vector3();
        for (int j = 0; j < ring.length; j++) sum = sum.add(values == null ? ring[j] : values[ring[j].index]);
        return sum.scale(1./ring.length).sub(centre);
    }
}
