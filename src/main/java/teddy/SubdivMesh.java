package teddy;

import java.util.Vector;

/**
 * A skeleton mesh and the skin mesh that edits change.
 */
public class SubdivMesh {
    public Polyhedron skin_mesh;
    public Polyhedron skeleton_mesh;

    public SubdivMesh(Polyhedron polyhedron) {
        skin_mesh = polyhedron;
        skeleton_mesh = polyhedron.copy();
    }
    public SubdivMesh copy() {
        throw new UnsupportedOperationException("not written yet");
    }
    public void drift(int n) {
        throw new UnsupportedOperationException("not written yet");
    }
    public void remesh() {
        throw new UnsupportedOperationException("not written yet");
    }
    public void refine(boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }
    public void taubin() {
        throw new UnsupportedOperationException("not written yet");
    }
    public void optimize_vertex() {
        throw new UnsupportedOperationException("not written yet");
    }
    public void set_skin_mesh_as_skeleton_mesh() {
        throw new UnsupportedOperationException("not written yet");
    }
    public void update_skeleton_mesh(boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }
    public SurfacePath extrude(SurfacePath path, Vector stroke, CameraInterface camera) {
        throw new UnsupportedOperationException("not written yet");
    }
    public SurfacePath merge(Polyhedron child, boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }
    public void pop(SurfacePath path) {
        throw new UnsupportedOperationException("not written yet");
    }
    public void crease(SurfacePath path) {
        throw new UnsupportedOperationException("not written yet");
    }
    public void smooth(SurfacePath path) {
        throw new UnsupportedOperationException("not written yet");
    }
    public void fillet(SurfacePath path) {
        throw new UnsupportedOperationException("not written yet");
    }
}
