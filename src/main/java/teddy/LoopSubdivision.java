package teddy;

/**
 * One 1-to-4 Loop subdivision step, in place. Edge points 3/8 of each end plus 1/8 of each
 * opposite vertex; old vertices move by the beta rule. Crease rule on sharp edges: edge points
 * at the midpoint, a vertex on exactly two sharp edges moves to 3/4 of itself plus 1/8 of each
 * sharp neighbour, a vertex on more stays.
 */
public class LoopSubdivision {
    public static void subdivide(Polyhedron mesh) {
        int n = mesh.n_vertices;
        Vector3[] edge_points = new Vector3[mesh.n_edges], sum = new Vector3[n], sharp_sum = new Vector3[n];
        int[] valence = new int[n], sharps = new int[n];
        for (int i = 0; i < n; i++) { sum[i] = new Vector3(); sharp_sum[i] = new Vector3(); }
        for (int i = 0; i < mesh.n_edges; i++) {
            Edge e = mesh.edges[i];
            int a = e.v0.index, b = e.v1.index;
            sum[a] = sum[a].add(e.v1);
            sum[b] = sum[b].add(e.v0);
            valence[a]++;
            valence[b]++;
            edge_points[i] = e.v0.add(e.v1).scale(.5);
            if (e.sharp) {
                sharp_sum[a] = sharp_sum[a].add(e.v1);
                sharp_sum[b] = sharp_sum[b].add(e.v0);
                sharps[a]++;
                sharps[b]++;
            }
            else edge_points[i] = e.v0.add(e.v1).scale(3./8).add(QuadraticSubdivision.opposite(e.p0, e).add(QuadraticSubdivision.opposite(e.p1, e)).scale(1./8));
        }
        Vector3[] old_points = new Vector3[n];
        for (int i = 0; i < n; i++) {
            Vertex v = mesh.vertices[i];
            if (sharps[i] == 2) old_points[i] = v.scale(.75).add(sharp_sum[i].scale(1./8));
            else if (sharps[i] > 2) old_points[i] = v;
            else {
                double k = valence[i], t = 3./8 + Math.cos(2*Math.PI/k)/4, beta = (5./8 - t*t)/k;
                old_points[i] = v.scale(1 - k*beta).add(sum[i].scale(beta));
            }
        }
        QuadraticSubdivision.split(mesh, edge_points, old_points);
    }
}
