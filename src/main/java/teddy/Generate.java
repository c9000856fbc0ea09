package teddy;

import java.util.Vector;

/**
 * Builds a round closed mesh from a closed outline.
 */
public class Generate {
    public static Polyhedron generate(Vector outline, double a, double thickness) {
        throw new UnsupportedOperationException("not written yet");
    }
    public static Polyhedron symmetric_generate(Vector outline, double a, double thickness) {
        throw new UnsupportedOperationException("not written yet");
    }
}
