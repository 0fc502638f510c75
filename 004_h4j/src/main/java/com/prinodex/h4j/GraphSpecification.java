/*
 * Colours and fonts a graph needs for plot, text, axes and background.
 */
package com.prinodex.h4j;

import java.awt.Color;
import java.awt.Font;

public interface GraphSpecification {
	public Color getPlotColor();
	public Color getTextColor();
	public Color getAxisColor();
	public Color getBackgroundColor();
	public Font getAxisFont();
	public Font getTextFont();
}
