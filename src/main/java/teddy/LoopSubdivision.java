package teddy;

/**
 * One 1-to-4 subdivision step, in place.
 */
public class LoopSubdivision {
    public static void subdivide(Polyhedron mesh) {
        throw new UnsupportedOperationException("not written yet");
    }
}
