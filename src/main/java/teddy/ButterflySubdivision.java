package teddy;

/**
 * One 1-to-4 modified butterfly step, in place (interpolating: old vertices stay). Between two
 * vertices of valence 6 the 8-point stencil: 1/2 of the ends, 1/8 of the two opposite vertices,
 * -1/16 of the four vertices beyond those; otherwise the mean of the extraordinary-vertex
 * stencils of the ends whose valence is not 6. Sharp edges stay straight.
 */
public class ButterflySubdivision {
    public static void subdivide(Polyhedron mesh) {
        Vector3[] edge_points = new Vector3[mesh.n_edges];
        for (int i = 0; i < mesh.n_edges; i++) {
            Edge e = mesh.edges[i];
            if (e.sharp) {
                edge_points[i] = Vector3.interpolate(e.v0, e.v1, .5);
                continue;
            }
            Vertex[] r = QuadraticSubdivision.ring(e.v0, e.v1), s = QuadraticSubdivision.ring(e.v1, e.v0);
            if (r.length == 6 && s.length == 6) {
                edge_points[i] = e.v0.add(e.v1).scale(.5).add(r[1].add(r[5]).scale(1./8))
                    .sub(r[2].add(r[4]).add(s[2]).add(s[4]).scale(1./16));
            }
            else if (r.length == 6) edge_points[i] = stencil(e.v1, s);
            else if (s.length == 6) edge_points[i] = stencil(e.v0, r);
            else edge_points[i] = stencil(e.v0, r).add(stencil(e.v1, s)).scale(.5);
        }
        QuadraticSubdivision.split(mesh, edge_points, null);
    }
    /** The extraordinary-vertex stencil: 3/4 v plus weights s_j of its ring (ring[0] the other end). */
    static Vector3 stencil(Vertex v, Vertex[] ring) {
        int k = ring.length;
        Vector3 p = v.scale(.75);
        for (int j = 0; j < k; j++) {
            double s;
            if (k == 3) s = j == 0 ? 5./12 : -1./12;
            else if (k == 4) s = j == 0 ? 3./8 : j == 2 ? -1./8 : 0;
            else s = (.25 + Math.cos(2*Math.PI*j/k) + .5*Math.cos(4*Math.PI*j/k))/k;
            p = p.add(ring[j].scale(s));
        }
        return p;
    }
}
