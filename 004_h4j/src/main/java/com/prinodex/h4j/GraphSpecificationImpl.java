/*
 * Mutable GraphSpecification that only stores values. Each field stays null until its setter is
 * called, and the matching getter returns it unchanged, so callers must handle null for anything
 * that was never set.
 */
package com.prinodex.h4j;

import java.awt.Color;
import java.awt.Font;

public class GraphSpecificationImpl implements GraphSpecification {
	
	Color axisColor;
	Color backgroundColor;
	Color plotColor;
	Color textColor;
	Font axisFont;
	Font textFont;

	public GraphSpecificationImpl() {
		
	}
	
	@Override
	public Font getTextFont() {
		return textFont;
	}
	/**
	 * @param textFont the textFont to set
	 */
	public void setTextFont(Font textFont) {
		this.textFont = textFont;
	}
	@Override
	public Color getAxisColor() {
		return axisColor;
	}
	public void setAxisColor(Color axisColor) {
		this.axisColor = axisColor;
	}
	@Override
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	@Override
	public Color getPlotColor() {
		return plotColor;
	}
	public void setPlotColor(Color plotColor) {
		this.plotColor = plotColor;
	}
	@Override
	public Color getTextColor() {
		return textColor;
	}
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
	@Override
	public Font getAxisFont() {
		return axisFont;
	}
	/**
	 * Despite its parameter name, this stores the axis font and leaves the text font unchanged.
	 */
	public void setAxisFont(Font textFont) {
		this.axisFont = textFont;
	}
}
