/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

import java.awt.Color;

public class JCPlotCube {
	public static class Floor {
		public boolean zoned, contoured;
		public void setZoned(boolean b) { zoned = b; }
		public void setContoured(boolean b) { contoured = b; }
	}

	private final Floor _floor = new Floor();
	public Color background, foreground;
	public double xScale, yScale, zScale;

	public void setBackground(Color c) { background = c; }
	public void setForeground(Color c) { foreground = c; }
	public void setXScale(double s) { xScale = s; }
	public void setYScale(double s) { yScale = s; }
	public void setZScale(double s) { zScale = s; }
	public Floor getFloor() { return _floor; }
}
