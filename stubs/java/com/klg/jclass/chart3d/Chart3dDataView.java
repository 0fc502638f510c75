/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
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

	/** The cells drawn last, far to near: Polygon, depth, and the grid points i, j, i + 1, j + 1 of its corners */
	public java.util.List<Object[]> cells = new java.util.ArrayList<Object[]>();

	/** The grid point (i, j) nearest to a screen location in the nearest cell drawn there, null if none */
	public int[] cellAt(int x, int y) {
		for (int k = cells.size() - 1; k >= 0; k--) {
			Object[] c = cells.get(k);
			java.awt.Polygon p = (java.awt.Polygon) c[0];
			if (!p.contains(x, y))
				continue;
			int best = 0;
			for (int n = 1; n < 4; n++)
				if (Math.hypot(p.xpoints[n] - x, p.ypoints[n] - y)
					< Math.hypot(p.xpoints[best] - x, p.ypoints[best] - y))
					best = n;
			return new int[] {(Integer) c[best == 1 || best == 2 ? 4 : 2], (Integer) c[best >= 2 ? 5 : 3]};
		}
		return null;
	}

	/** The data point of the grid drawn at a screen location, null if none */
	public Point3d map(int x, int y) {
		int[] ij = cellAt(x, y);
		return ij == null ? null : new Point3d(data.x[ij[0]], data.y[ij[1]], data.z[ij[0]][ij[1]]);
	}
}
