/*
 * Default display settings for a graph: white axes, grid and text on black, magenta drag
 * highlight, an 18-point title font, and flags for axes, labels and selection.
 */
package com.prinodex.h4j;

import java.awt.Color;
import java.awt.Font;

public class GraphInfo {
	Color axisColor = Color.white;
	Color backgroundColor = Color.black;
	Font TitleFont = new Font("Dialog",Font.PLAIN,18);
	public Color dragColor = new Color(255, 0, 255);

	public Color gridColor = Color.white;
	
	public Color textColor = Color.white;

	boolean selectionEnabled = true;
	
	int graphWidth = Integer.MAX_VALUE;
	int axisEndLocation = -1;

	public boolean dispayAxes = true;
	public boolean dispayXLabels = true;
	public boolean dispayYLabels = true;
	public boolean enableSelection = true;
	public boolean showSelectionValues = true;
}
