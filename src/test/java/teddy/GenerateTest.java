package teddy;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class GenerateTest {
    /** A closed outline of n points on an ellipse with half axes rx, ry (clockwise when cw). */
    static Vector ellipse(int n, double rx, double ry, boolean cw) {
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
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
            assertTrue(e.p0.vertices[(j+1)%3] == e.v1 && e.p1.vertices[(k+2)%3] == e.v1);
        }
        assertEquals(2, m.n_vertices - m.n_edges + m.n_polygons);  // a sphere
        double volume = 0;
        for (int i = 0; i < m.n_polygons; i++) {
            Vertex[] v = m.polygons[i].vertices;
            volume += v[0].dot(v[1].cross(v[2]))/6;
        }
        assertTrue(volume > 0);
    }
    static double[] extent(Polyhedron m) {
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
        double depth = e[5]-e[4], width = e[1]-e[0];
        assertTrue(depth > 0.7*width && depth < 1.1*width);
        assertEquals(-e[4], e[5], 1e-9);
        // the triangle nearest the camera (smallest z) faces -z
        Polygon2 front = m.polygons[0];
        for (int i = 0; i < m.n_polygons; i++) if (m.polygons[i].get_center().z < front.get_center().z) front = m.polygons[i];
        assertTrue(front.normal.z < -0.9);
        assertTrue(m.n_vertices > 200 && m.n_vertices < 2000);
    }
    @Test public void plateIsFlat() {
        Polyhedron m = Generate.generate(ellipse(60, 1, 1, false), 0.85, 0.1);
        assertClosed(m);
        double[] e = extent(m);
        assertTrue(e[5]-e[4] < 0.2*(e[1]-e[0]));
    }
    @Test public void elongatedOutlineIsThinnerAcrossItsShortSide() {
        Polyhedron m = Generate.generate(ellipse(80, 2, 0.4, false), 0.85, 1.0);
        assertClosed(m);
        double[] e = extent(m);
        assertEquals(0.8*0.85, e[5]-e[4], 0.15);
    }
    @Test public void concaveOutlineStaysClosedThroughRefinement() {
        Vector v = new Vector();  // a C shape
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
        sharp.sharp = true;
        double[] before = extent(s.skin_mesh);
        s.refine(true);
        assertClosed(s.skin_mesh);
        Vector sharps = s.skin_mesh.getSharps();  // kept, split at most
        assertTrue(sharps.size() > 0);
        for (int i = 0; i < sharps.size(); i++)
            for (int k = 0; k < 2; k++) {
                Vertex p = s.skin_mesh.vertices[((int[])sharps.elementAt(i))[k]];
                assertEquals(sharp.length(), p.distance(sharp.v0) + p.distance(sharp.v1), 1e-9);
            }
        double[] after = extent(s.skin_mesh);
        for (int k = 0; k < 6; k++) assertEquals(before[k], after[k], 0.1);
        s.taubin();
        s.optimize_vertex();
        assertClosed(s.skin_mesh);
        Skin.refine_mesh_connectivity(s.skin_mesh);
        assertClosed(s.skin_mesh);
        int n = s.skin_mesh.n_vertices;
        for (int i = 0; i < 3; i++) s.remesh();
        assertClosed(s.skin_mesh);
        assertTrue(Math.abs(s.skin_mesh.n_vertices - n) < n/4);
    }
    @Test public void symmetricGenerateMirrorsTheRightHalf() {
        Vector v = ellipse(60, 1, 1, false);
        for (int i = 0; i < 15; i++) ((Vertex2D)v.elementAt(i)).x += 0.6*Math.sin(Math.PI*i/15);  // a bump on the right
        Polyhedron m = Generate.symmetric_generate(v, 0.85, 1.0);
        assertClosed(m);
        double[] e = extent(m);
        assertEquals(-e[0], e[1], 1e-9);
        assertTrue(e[1] > 1.3);
        double mx = 0;
        for (int i = 0; i < m.n_polygons; i++) mx += m.polygons[i].get_center().x*m.polygons[i].area();
        assertEquals(0, mx, 0.02);
    }
}
