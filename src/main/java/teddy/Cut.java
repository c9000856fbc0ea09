package teddy;

/**
 * Cuts a mesh along the surface that a screen stroke sweeps.
 */
public class Cut {
    public static SurfacePath cut(Polyhedron mesh, SurfacePath path, boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }
}
