package teddy;

/**
 * The loop on the surface just around a given path.
 */
public class SurroundingSurfacePath extends SurfacePath {
    public SurroundingSurfacePath(Polyhedron mesh, SurfacePath surfacePath) {
        super(mesh, surfacePath.camera);
        throw new UnsupportedOperationException("not written yet");
    }
}
