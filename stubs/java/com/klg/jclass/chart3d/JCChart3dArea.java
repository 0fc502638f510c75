/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

import java.awt.Color;

public class JCChart3dArea {
	public static class Viewport {
		public int previewMethod;
		public void setPreviewMethod(int m) { previewMethod = m; }
	}

	private final JCPlotCube _plotCube = new JCPlotCube();
	private final JCAxis[] _axes = { new JCAxis(), new JCAxis(), new JCAxis() };
	private final JCView3d _view3d = new JCView3d();
	private final Viewport _viewport = new Viewport();
	public Color foreground;

	public JCPlotCube getPlotCube() { return _plotCube; }
	/** 1 x, 2 y, 3 z. */
	public JCAxis getAxis(int i) { return _axes[i - 1]; }
	public JCView3d getView3d() { return _view3d; }
	public Viewport getViewport() { return _viewport; }
	public void setForeground(Color c) { foreground = c; }
}
