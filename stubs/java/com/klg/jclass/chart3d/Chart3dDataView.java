/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; it keeps what it is given and draws nothing. */
package com.klg.jclass.chart3d;

import com.klg.jclass.chart3d.data.JCEditable3dGridDataSource;
import javax.vecmath.Point3d;

public class Chart3dDataView {
	public static class Elevation {
		public boolean meshed, shaded, transparent;
		public void setMeshed(boolean b) { meshed = b; }
		public void setShaded(boolean b) { shaded = b; }
		public void setTransparent(boolean b) { transparent = b; }
	}

	public static class Contour {
		public boolean zoned, contoured;
		public JCContourLevels levels;
		public void setZoned(boolean b) { zoned = b; }
		public void setContoured(boolean b) { contoured = b; }
		public void setContourLevels(JCContourLevels l) { levels = l; }
	}

	private final Elevation _elevation = new Elevation();
	private final Contour _contour = new Contour();
	public int chartType;
	public JCEditable3dGridDataSource data;

	public void setChartType(int type) { chartType = type; }
	public Elevation getElevation() { return _elevation; }
	public Contour getContour() { return _contour; }
	public void setElevationDataSource(JCEditable3dGridDataSource d) { data = d; }

	/** The data point drawn at a screen location: none, as nothing is drawn. */
	public Point3d map(int x, int y) { return null; }
}
