package teddy;

/**
 * The view as the geometry core sees it, every position in the mesh's local coordinates.
 */
public interface CameraInterface {
    Vertex get_camera_position();
    /** The direction of the view ray through the screen point. */
    Vector3 get_camera_lay(Vertex2D v);
    Vertex2D local_coords_to_screen_coords(Vertex v);
    /** A point on the view ray through the screen point. */
    Vertex screen_coords_to_local_coords(Vertex2D v);
    boolean front_facing(Vertex base, Vector3 normal);
}
