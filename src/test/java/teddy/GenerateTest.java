/*
 * Checks Generate.generate and Generate.symmetric_generate, which inflate a closed 2D outline into
 * a triangle mesh, on circles, ellipses, a C shape and straight-sided outlines. The helpers build
 * outlines (ellipse), verify that a mesh is one consistently wound, outward-facing closed surface
 * (assertClosed), and measure its bounding box (extent). One scenario also runs the SubdivMesh
 * refinement, smoothing and remeshing steps on a generated mesh and re-checks closure after each
 * step.
 */
package teddy;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class GenerateTest {
    /** A closed outline of n points on an ellipse with half axes rx, ry (clockwise when cw). */
    static Vector ellipse(int n, double rx, double ry, boolean cw) {
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            // Negating the angle walks the ellipse the other way: with n = 4 and cw, t is 0, -π/2,
            // -π, -3π/2, giving (rx,0), (0,-ry), (-rx,0), (0,ry).
            double t = 2*Math.PI*i/n*(cw ? -1 : 1);
            v.addElement(new Vertex2D(rx*Math.cos(t), ry*Math.sin(t)));
        }
        return v;
    }
    /** Each edge has two triangles that use it in opposite directions, and all normals face out. */
    static void assertClosed(Polyhedron m) {
        assertEquals(3*m.n_polygons, 2*m.n_edges);
        for (int i = 0; i < m.n_edges; i++) {
            Edge e = m.edges[i];
            assertTrue(e.p0 != null && e.p1 != null && e.p0 != e.p1);
            int j = e.p0.index_of(e.v0), k = e.p1.index_of(e.v0);
            // Position (j+1)%3 is the vertex after v0 and (k+2)%3 is the vertex before it, so p0
            // runs the edge v0→v1 and p1 runs it v1→v0, as consistent winding requires.
            assertTrue(e.p0.vertices[(j+1)%3] == e.v1 && e.p1.vertices[(k+2)%3] == e.v1);
        }
        assertEquals(2, m.n_vertices - m.n_edges + m.n_polygons);  // a sphere
        double volume = 0;
        for (int i = 0; i < m.n_polygons; i++) {
            Vertex[] v = m.polygons[i].vertices;
            // Each term is the signed volume of the tetrahedron from the origin to the triangle,
            // so the sum is the enclosed volume. It is positive when triangles wind
            // counter-clockwise seen from outside; for example, (1,0,0), (0,1,0), (0,0,1) gives
            // +1/6 with normal (1,1,1).
            volume += v[0].dot(v[1].cross(v[2]))/6;
        }
        assertTrue(volume > 0);
    }
    static double[] extent(Polyhedron m) {
        // Holds the min and max of x, y and z in pairs; the ±1e9 starting values let the first
        // vertex set both.
        double[] r = { 1e9, -1e9, 1e9, -1e9, 1e9, -1e9 };
        for (int i = 0; i < m.n_vertices; i++) {
            Vertex v = m.vertices[i];
            double[] c = { v.x, v.y, v.z };
            for (int k = 0; k < 3; k++) { r[2*k] = Math.min(r[2*k], c[k]); r[2*k+1] = Math.max(r[2*k+1], c[k]); }
        }
        return r;
    }

    @Test public void circleGivesRoundClosedMeshWithFrontTowardCamera() {
        Polyhedron m = Generate.generate(ellipse(60, 1, 1, true), 0.85, 1.0);
        assertClosed(m);
        double[] e = extent(m);
        // e[5]-e[4] is the extent in z (depth) and e[1]-e[0] is the extent in x (width).
        double depth = e[5]-e[4], width = e[1]-e[0];
        assertTrue(depth > 0.7*width && depth < 1.1*width);
        // The mesh is expected to be mirror-symmetric in z: its lowest z equals minus its highest
        // z.
        assertEquals(-e[4], e[5], 1e-9);
        // the triangle nearest the camera (smallest z) faces -z
        Polygon2 front = m.polygons[0];
        // Picks the triangle whose centre has the smallest z.
        for (int i = 0; i < m.n_polygons; i++) if (m.polygons[i].get_center().z < front.get_center().z) front = m.polygons[i];
        assertTrue(front.normal.z < -0.9);
        assertTrue(m.n_vertices > 200 && m.n_vertices < 2000);
    }
    @Test public void plateIsFlat() {
        Polyhedron m = Generate.generate(ellipse(60, 1, 1, false), 0.85, 0.1);
        assertClosed(m);
        double[] e = extent(m);
        // For the unit circle the width is about 2, so the depth must stay under 0.4.
        assertTrue(e[5]-e[4] < 0.2*(e[1]-e[0]));
    }
    @Test public void elongatedOutlineIsThinnerAcrossItsShortSide() {
        Polyhedron m = Generate.generate(ellipse(80, 2, 0.4, false), 0.85, 1.0);
        assertClosed(m);
        double[] e = extent(m);
        // The ellipse is 2 × 0.4 = 0.8 across its short side, so the depth is expected at 0.8 ×
        // 0.85 = 0.68, give or take 0.15.
        assertEquals(0.8*0.85, e[5]-e[4], 0.15);
    }
    @Test public void concaveOutlineStaysClosedThroughRefinement() {
        Vector v = new Vector();  // a C shape
        // An outer arc of radius 1 runs from 45° to 315° in 60 points, then an inner arc of radius
        // 0.5 runs back from 315° to 45° in 30 points; the opening faces +x.
        for (int i = 0; i < 60; i++) {
            double t = Math.PI*0.25 + 1.5*Math.PI*i/59;
            v.addElement(new Vertex2D(Math.cos(t), Math.sin(t)));
        }
        for (int i = 0; i < 30; i++) {
            double t = Math.PI*1.75 - 1.5*Math.PI*i/29;
            v.addElement(new Vertex2D(0.5*Math.cos(t), 0.5*Math.sin(t)));
        }
        SubdivMesh s = new SubdivMesh(Generate.generate(v, 0.85, 1.0));
        Edge sharp = s.skin_mesh.edges[0];
        // One edge is marked sharp before refinement so the refined mesh can be checked to keep it
        // on the same line.
        sharp.sharp = true;
        double[] before = extent(s.skin_mesh);
        s.refine(true);
        assertClosed(s.skin_mesh);
        Vector sharps = s.skin_mesh.getSharps();  // kept, split at most
        assertTrue(sharps.size() > 0);
        for (int i = 0; i < sharps.size(); i++)
            for (int k = 0; k < 2; k++) {
                Vertex p = s.skin_mesh.vertices[((int[])sharps.elementAt(i))[k]];
                // A point lies on the old segment exactly when its distances to the two ends add
                // up to the segment's length; anywhere else the sum is larger.
                assertEquals(sharp.length(), p.distance(sharp.v0) + p.distance(sharp.v1), 1e-9);
            }
        double[] after = extent(s.skin_mesh);
        // Refinement may move each side of the bounding box by at most 0.1.
        for (int k = 0; k < 6; k++) assertEquals(before[k], after[k], 0.1);
        s.taubin();
        s.optimize_vertex();
        assertClosed(s.skin_mesh);
        Skin.refine_mesh_connectivity(s.skin_mesh);
        assertClosed(s.skin_mesh);
        int n = s.skin_mesh.n_vertices;
        for (int i = 0; i < 3; i++) s.remesh();
        assertClosed(s.skin_mesh);
        // Three remeshing passes may change the vertex count by less than a quarter; for example,
        // 800 may become anything from 601 to 999.
        assertTrue(Math.abs(s.skin_mesh.n_vertices - n) < n/4);
    }
    @Test public void symmetricGenerateMirrorsTheRightHalf() {
        Vector v = ellipse(60, 1, 1, false);
        // Points 0 to 14 sit at 0° to 84° in the upper right quarter, and the added 0.6·sin(πi/15)
        // pushes them out; for example, point 5 at 30° moves from x 0.866 to 1.386, beyond the 1.3
        // checked below.
        for (int i = 0; i < 15; i++) ((Vertex2D)v.elementAt(i)).x += 0.6*Math.sin(Math.PI*i/15);  // a bump on the right
        Polyhedron m = Generate.symmetric_generate(v, 0.85, 1.0);
        assertClosed(m);
        double[] e = extent(m);
        // Mirroring makes the lowest x equal minus the highest x.
        assertEquals(-e[0], e[1], 1e-9);
        assertTrue(e[1] > 1.3);
        double mx = 0;
        // Sums triangle-centre x weighted by area; the sum is near 0 when the left half balances
        // the right half.
        for (int i = 0; i < m.n_polygons; i++) mx += m.polygons[i].get_center().x*m.polygons[i].area();
        assertEquals(0, mx, 0.02);
    }
    @Test public void straightSidedOutlinesGiveNoSliversOrFolds() {
        // what the program makes of an L and of a triangle drawn with straight sides: in the L the
        // inner corner lies on the line from the top-left corner to a point of the bottom side, in
        // the triangle three points of a side lie in a line, to the last bit
        String[] outlines = {
            "-0.38894127155172414 0.9294181034482758, -0.38894127155172414 0.8317618534482758, "
            + "-0.38894127155172414 0.7341056034482758, -0.38894127155172414 0.6364493534482758, "
            + "-0.38894127155172414 0.5387931034482758, -0.38894127155172414 0.44113685344827586, "
            + "-0.38894127155172414 0.34348060344827586, -0.38894127155172414 0.24582435344827586, "
            + "-0.38894127155172414 0.14816810344827586, -0.38894127155172414 0.050511853448275856, "
            + "-0.38894127155172414 -0.047144396551724144, -0.38894127155172414 -0.14480064655172414, "
            + "-0.38894127155172414 -0.24245689655172414, -0.38894127155172414 -0.34011314655172414, "
            + "-0.38894127155172414 -0.43776939655172414, -0.38894127155172414 -0.5354256465517242, "
            + "-0.38894127155172414 -0.6330818965517242, -0.38894127155172414 -0.7307381465517242, "
            + "-0.29128502155172414 -0.7307381465517242, -0.19362877155172414 -0.7307381465517242, "
            + "-0.09597252155172414 -0.7307381465517242, 0.0016837284482758563 -0.7307381465517242, "
            + "0.09933997844827586 -0.7307381465517242, 0.19699622844827586 -0.7307381465517242, "
            + "0.29465247844827586 -0.7307381465517242, 0.39230872844827586 -0.7307381465517242, "
            + "0.48996497844827586 -0.7307381465517242, 0.5876212284482758 -0.7307381465517242, "
            + "0.6852774784482758 -0.7307381465517242, 0.6852774784482758 -0.6330818965517242, "
            + "0.6852774784482758 -0.5354256465517242, 0.6852774784482758 -0.43776939655172414, "
            + "0.6852774784482758 -0.34011314655172414, 0.6364493534482758 -0.29128502155172414, "
            + "0.5387931034482758 -0.29128502155172414, 0.44113685344827586 -0.29128502155172414, "
            + "0.34348060344827586 -0.29128502155172414, 0.24582435344827586 -0.29128502155172414, "
            + "0.14816810344827586 -0.29128502155172414, 0.050511853448275856 -0.29128502155172414, "
            + "0.050511853448275856 -0.19362877155172414, 0.050511853448275856 -0.09597252155172414, "
            + "0.050511853448275856 0.0016837284482758563, 0.050511853448275856 0.09933997844827586, "
            + "0.050511853448275856 0.19699622844827586, 0.050511853448275856 0.29465247844827586, "
            + "0.050511853448275856 0.39230872844827586, 0.050511853448275856 0.48996497844827586, "
            + "0.050511853448275856 0.5876212284482758, 0.050511853448275856 0.6852774784482758, "
            + "0.050511853448275856 0.7829337284482758, 0.050511853448275856 0.8805899784482758, "
            + "0.050511853448275856 0.9782462284482758, 0.0016837284482758563 1.0270743534482758, "
            + "-0.09597252155172414 1.0270743534482758, -0.19362877155172414 1.0270743534482758, "
            + "-0.29128502155172414 1.0270743534482758, -0.38894127155172414 1.0270743534482758",
            "0.3907125638681274 -0.44113192503655185, 0.297715606512989 -0.4085829899622533, "
            + "0.2047186491578506 -0.376034054887955, 0.1117216918027122 -0.3434851198136564, "
            + "0.01872473444757393 -0.31093618473935813, -0.07427222290756448 -0.27838724966505957, "
            + "-0.16726918026270288 -0.24583831459076128, -0.2602661376178412 -0.2132893795164627, "
            + "-0.3532630949729796 -0.18074044444216442, -0.44581555179734783 -0.1469651316619987, "
            + "-0.5380706703852827 -0.11236946219152293, -0.5489843413344347 -0.06449894176363367, "
            + "-0.47251498543507436 -0.002367590095403313, -0.39604562953571415 0.05976376157282691, "
            + "-0.31957627363635394 0.121895113241057, -0.24310691773699372 0.1840264649092872, "
            + "-0.16663756183763356 0.24615781657751729, -0.09016820593827334 0.3082891682457475, "
            + "-0.013698850038913232 0.37042051991397773, 0.06270486830101461 0.43263237518126496, "
            + "0.13896172767324627 0.49502435103127274, 0.20360944588839353 0.5261872312762127, "
            + "0.22059382310209896 0.4291336471978961, 0.23800720595346847 0.3321604895367429, "
            + "0.2573302365047047 0.23554533678056122, 0.27657980139094146 0.13891567015902606, "
            + "0.2954490317239616 0.042210864702297415, 0.3143598849107978 -0.05448571774990378, "
            + "0.33368291546203405 -0.15110087050608556, 0.3529741032020869 -0.24772231412309376, "
            + "0.371843333535107 -0.3444271195798225" };
        for (String s : outlines) {
            // Splitting on runs of spaces and commas leaves the x and y values alternating.
            String[] xy = s.split("[ ,]+");
            Vector v = new Vector();
            for (int i = 0; i < xy.length; i += 2) v.addElement(new Vertex2D(Double.parseDouble(xy[i]), Double.parseDouble(xy[i+1])));
            Polyhedron m = Generate.generate(v, 0.85, 1.0);
            assertClosed(m);
            for (int i = 0; i < m.n_polygons; i++) {
                Vertex[] w = m.polygons[i].vertices;
                if (w[0].z + w[1].z + w[2].z > 0) continue;  // the back sheet
                for (int k = 0; k < 3; k++) {
                    Vertex a = w[k], b = w[(k+1)%3], c = w[(k+2)%3];
                    // In the xy plane, the cross and dot of edges a→b and a→c give the corner
                    // angle at a, signed by winding. For example, a = (0,0), b = (0,1), c = (1,0)
                    // gives cross -1, dot 0 and 90°, for a triangle with normal -z; a reversed
                    // triangle comes out negative.
                    double cross = (b.x-a.x)*(c.y-a.y) - (b.y-a.y)*(c.x-a.x), dot = (b.x-a.x)*(c.x-a.x) + (b.y-a.y)*(c.y-a.y);
                    assertTrue(Math.toDegrees(Math.atan2(-cross, dot)) > 10);  // faces -z, no sliver
                }
            }
        }
    }
}
