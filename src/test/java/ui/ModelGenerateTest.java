/*
 * Creates models from closed strokes and checks the resulting skin meshes: that they are closed,
 * their proportions, the winding of the front triangle, their width after refinement steps, plate
 * mode, and the subdivision menu. closed_size asserts that a skin is closed and measures its
 * extent along each axis, which the tests then compare.
 */
package ui;

import static org.junit.Assert.*;

import edu.cmu.cs.stage3.math.Vector3;
import org.junit.BeforeClass;
import org.junit.Test;
import teddy.Polygon2;
import teddy.Polyhedron;

/** A closed stroke on empty space creates a round model, refined and still closed. */
public class ModelGenerateTest {
    static JaliceTeddy t;

    @BeforeClass
    public static void open() {
        ExtrusionTest.open();
        t = ExtrusionTest.t;
    }
    /** Asserts the skin is closed and returns its model-coordinate size {x, y, z}. */
    static double[] closed_size(Model m) {
        Polyhedron h = m.subdivMesh.skin_mesh;
        // Every edge must have its p1 set.
        for (int i = 0; i < h.n_edges; i++) assertNotNull(h.edges[i].p1);
        // In a closed triangle mesh each edge borders exactly two triangles, so 3 × triangles = 2
        // × edges; for a tetrahedron, 12 = 12.
        assertEquals(3*h.n_polygons, 2*h.n_edges);
        // The bounds start at ±1e9, which assumes every coordinate lies well inside that range.
        double[] lo = { 1e9, 1e9, 1e9 }, hi = { -1e9, -1e9, -1e9 };
        for (int i = 0; i < h.n_vertices; i++) {
            double[] c = { h.vertices[i].x, h.vertices[i].y, h.vertices[i].z };
            for (int k = 0; k < 3; k++) { lo[k] = Math.min(lo[k], c[k]); hi[k] = Math.max(hi[k], c[k]); }
        }
        return new double[] { hi[0]-lo[0], hi[1]-lo[1], hi[2]-lo[2] };
    }

    @Test public void circleMakesRoundClosedModelFacingTheCamera() {
        Model m = ModellingJobsTest.body(100, 100);
        double[] s = closed_size(m);
        // A depth between 0.6 and 1.1 of the width means the circle was inflated round rather than
        // flat.
        assertTrue(s[2] > 0.6*s[0] && s[2] < 1.1*s[0]);
        // the triangle nearest the camera is drawn front-facing: (b-a)x(c-a) > 0 on screen
        Polyhedron h = m.subdivMesh.skin_mesh;
        Polygon2 f = h.polygons[0];
        // The triangle whose centre has the smallest z is taken as the one nearest the camera.
        for (int i = 0; i < h.n_polygons; i++) if (h.polygons[i].get_center().z < f.get_center().z) f = h.polygons[i];
        Vector3[] v = new Vector3[3];
        for (int j = 0; j < 3; j++)
            v[j] = JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(m.teddyVertex_to_jaliceVector3(f.vertices[j]), m.modelVehicle);
        // This is the sign of the 2D cross product of the projected triangle, which gives its
        // winding on screen.
        assertTrue((v[1].x-v[0].x)*(v[2].y-v[0].y) - (v[1].y-v[0].y)*(v[2].x-v[0].x) > 0);
        // After four refinement steps the width must stay within 15 % of its first value.
        m.beautify();
        m.taubin();
        m.optimize();
        m.swap();
        double[] b = closed_size(m);
        assertEquals(s[0], b[0], 0.15*s[0]);
        // Undoing the creation leaves the scene empty again.
        t.undo();
        assertEquals(0, JaliceTeddy.models.size());
    }
    @Test public void plateIsFlatAndEllipseThinAcrossItsShortSide() {
        t.set_plate();
        double[] s = closed_size(ModellingJobsTest.body(100, 100));
        // The mode is reset after the first body, so the plate setting covers only that body and
        // the 150×40 ellipse is made in mode 0.
        JaliceTeddy.inflation_mode = 0;
        assertTrue(s[2] < 0.2*s[0]);
        s = closed_size(ModellingJobsTest.body(150, 40));
        // The short side is 80 px across, so depth above half of s[1] means it is inflated along
        // that side.
        assertTrue(s[2] < 0.4*s[0] && s[2] > 0.5*s[1]);  // about as deep as the short side
    }
    @Test public void meshSubdivMenuQuadruplesTheShownMeshAndUnsubdivRestoresIt() {
        Model m = ModellingJobsTest.body(100, 100);
        // This count is the base from which every subdivision type starts.
        int n = m.final_polyhedron.n_polygons;
        for (String type : new String[] { "Quadratic", "PNTriangle", "Butterfly", "Loop", "RadialBasis" }) {
            // Two subdivisions multiply the triangle count by 4 each, giving 16n triangles and 48n
            // indices at three per triangle.
            m.subdivide(type);
            m.subdivide(type);
            Polyhedron h = m.final_polyhedron;
            assertEquals(type, 16*n, h.n_polygons);
            for (int i = 0; i < h.n_edges; i++) assertNotNull(type, h.edges[i].p1);
            assertEquals(type, 48*n, m.modelITA.getIndices().length);
            // One call returns to the base mesh, so every type starts from the same n.
            m.unsubdivide();
            assertEquals(type, n, m.final_polyhedron.n_polygons);
        }
    }
}
