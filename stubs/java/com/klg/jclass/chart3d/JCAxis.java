/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class JCAxis {
	private final JCGridLines _gridLines = new JCGridLines();
	private final Map<Integer, JCValueLabel> _labels = new HashMap<Integer, JCValueLabel>();
	public int annoFontCubeSize, titleFontCubeSize, annotationMethod;
	public Font annoFont, titleFont;
	public String title;

	public JCGridLines getGridLines() { return _gridLines; }
	public void setAnnoFontCubeSize(int n) { annoFontCubeSize = n; }
	public void setAnnoFont(Font f) { annoFont = f; }
	public void setTitleFontCubeSize(int n) { titleFontCubeSize = n; }
	public void setTitleFont(Font f) { titleFont = f; }
	public void setTitle(String s) { title = s; }
	public void setAnnotationMethod(int m) { annotationMethod = m; }
	public void setValueLabels(int i, JCValueLabel l) { _labels.put(i, l); }
	public JCValueLabel getValueLabels(int i) { return _labels.get(i); }
}
