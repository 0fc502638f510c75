package com.prinodex.jview;

import java.util.logging.Logger;

/**
 * Area in Float coords.
 */
public class FArea extends FPoint {
	static Logger logger = Logger.getLogger(FArea.class.getName());

		public float xEnd, yEnd;

		/**
		 * Constructor for FArea using start and end coordinates in float
		 * format.
		 * @param x The x coordinate of start
		 * @param y The y coordinate of start
		 * @param xEnd The x coordinate of end
		 * @param yEnd The y coordinate of end
		 */
		public FArea(float x, float y, float xEnd, float yEnd) {
	    super(x, y);
	    this.xEnd = xEnd;
	    this.yEnd = yEnd;
		}
	}
