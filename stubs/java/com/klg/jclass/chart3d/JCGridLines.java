/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

import java.awt.Color;

public class JCGridLines {
	public static class LineStyle {
		public Color color;
		public int width;
		public void setColor(Color c) { color = c; }
		public void setWidth(int w) { width = w; }
	}

	private final LineStyle _lineStyle = new LineStyle();
	public int planeMask;

	public void setPlaneMask(int m) { planeMask = m; }
	public LineStyle getLineStyle() { return _lineStyle; }
}
