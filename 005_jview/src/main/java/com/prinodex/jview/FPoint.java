package com.prinodex.jview;

/**
 * Point in Float coords.
 */
public class FPoint {
	/**
	 * Public mutable fields: any holder of this point can change it.
	 */
	public float x, y;

	public FPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
