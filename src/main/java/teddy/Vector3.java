package teddy;

/**
 * A 3-D point or direction of the geometry core.
 */
public class Vector3 {
    public double x, y, z;

    public Vector3() {
    }
    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public Vector3(Vector3 v) {
        this(v.x, v.y, v.z);
    }
    public void set(Vector3 v) {
        x = v.x; y = v.y; z = v.z;
    }
    public Vector3 add(Vector3 v) {
        return new Vector3(x+v.x, y+v.y, z+v.z);
    }
    public Vector3 sub(Vector3 v) {
        return new Vector3(x-v.x, y-v.y, z-v.z);
    }
    public Vector3 scale(double s) {
        return new Vector3(x*s, y*s, z*s);
    }
    public double dot(Vector3 v) {
        return x*v.x + y*v.y + z*v.z;
    }
    public Vector3 cross(Vector3 v) {
        return new Vector3(y*v.z-z*v.y, z*v.x-x*v.z, x*v.y-y*v.x);
    }
    public double length() {
        return Math.sqrt(dot(this));
    }
    public double distance(Vector3 v) {
        return sub(v).length();
    }
    /** Makes this a unit vector in place; a zero vector stays zero. */
    public Vector3 normalize() {
        double l = length();
        if (l > 0) { x /= l; y /= l; z /= l; }
        return this;
    }
    /** The point a + (b - a) t. */
    public static Vector3 interpolate(Vector3 a, Vector3 b, double t) {
        return new Vector3(a.x+(b.x-a.x)*t, a.y+(b.y-a.y)*t, a.z+(b.z-a.z)*t);
    }
}
