/*
 * Checks how SurfacePath projects 2D strokes onto a 3D mesh, using a fixed orthographic camera, a
 * unit UV sphere and a stroke builder that CutTest also uses. A stroke inside the sphere's outline
 * yields a loop on its front, while a stroke that leaves the outline fails or comes back shorter.
 * A stroke across the front sets sharp edges through SubdivMesh.crease.
 */
package teddy;

import static org.junit.Assert.*;

import java.awt.Point;
import java.util.Vector;
import org.junit.Test;

public class SurfacePathTest {
    /** Orthographic: screen x = 100x + 256, y = 256 - 100y, rays along +z; the front faces -z. */
    static final CameraInterface CAMERA = new CameraInterface() {
        public Vertex get_camera_position() { return new Vertex(0, 0, -10); }
        public Vector3 get_camera_lay(Vertex2D v) { return new Vector3(0, 0, 1); }
        public Vertex2D local_coords_to_screen_coords(Vertex v) { return new Vertex2D(100*v.x + 256, 256 - 100*v.y); }
        // Inverts the mapping above, placing the point on the plane z = -10: screen (286, 256)
        // becomes (0.3, 0, -10).
        public Vertex screen_coords_to_local_coords(Vertex2D v) { return new Vertex((v.x-256)/100, (256-v.y)/100, -10); }
        // A normal with negative z points back toward the camera at z = -10.
        public boolean front_facing(Vertex base, Vector3 normal) { return normal.z < 0; }
    };

    /** A unit UV sphere (16 rings, 32 segments), outward winding. */
    static Polyhedron sphere() {
        // Gives 2 + 15·32 = 482 vertices and 32 + 14·64 + 32 = 960 triangles; with 1440 edges, V -
        // E + F = 2.
        int n = 16, m = 32;
        Vector vs = new Vector(), is = new Vector();
        vs.addElement(new double[] { 0, 1, 0 });
        vs.addElement(new double[] { 0, -1, 0 });
        for (int i = 1; i < n; i++)
            for (int j = 0; j < m; j++) {
                double th = Math.PI*i/n, ph = 2*Math.PI*j/m;
                vs.addElement(new double[] { Math.sin(th)*Math.cos(ph), Math.cos(th), Math.sin(th)*Math.sin(ph) });
            }
        for (int i = 0; i < n; i++)
            for (int j = 0; j < m; j++) {
                // On ring 0, a and b are both the north pole, and on ring n-1, c and d are both
                // the south pole, so the degenerate triangle of each of those rows is skipped.
                int a = id(i, j, n, m), b = id(i, j+1, n, m), c = id(i+1, j, n, m), d = id(i+1, j+1, n, m);
                if (i > 0) is.addElement(new int[] { a, b, c });
                if (i < n-1) is.addElement(new int[] { b, d, c });
            }
        Polyhedron mesh = new Polyhedron(vs, is, new Vector(), new Vector());
        for (int i = 0; i < mesh.n_polygons; i++) assertTrue(mesh.polygons[i].normal.dot(mesh.polygons[i].get_center()) > 0);
        return mesh;
    }
    static int id(int i, int j, int n, int m) {
        // j % m closes the seam: id(1, 32, 16, 32) = 2, the same vertex as id(1, 0, 16, 32).
        return i == 0 ? 0 : i == n ? 1 : 2 + (i-1)*m + j % m;
    }
    /** A stroke cleaned as Model.getSurfacePath does it: a circle, or a segment when r < 0. */
    static Vector stroke(double r, boolean loop, int x0, int y0, int x1, int y1) {
        Vector points = new Vector();
        for (int i = 0; i < 60; i++) {
            double a = 2*Math.PI*i/60, t = i/59.0;
            // Circles are centred on screen (256, 256), the model origin, so a radius of r pixels
            // is r/100 model units; segments run from (x0, y0) to (x1, y1) inclusive.
            points.addElement(loop ? new Point((int)(256 + r*Math.cos(a)), (int)(256 + r*Math.sin(a)))
                : new Point((int)(x0 + (x1-x0)*t), (int)(y0 + (y1-y0)*t)));
        }
        return CleanStroke.clean(points, 20, 50, loop);
    }

