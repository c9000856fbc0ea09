package teddy;

/**
 * The quadratic patch of a triangle: its corners and, for each edge j (corner j to corner j+1),
 * the middle control point of a quadratic Bezier curve tangent at both ends to the planes given
 * by the corner normals (a straight edge when the edge is sharp).
 */
public class Patch {
    public Vector3[] corners = new Vector3[3];
    public Vector3[] controls = new Vector3[3];

    /** The patch of a triangle, with the corner normals seen from that triangle across no sharp edge. */
    public Patch(Polygon2 polygon) {
        Vector3[] normals = new Vector3[3];
        for (int j = 0; j < 3; j++) {
            corners[j] = polygon.vertices[j];
            normals[j] = polygon.vertices[j].get_sharp_normal(polygon);
        }
        for (int j = 0; j < 3; j++) {
            Vector3 a = corners[j], b = corners[(j+1)%3];
            controls[j] = polygon.edges[j].sharp ? Vector3.interpolate(a, b, .5) : control_point(a, normals[j], b, normals[(j+1)%3]);
        }
    }
    /**
     * The control point: the mean of the midpoint m of a and b projected onto the plane through a
     * normal to na and onto the one through b normal to nb (exact for a circle's arc, and well
     * conditioned when the normals twist). Its distance from m is at most half the distance of a and b.
     */
    public static Vector3 control_point(Vector3 a, Vector3 na, Vector3 b, Vector3 nb) {
        Vector3 d = b.sub(a), m = Vector3.interpolate(a, b, .5);
        Vector3 offset = na.scale(-d.dot(na)/4).add(nb.scale(d.dot(nb)/4));
        double max = d.length()/2, l = offset.length();
        if (l > max) offset = offset.scale(max/l);
        return m.add(offset);
    }
    /** The point at barycentric coordinates (u, v, w) of corners 0, 1, 2. */
    public Vertex point(double u, double v, double w) {
        double[] b = { u, v, w };
        Vector3 p = new Vector3();
        for (int j = 0; j < 3; j++) {
            p = p.add(corners[j].scale(b[j]*b[j])).add(controls[j].scale(2*b[j]*b[(j+1)%3]));
        }
        return new Vertex(p);
    }
    /** The point of the patch halfway along edge j. */
    public Vertex edge_point(int j) {
        return new Vertex(corners[j].add(corners[(j+1)%3]).scale(.25).add(controls[j].scale(.5)));
    }
}
