package teddy;

/**
 * Links between a refined mesh and the mesh it came from.
 */
public class Skin {
    public static void init_bodyPolygon_and_bodyVertex(Polyhedron refined, Polyhedron original) {
        throw new UnsupportedOperationException("not written yet");
    }
    public static void refine_mesh_connectivity(Polyhedron mesh) {
        throw new UnsupportedOperationException("not written yet");
    }
}
