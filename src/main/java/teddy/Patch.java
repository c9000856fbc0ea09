package teddy;

/**
 * The quadratic patch of a triangle.
 */
public class Patch {
}
