package teddy;

/**
 * Links between a refined mesh and the mesh it came from.
 */
public class Skin {
    /** Points each vertex and triangle of refined (a copy of original) at its counterpart of the same index. */
    public static void init_bodyPolygon_and_bodyVertex(Polyhedron refined, Polyhedron original) {
        for (int i = 0; i < refined.n_vertices; i++) refined.vertices[i].body_vertex = original.vertices[i];
        for (int i = 0; i < refined.n_polygons; i++) refined.polygons[i].body_polygon = original.polygons[i];
    }
    /** Flips edges toward valence 6, as remesh does; sharp edges stay. */
    public static void refine_mesh_connectivity(Polyhedron mesh) {
        Remesh.flip(mesh);
    }
}
