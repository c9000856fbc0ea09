package teddy;

import java.awt.Point;

/**
 * A stroke point or a projected vertex, in pixels.
 */
public class Vertex2D extends Vector2 {
    public Vertex2D(double x, double y) {
        super(x, y);
    }
    public Vertex2D(Point p) {
        super(p.x, p.y);
    }
}
