package app.shape;

/**
 * Base of the shape state classes. It holds no state of its own.
 */
public class BaseShape {
}
