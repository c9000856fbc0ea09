/*
 * Drives the running editor through JaliceTeddy the way strokes in the window would. Every test
 * begins from a cleared scene with one body drawn as a 100 pixel circle at screen (256, 256), then
 * draws cut, extrusion, part, merge, mirror or drag strokes and checks the results in screen
 * coordinates. The editor, frame and model list are static and shared by all tests, and are built
 * once in open. draw feeds each stroke through start_stroke, add_point and finishStroke, and
 * closed_bounds checks closure and projects every vertex to the screen.
 */
package ui;

import static org.junit.Assert.*;

import edu.cmu.cs.stage3.math.Vector3;
import java.awt.Point;
import java.awt.geom.Line2D;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import teddy.Polyhedron;

/** Cut, extrusion, instant extrusion, merge and mirror as strokes in the window drive them. */
public class ExtrusionTest {
    static JaliceTeddy t;
    Model body;

    @BeforeClass
    public static void open() {
        // Turns animation off and registers the frame before init, once for the whole class.
        JaliceTeddy.animation = false;
        t = new JaliceTeddy();
        JaliceTeddy.jaliceFrame = new JaliceFrame(t);
        t.init();
    }
    @Before
    public void generate() {
        t.clear();
        draw(circle(256, 256, 100));
        // The first model in the cleared scene is the body the new circle makes.
        body = (Model)JaliceTeddy.models.elementAt(0);
    }
    static Point[] circle(int x, int y, int r) {
        Point[] p = new Point[40];
        // Places 40 points at 9° steps round the full circle; the last point stops short of the
        // first.
        for (int i = 0; i < 40; i++) p[i] = new Point((int)(x + r*Math.cos(i*Math.PI/20)), (int)(y + r*Math.sin(i*Math.PI/20)));
        return p;
    }
    static Point[] line(int x0, int y0, int x1, int y1) {
        Point[] p = new Point[20];
        // Steps in integers from end to end inclusive; line(300, 20, 300, 500) puts its second
        // point at y 20 + 480/19 → 45.
        for (int i = 0; i < 20; i++) p[i] = new Point(x0 + (x1-x0)*i/19, y0 + (y1-y0)*i/19);
        return p;
    }
    /** Draws p as one stroke through the running program's JaliceTeddy. */
    static void draw(Point[] p) {
        JaliceTeddy t = JaliceTeddy.jaliceTeddy;
        t.start_stroke(p[0]);
        for (int i = 1; i < p.length; i++) t.add_point(p[i]);
        t.finishStroke();
    }
    static Point screen(Model m) {
        // Projects the model's vehicle position in the scene to the screen, rounded to whole
        // pixels.
        Vector3 s = JaliceTeddy.jaliceFrame.scene_coords_to_screen_coords(m.modelVehicle.getPosition(JaliceTeddy.jaliceFrame.scene));
        return new Point((int)Math.round(s.x), (int)Math.round(s.y));
    }
    /** The mesh is closed; returns its screen bounds {min x, min y, max x, max y}. */
    static double[] closed_bounds(Model m) {
        Polyhedron h = m.subdivMesh.skin_mesh;
        for (int i = 0; i < h.n_edges; i++) assertNotNull(h.edges[i].p1);
        assertEquals(3*h.n_polygons, 2*h.n_edges);
        double[] b = { 1e9, 1e9, -1e9, -1e9 };
        for (int i = 0; i < h.n_vertices; i++) {
            Vector3 s = JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(m.teddyVertex_to_jaliceVector3(h.vertices[i]), m.modelVehicle);
            // Grows the box to take in each projected vertex.
            b = new double[] { Math.min(b[0], s.x), Math.min(b[1], s.y), Math.max(b[2], s.x), Math.max(b[3], s.y) };
        }
        return b;
    }