    @Test
    public void loopInsideOutlineLiesOnFront() {
        Polyhedron mesh = sphere();
        Vector stroke = stroke(60, true, 0, 0, 0, 0);
        SurfacePath sp = SurfacePath.getSurfacePath(mesh, stroke, CAMERA, true);
        assertEquals(stroke.size(), sp.size());
        for (int i = 0; i < sp.size(); i++) {
            Vertex p = sp.getVertex(i);
            // At 0.6 from the axis, the front of the unit sphere lies at z = -0.8, below -0.7.
            assertTrue(p.z < -0.7);
            assertEquals(1, p.length(), 0.02);
            assertTrue(sp.getNormal(i).dot(p) > 0.99);
        }
        assertTrue(sp.inside(new Point(256, 256), CAMERA));
        // Screen y 330 is model y -0.74, outside the 0.6 loop.
        assertFalse(sp.inside(new Point(256, 330), CAMERA));
        SurfacePath around = new SurroundingSurfacePath(mesh, sp);
        assertTrue(around.loop && around.size() > 10 && around.inside(new Point(256, 256), CAMERA));
        // The surrounding loop is expected about 0.8 from the z axis, wider than the stroke's 0.6.
        for (int i = 0; i < around.size(); i++) assertEquals(0.8, Math.hypot(around.getVertex(i).x, around.getVertex(i).y), 0.12);
        // the quadratic patch under the centre: 16 triangles that follow the sphere
        Vertex[] patch = new SurfacePath(mesh, CAMERA).pick_quadratic_patch(new Point(256, 256));
        // 16 triangles of 3 vertices each.
        assertEquals(48, patch.length);
        for (int i = 0; i < patch.length; i++) assertEquals(1, patch[i].length(), 0.003);
        // Each patch triangle's normal has negative z, so it faces the camera.
        for (int i = 0; i < patch.length; i += 3) assertTrue(patch[i+1].sub(patch[i]).cross(patch[i+2].sub(patch[i])).z < 0);
    }

    @Test
    public void strokeLeavingModelFails() {
        Polyhedron mesh = sphere();
        // A 150 pixel circle has radius 1.5, outside the sphere's outline, so the result carries
        // no path.
        assertNull(SurfacePath.getSurfacePath(mesh, stroke(150, true, 0, 0, 0, 0), CAMERA, true).path);
        // Screen y 450 is model y -1.94, below the sphere, so the open stroke yields null.
        assertNull(SurfacePath.getSurfacePath(mesh, stroke(0, false, 20, 450, 490, 450), CAMERA, false));
        Vector cut = stroke(0, false, 20, 256, 490, 256);
        SurfacePath sp = SurfacePath.getSurfacePath(mesh, cut, CAMERA, false);
        assertSame(cut, sp.stroke);
        // The crossing stroke is kept as given, but the path has fewer points than the stroke.
        assertTrue(sp.size() > 5 && sp.size() < cut.size());
    }

    @Test
    public void creaseMarksEdgesAlongPath() {
        Polyhedron mesh = sphere();
        // Runs from model x -0.8 to 0.8 along y = 0.
        SurfacePath sp = SurfacePath.getSurfacePath(mesh, stroke(0, false, 176, 256, 336, 256), CAMERA, false);
        new SubdivMesh(mesh).crease(sp);
        Vector sharps = mesh.getSharps();
        assertTrue(sharps.size() >= 6);
        double min_x = 1, max_x = -1;
        for (int i = 0; i < sharps.size(); i++)
            for (int k = 0; k < 2; k++) {
                Vertex v = mesh.vertices[((int[])sharps.elementAt(i))[k]];
                assertTrue(Math.abs(v.y) < 0.15 && v.z < 0);
                min_x = Math.min(min_x, v.x);
                max_x = Math.max(max_x, v.x);
            }
        assertTrue(min_x < -0.7 && max_x > 0.7);
    }
}
