/*
 * Exercises cutting, extrusion, merging and filleting on a unit UV sphere, using the sphere,
 * stroke and orthographic camera helpers from SurfacePathTest. Each scenario runs one operation,
 * then checks two things: the mesh is still one closed surface, and its vertices land where the
 * camera mapping screen x = 100x + 256 predicts.
 */
package teddy;

import static org.junit.Assert.*;
import static teddy.SurfacePathTest.CAMERA;
import static teddy.SurfacePathTest.sphere;
import static teddy.SurfacePathTest.stroke;

import java.util.Vector;
import org.junit.Test;

/** Cut, extrude, merge and fillet on a unit sphere under SurfacePathTest's orthographic camera. */
public class CutTest {
    /** Every edge has two triangles and V - E + F = 2 (one closed genus-0 surface). */
    static void assertClosedSphere(Polyhedron mesh) {
        for (int i = 0; i < mesh.n_edges; i++) assertNotNull(mesh.edges[i].p1);
        // In a closed triangle mesh each face has three edges and each edge has two faces, so 3F =
        // 2E; for example, 960 faces need 1440 edges.
        assertEquals(3*mesh.n_polygons, 2*mesh.n_edges);
        assertEquals(2, mesh.n_vertices - mesh.n_edges + mesh.n_polygons);
    }
    static double max_x(Polyhedron mesh) {
        // Starts far below any vertex so the first vertex sets the maximum; an empty mesh returns
        // -1e9.
        double x = -1e9;
        for (int i = 0; i < mesh.n_vertices; i++) x = Math.max(x, mesh.vertices[i].x);
        return x;
    }

    @Test
    public void cutRemovesLeftOfStrokeAndCaps() {
        Polyhedron mesh = sphere();
        SurfacePath path = new SurfacePath(mesh, CAMERA);
        // A downward stroke at screen x = 286 (model x = 0.3): its left on screen is x > 0.3.
        path.stroke = stroke(-1, false, 286, 120, 286, 400);
        SurfacePath cap = Cut.cut(mesh, path, false);
        assertClosedSphere(mesh);
        assertEquals(0.3, max_x(mesh), 1e-6);
        for (int i = 0; i < mesh.n_vertices; i++) assertTrue(mesh.vertices[i].x > -1.01);
        assertTrue(cap.loop && cap.size() > 10);
        for (int i = 0; i < cap.size(); i++) {
            // Each cap point lies in the cutting plane x = 0.3 and on the sphere's surface, which
            // the flat facets keep a little inside radius 1.
            assertEquals(0.3, cap.getVertex(i).x, 1e-6);
            assertTrue(cap.getVertex(i).length() > 0.9);
        }
        // A stroke that misses the mesh cuts nothing.
        path.stroke = stroke(-1, false, 586, 120, 586, 400);
        // Screen x 586 maps to model x 3.3, beyond the sphere, so the polygon count must not
        // change.
        int n = mesh.n_polygons;
        assertNull(Cut.cut(mesh, path, false));
        assertEquals(n, mesh.n_polygons);
    }

    @Test
    public void extrudeSweepsTheLoopAlongTheStroke() {
        SubdivMesh body = new SubdivMesh(sphere());
        SurfacePath loop = SurfacePath.getSurfacePath(body.skin_mesh, stroke(40, true, 0, 0, 0, 0), CAMERA, true);
        Vector s = stroke(-1, false, 256, 256, 256, 56);
        s.removeElementAt(0);
        s.removeElementAt(s.size()-1);
        SurfacePath seam = body.extrude(loop, s, CAMERA);
        assertClosedSphere(body.skin_mesh);
        double top = -1e9;
        for (int i = 0; i < body.skin_mesh.n_vertices; i++) top = Math.max(top, body.skin_mesh.vertices[i].y);
        // The stroke ends at screen y 56, which is model y 2; the top of the mesh is expected near
        // 2.2.
        assertEquals(1.8 + 0.4, top, 0.1);
        assertTrue(seam.loop && seam.size() > 5);
        for (int i = 0; i < seam.size(); i++) assertEquals(1, seam.getVertex(i).length(), 1e-6);
    }

    @Test
    public void mergeJoinsChildAndFilletSmoothsTheSeam() {
        SubdivMesh body = new SubdivMesh(sphere());
        Polyhedron child = sphere();
        // Shrinks the copy to radius 0.6 and centres it at x = 1, so it spans x 0.4 to 1.6 and
        // overlaps the body.
        for (int i = 0; i < child.n_vertices; i++) child.vertices[i].set(child.vertices[i].scale(0.6).add(new Vector3(1, 0, 0)));
        child.set_parameters();
        SurfacePath seam = body.merge(child, false);
        assertClosedSphere(body.skin_mesh);
        assertEquals(1.6, max_x(body.skin_mesh), 1e-6);
        for (int i = 0; i < body.skin_mesh.n_vertices; i++) {
            Vertex v = body.skin_mesh.vertices[i];
            // No vertex may remain deep inside either sphere: each must stay away from the body's
            // centre and more than 0.4 from the child's centre.
            assertTrue(v.length() > 0.75 && v.distance(new Vector3(1, 0, 0)) > 0.4);
        }
        Vertex v = seam.getVertex(0);
        Vector3 before = new Vector3(v);
        body.fillet(seam);
        assertTrue(v.distance(before) > 1e-3);
        assertClosedSphere(body.skin_mesh);
    }
}