    @Test
    public void cutKeepsTheSideRightOfTheStroke() {
        draw(line(300, 20, 300, 500));
        double[] b = closed_bounds(body);
        assertEquals(300, b[2], 6);  // refinement relaxes the rim a little
        // Moving down the screen, the stroke's right side is toward smaller x, so the part kept is
        // the body left of x 300, reaching past x 170.
        assertTrue(b[0] < 170);
    }
    @Test
    public void bentCutRemovesExactlyTheLeftSide() {
        // an L (the quarter above and right of its corner goes) and a V (its inside goes)
        for (int[] c : new int[][] { { 300, 95, 300, 275, 480, 275 }, { 170, 75, 256, 275, 342, 75 } }) {
            generate();
            // b's first point repeats a's last point, so it is skipped: 20 + 19 = 39 points.
            Point[] a = line(c[0], c[1], c[2], c[3]), b = line(c[2], c[3], c[4], c[5]), p = new Point[39];
            System.arraycopy(a, 0, p, 0, 20);
            System.arraycopy(b, 1, p, 20, 19);
            draw(p);
            closed_bounds(body);
            for (int x = 160; x < 356; x += 6)
                for (int y = 160; y < 356; y += 6) {
                    // Samples a 6 pixel grid inside radius 90 of the body, skipping points within
                    // 8 pixels of either leg.
                    if (Math.hypot(x-256, y-256) > 90 || Line2D.ptSegDist(c[0], c[1], c[2], c[3], x, y) < 8
                        || Line2D.ptSegDist(c[2], c[3], c[4], c[5], x, y) < 8) continue;
                    // A point should be gone exactly when it lies on the relativeCCW = 1 side of
                    // both legs, which means pickModel finds no model there.
                    boolean removed = Line2D.relativeCCW(c[0], c[1], c[2], c[3], x, y) == 1 && Line2D.relativeCCW(c[2], c[3], c[4], c[5], x, y) == 1;
                    assertEquals(x + "," + y, removed, t.pickModel(x, y) == null);
                }
        }
    }
    @Test
    public void extrudeFromSurfaceLoopThenFillet() {
        // Queues a 40 pixel circle without starting a stroke and passes it to drawSurfaceLine on
        // the body, so the next stroke starts from that loop.
        for (Point p : circle(256, 256, 40)) t.add_point(p);
        t.drawSurfaceLine(body);
        draw(line(256, 250, 256, 60));
        assertTrue(closed_bounds(body)[1] < 100);
        // The extrusion leaves FILLET pending; the next stroke ends it and returns
        // ongoing_operation to 0.
        assertEquals(t.FILLET, t.ongoing_operation);
        draw(line(100, 100, 200, 100));
        assertEquals(0, t.ongoing_operation);
        closed_bounds(body);
    }
    @Test
    public void extrudeFollowsTheStrokeAfterAQuarterTurn() {
        for (Point p : circle(256, 256, 35)) t.add_point(p);
        t.drawSurfaceLine(body);
        t.rotate(body.modelVehicle, new Point(413, 256), new Point(256, 256));  // 157 px: a quarter turn
        draw(line(335, 256, 480, 256));  // from the loop, now on the right edge, outward
        assertTrue(closed_bounds(body)[2] > 430);
        Polyhedron h = body.subdivMesh.skin_mesh;
        for (int i = 0; i < h.n_vertices; i++) {  // the part grows along the stroke
            Vector3 s = JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(body.teddyVertex_to_jaliceVector3(h.vertices[i]), body.modelVehicle);
            // Vertices right of screen x 360 must stay within 50 pixels of row 256.
            if (s.x > 360) assertEquals(256, s.y, 50);
        }
    }
    @Test
    public void closedStrokeAfterSurfaceLoopMakesSeparatePart() {
        for (Point p : circle(256, 256, 40)) t.add_point(p);
        t.drawSurfaceLine(body);
        draw(circle(256, 256, 30));
        // A closed stroke inside the surface loop adds a second model whose parent is the body,
        // centred on the loop.
        Model part = (Model)JaliceTeddy.models.elementAt(1);
        assertSame(body, part.parentModel);
        assertEquals(0, screen(part).distance(256, 256), 5);
        assertTrue(closed_bounds(part)[2] > 280);
    }
    @Test
    public void instantExtrusionSitsOnParentAndDragsAndMirrors() {
        draw(circle(356, 256, 40));
        Model part = (Model)JaliceTeddy.models.elementAt(1);
        assertSame(body, part.parentModel);
        // the centre marker: where the stroke first meets the body's outline
        assertEquals(40, screen(part).distance(356, 256), 6);
        // The part lies 100 pixels, the body's radius, from the body's centre, and it reaches
        // about x 395.
        assertEquals(100, screen(part).distance(256, 256), 6);
        assertEquals(395, closed_bounds(part)[2], 8);
        t.mirror(part);
        Model copy = (Model)JaliceTeddy.models.elementAt(2);
        // Mirroring reflects about screen x 256, sending x to 512 - x, so the copy's left edge
        // sits near 512 - 395 = 117.
        assertEquals(512 - screen(part).x, screen(copy).x, 2);
        assertEquals(117, closed_bounds(copy)[0], 8);
        t.pickedModel = part;
        // Dragging the centre marker moves the part until it lands within 3 pixels of the drop
        // point.
        t.start_drag_center(screen(part));
        t.drag_center(new Point(256, 200));
        assertEquals(0, screen(part).distance(256, 200), 3);
    }
    @Test
    public void strokeFromPartToParentMerges() {
        draw(circle(356, 256, 40));
        // A stroke from inside the part to the body's centre merges the two into one model that
        // keeps the part's reach to x 395.
        draw(line(385, 256, 256, 256));
        assertEquals(1, JaliceTeddy.models.size());
        assertEquals(395, closed_bounds(body)[2], 8);
    }
}
