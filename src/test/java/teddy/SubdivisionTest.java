package teddy;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class SubdivisionTest {
    static final String[] SCHEMES = { "Quadratic", "PNTriangle", "Butterfly", "Loop", "RadialBasis" };

    /** The unit octahedron, outward winding; with equator true its four edges in the y = 0 plane are sharp. */
    static Polyhedron octahedron(boolean equator) {
        double[][] p = { {1,0,0}, {0,0,1}, {-1,0,0}, {0,0,-1}, {0,1,0}, {0,-1,0} };
        Vector vertices = new Vector(), indices = new Vector(), sharps = new Vector();
        for (int i = 0; i < 6; i++) vertices.addElement(p[i]);
        for (int i = 0; i < 4; i++) {
            indices.addElement(new int[] { i, 4, (i+1)%4 });
            indices.addElement(new int[] { i, (i+1)%4, 5 });
            if (equator) sharps.addElement(new int[] { i, (i+1)%4 });
        }
        return new Polyhedron(vertices, indices, new Vector(), sharps);
    }
    /** As Model.subdivide(type) does it. */
    static void subdivide(Polyhedron mesh, String type) {
        if (type.equals("Quadratic")) QuadraticSubdivision.subdivide(mesh);
        else if (type.equals("PNTriangle")) { mesh.set_normals(); PNsubdivision.subdivide(mesh); }
        else if (type.equals("Butterfly")) ButterflySubdivision.subdivide(mesh);
        else if (type.equals("Loop")) LoopSubdivision.subdivide(mesh);
        else VariationalSubdivision.subdivide(mesh);
    }

    @Test
    public void eachSchemeQuadruplesKeepsClosedAndOutward() {
        for (String type : SCHEMES) {
            Polyhedron mesh = octahedron(false);
            Vector before = mesh.getVertices();
            for (int step = 1; step <= 2; step++) {
                subdivide(mesh, type);
                assertEquals(type, 8 << 2*step, mesh.n_polygons);
                assertEquals(type, mesh.n_polygons*3/2, mesh.n_edges);
                for (int i = 0; i < mesh.n_edges; i++) {
                    Edge e = mesh.edges[i];
                    assertTrue(type, e.p0 != null && e.p1 != null && e.p0 != e.p1);
                }
                for (int i = 0; i < mesh.n_polygons; i++)
                    assertTrue(type, mesh.polygons[i].normal.dot(mesh.polygons[i].get_center()) > 0);
            }
            boolean interpolating = !type.equals("Loop");
            for (int i = 0; i < 6; i++) {
                double[] p = (double[])before.elementAt(i);
                double d = mesh.vertices[i].distance(new Vector3(p[0], p[1], p[2]));
                assertTrue(type + " " + d, interpolating ? d < 1e-12 : d > .1);
            }
            // The first new point of the first step lies on edge 0 (vertices 0 and 4), midpoint
            // radius 0.707: the curve-based schemes bulge outward, Loop pulls in, fairing moves it.
            double r = mesh.vertices[6].length();
            if (type.equals("RadialBasis")) assertTrue(type + " " + r, Math.abs(r - Math.sqrt(.5)) > .01);
            else assertTrue(type + " " + r, interpolating ? r > .75 && r < 1.1 : r < .7);
        }
    }

    @Test
    public void sharpEdgesStaySharpAndStraight() {
        for (String type : SCHEMES) {
            Polyhedron mesh = octahedron(true);
            subdivide(mesh, type);
            assertEquals(type, 8, mesh.getSharps().size());
            // Each sharp half edge joins an old equator vertex to the midpoint of its old edge.
            for (int i = 0; i < mesh.n_edges; i++) {
                Edge e = mesh.edges[i];
                if (!e.sharp) continue;
                Vertex old = e.v0.index < 6 ? e.v0 : e.v1, mid = e.get_another_vertex(old);
                assertTrue(type, old.index < 4 && mid.index >= 6);
                assertEquals(type, 0, mid.y, 1e-12);
                assertEquals(type, Math.sqrt(.5), mid.length(), 1e-12);
            }
            // Old equator vertices sit on exactly two sharp edges: Loop's crease rule 1/8, 3/4, 1/8.
            assertEquals(type, type.equals("Loop") ? .75 : 1, mesh.vertices[0].x, 1e-12);
        }
    }
}
