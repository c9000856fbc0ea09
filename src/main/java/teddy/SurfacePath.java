package teddy;

import java.awt.Point;
import java.util.Vector;

/**
 * A path on a mesh's surface under a screen stroke, and the picker that builds it.
 */
public class SurfacePath {
    public Polyhedron mesh;
    public CameraInterface camera;
    public Vector path;
    public boolean loop;

    public SurfacePath(Polyhedron mesh, CameraInterface camera) {
        this.mesh = mesh;
        this.camera = camera;
    }
    public static SurfacePath getSurfacePath(Polyhedron mesh, Vector stroke, CameraInterface camera, boolean loop) {
        throw new UnsupportedOperationException("not written yet");
    }
    public int size() {
        throw new UnsupportedOperationException("not written yet");
    }
    public Vertex getVertex(int i) {
        throw new UnsupportedOperationException("not written yet");
    }
    public Vector3 getNormal(int i) {
        throw new UnsupportedOperationException("not written yet");
    }
    public boolean inside(Point p, CameraInterface camera) {
        throw new UnsupportedOperationException("not written yet");
    }
    public Object[] pick(Point p) {
        throw new UnsupportedOperationException("not written yet");
    }
    public Object[] pick(Vertex2D v, Vertex2D prev_v, Polygon2 prev_polygon) {
        throw new UnsupportedOperationException("not written yet");
    }
    public Object[] pick_nearest_point_on_edge(Point p) {
        throw new UnsupportedOperationException("not written yet");
    }
    public Vertex pick_nearest_vertex(Point p) {
        throw new UnsupportedOperationException("not written yet");
    }
    public Vector pick_nearby_vertices(Point p) {
        throw new UnsupportedOperationException("not written yet");
    }
    public Vertex[] pick_quadratic_patch(Point p) {
        throw new UnsupportedOperationException("not written yet");
    }
}
