/*
 * Runs modelling jobs through the same entry points that strokes use: creating bodies from
 * ellipses, undoing a surface-line part and a centre drag, merging, checking refinement smoothness
 * and plate rims, and raising and then smoothing a bump. body and ellipse are also used by the
 * other test classes to build scenes. Every test shares the program instance that ExtrusionTest
 * opens.
 */
package ui;

import static org.junit.Assert.*;

import edu.cmu.cs.stage3.math.Vector3;
import java.awt.Point;
import org.junit.BeforeClass;
import org.junit.Test;
import teddy.Polyhedron;

/** Modelling jobs run as the window's strokes drive them: undo of each, merge, smooth refinement. */
public class ModellingJobsTest {
    static JaliceTeddy t;

    @BeforeClass
    public static void open() {
        ExtrusionTest.open();
        t = ExtrusionTest.t;
    }
    static Model body(int rx, int ry) {
        // Clearing first puts the new model at index 0.
        JaliceTeddy.jaliceTeddy.clear();
        ExtrusionTest.draw(ellipse(256, 256, rx, ry));
        return (Model)JaliceTeddy.models.elementAt(0);
    }
    static Point[] ellipse(int x, int y, int rx, int ry) {
        Point[] p = new Point[40];
        // Forty points at 9-degree steps, truncated to int; for example, i = 10 gives (x, y + ry).
        for (int i = 0; i < 40; i++) p[i] = new Point((int)(x + rx*Math.cos(i*Math.PI/20)), (int)(y + ry*Math.sin(i*Math.PI/20)));
        return p;
    }

    @Test public void undoOfSeparatePartKeepsTheBody() {
        Model body = body(130, 110);
        // The points are added one at a time and then turned into a line on the body's surface.
        for (Point p : ellipse(256, 256, 40, 40)) t.add_point(p);
        t.drawSurfaceLine(body);
        ExtrusionTest.draw(ellipse(256, 256, 30, 30));
        assertEquals(2, JaliceTeddy.models.size());
        t.undo();
        assertEquals(1, JaliceTeddy.models.size());
    }
    @Test public void undoOfCentreDragPutsThePartBack() {
        body(130, 110);
        ExtrusionTest.draw(ellipse(400, 256, 45, 45));
        Model part = (Model)JaliceTeddy.models.elementAt(1);
        Point c = ExtrusionTest.screen(part);
        // The picked model is set directly because no click picks it here; the drag moves the
        // centre 100 px.
        t.pickedModel = part;
        t.start_drag_center(c);
        t.drag_center(new Point(c.x - 60, c.y - 80));
        t.undo();
        assertEquals(2, JaliceTeddy.models.size());
        // Undo must put the part's centre back within 2 px.
        assertEquals(0, ExtrusionTest.screen((Model)JaliceTeddy.models.elementAt(1)).distance(c), 2);
    }
    @Test public void mergeOfAPartThatLeavesNoSeam() {
        Model body = body(130, 110);
        ExtrusionTest.draw(ellipse(400, 256, 45, 45));
        Model part = (Model)JaliceTeddy.models.elementAt(1);
        // The position is relative to the body's vehicle: 3 units along x.
        part.modelVehicle.setPosition(new Vector3(3, 0, 0), body.modelVehicle);  // off the body: nothing to stitch
        t.merge(part, body);
        assertEquals(1, JaliceTeddy.models.size());
    }
    @Test public void refinementKeepsRoundModelsSmoothAndPlateRimsWhole() {
        Polyhedron h = body(120, 120).subdivMesh.skin_mesh;
        // The normals at an edge's two ends may differ by at most 30 degrees, since cos 30° ≈
        // 0.866.
        for (int i = 0; i < h.n_edges; i++) assertTrue(h.edges[i].p0.normal.dot(h.edges[i].p1.normal) > Math.cos(Math.toRadians(30)));
        t.set_plate();
        Model plate = body(130, 110);
        // The mode is restored after the plate body, so only that body is a plate.
        JaliceTeddy.inflation_mode = JaliceTeddy.ROTUND;
        h = plate.subdivMesh.skin_mesh;
        for (Point p : ellipse(256, 256, 130, 110)) {  // every point of the outline keeps a rim vertex near it
            // Only x and y are compared below, so depth does not count.
            Vector3 q = JaliceTeddy.jaliceFrame.screen_coords_to_local_coords(p, plate.modelVehicle);
            double d = 1e9;
            for (int i = 0; i < h.n_vertices; i++) d = Math.min(d, Math.hypot(h.vertices[i].x - q.x, h.vertices[i].y - q.y));
            assertTrue(d < 0.055);  // about 11 px: the outline is resampled every 20 px
        }
    }
    @Test public void popRaisesASmoothBumpThatSmoothLowers() {
        Model body = body(120, 120);
        // The loop is off the body's centre, at (230, 225).
        for (Point p : ellipse(230, 225, 40, 40)) t.add_point(p);
        t.drawSurfaceLine(body);
        teddy.SurfacePath loop = body.surfacePath;
        teddy.Vector3 c = new teddy.Vector3();
        // The loop's centroid is the average of its vertices.
        for (int i = 0; i < loop.size(); i++) c = c.add(loop.getVertex(i).scale(1.0/loop.size()));
        double reach = 0, ground = top(body.subdivMesh.skin_mesh, c);
        for (int i = 0; i < loop.size(); i++) reach = Math.max(reach, c.distance(loop.getVertex(i)));
        ExtrusionTest.draw(new Point[] { new Point(230, 225) });  // a click inside the loop
        ExtrusionTest.closed_bounds(body);
        Polyhedron h = body.subdivMesh.skin_mesh;
        double peak = top(h, c), near = 0, far = 0;
        // The bump must rise more than a third of the loop's radius.
        assertTrue(peak - ground > reach/3);
        // no spikes: neighbouring faces in and around the bump meet at most at twice the largest angle elsewhere
        for (int i = 0; i < h.n_edges; i++) {
            // Clamping to 1 keeps rounding errors from making acos return NaN.
            double a = Math.acos(Math.min(1, h.edges[i].p0.normal.dot(h.edges[i].p1.normal)));
            if (h.edges[i].v0.distance(c) < 1.5*reach) near = Math.max(near, a);
            else far = Math.max(far, a);
        }
        assertTrue(near < 2*far);
        for (int i = 0; i < h.n_polygons; i++)  // and no slivers: no angle under 15 degrees there
            for (int j = 0; j < 3; j++) {
                teddy.Vertex[] v = h.polygons[i].vertices;
                // A cosine below cos 15° means the angle at v[j] exceeds 15 degrees.
                if (v[j].distance(c) < 1.5*reach) assertTrue(v[(j+1)%3].sub(v[j]).normalize().dot(v[(j+2)%3].sub(v[j]).normalize()) < Math.cos(Math.toRadians(15)));
            }
        t.smooth();
        // Smoothing must lower the peak by more than 0.01.
        assertTrue(top(h, c) < peak - 0.01);
    }
    /** The largest distance from the model's centre of the vertices near c. */
    static double top(Polyhedron h, teddy.Vector3 c) {
        double r = 0;
        // Only vertices within 0.3 of c count, and length() is their distance from the origin.
        for (int i = 0; i < h.n_vertices; i++) if (h.vertices[i].distance(c) < 0.3) r = Math.max(r, h.vertices[i].length());
        return r;
    }
}
