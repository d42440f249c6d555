/*
 * Adds public offset, pivot and scale coordinates to BaseShape and declares Cloneable.
 */
package app.bottombar;

import app.shape.BaseShape;

public class MotionState extends BaseShape implements Cloneable {
	public float offsetX, offsetY, pivotX, pivotY, scaleX, scaleY;
}
