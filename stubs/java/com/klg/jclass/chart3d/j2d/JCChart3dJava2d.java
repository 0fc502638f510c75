/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls. This
   component draws the elevation grid it is handed as a surface of cells seen from the view's rotations (z about
   the vertical, then x, then y, in degrees), each cell coloured by the contour zone of its mean, holes left out,
   with the axes' value labels and the legend of the zones; pick gives the grid point of the cell under a point,
   and, with the default actions on, ctrl-dragging turns the view. */
package com.klg.jclass.chart3d.j2d;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.JCAxis;
import com.klg.jclass.chart3d.JCChart3dArea;
import com.klg.jclass.chart3d.JCChart3dLegend;
import com.klg.jclass.chart3d.JCContourLevels;
import com.klg.jclass.chart3d.JCData3dGridIndex;
import com.klg.jclass.chart3d.JCData3dIndex;
import com.klg.jclass.chart3d.JCPlotCube;
import com.klg.jclass.chart3d.JCValueLabel;
import com.klg.jclass.chart3d.JCView3d;
import com.klg.jclass.chart3d.MouseActionInitiator;
import com.klg.jclass.chart3d.data.JCEditable3dGridDataSource;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public class JCChart3dJava2d extends JComponent {
	public class ActionTable {
		public boolean defaultActions;
		public void addAllDefaultActions() {
			if (!defaultActions)
				addMouseMotionListener(_turn);
			defaultActions = true;
		}
		/**
		 * Does nothing in this stub, so a default action stays bound, unlike JClass Chart3D, which
		 * removes the action bound to that initiator.
		 */
		public void removeMouseAction(MouseActionInitiator m) { }
	}

	private final JCChart3dArea _area = new JCChart3dArea();
	private final Chart3dDataView _view = new Chart3dDataView();
	private final JCChart3dLegend _legend = new JCChart3dLegend();
	private final ActionTable _actions = new ActionTable();
	public boolean batched, allowUserChanges;
	private Point _from;
	private final MouseAdapter _turn = new MouseAdapter() {
		@Override public void mouseMoved(MouseEvent e) { _from = e.getPoint(); }
		@Override public void mouseDragged(MouseEvent e) {
			if (_from != null && (e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
				JCView3d v = _area.getView3d();
				v.setZRotation((v.getZRotation() + e.getX() - _from.x + 360) % 360);
				v.setXRotation((v.getXRotation() + e.getY() - _from.y + 360) % 360);
				repaint();
			}
			_from = e.getPoint();
		}
	};

	public JCChart3dArea getChart3dArea() { return _area; }
	/**
	 * The index is ignored: every index gives the same single data view in this stub, unlike
	 * JClass Chart3D, which keeps a data view per index.
	 */
	public Chart3dDataView getDataView(int i) { return _view; }
	public JCChart3dLegend getLegend() { return _legend; }
	public ActionTable getActionTable() { return _actions; }
	/**
	 * Batching is only recorded here: repaints still happen while batched, unlike JClass Chart3D,
	 * which holds updates until batching is turned off.
	 */
	public void setBatched(boolean b) { batched = b; if (!b) repaint(); }
	public void setAllowUserChanges(boolean b) { allowUserChanges = b; }
	public void update() { repaint(); }

	/** The grid point of the cell drawn under p, null if none */
	public JCData3dIndex pick(Point p, Chart3dDataView view) {
		int[] ij = view.cellAt(p.x, p.y);
		return ij == null ? null : new JCData3dGridIndex(ij[0], ij[1]);
	}

	@Override protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		List<Object[]> cells = new ArrayList<Object[]>();
		_view.cells = cells;
		JCEditable3dGridDataSource d = _view.data;
		if (d == null || d.x.length < 1 || d.y.length < 1)
			return;
		JCContourLevels levels = _view.getContour().levels;
		double[] lv = levels == null ? new double[0] : levels.levels;
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (double[] col : d.z)
			for (double z : col)
				if (z != Double.MAX_VALUE) {
					lo = Math.min(lo, z);
					hi = Math.max(hi, z);
				}
		if (lo > hi)
			lo = hi = 0;
		if (lv.length > 1) {
			lo = Math.min(lo, lv[0]);
			hi = Math.max(hi, lv[lv.length - 1]);
		}
		int legendW = _legend.visible ? 90 : 0;
		Projection pr = new Projection(d, lo, hi, getWidth() - legendW, getHeight());
		// the floor, then the cells from the far ones to the near ones
		JCPlotCube cube = _area.getPlotCube();
		Polygon floor = pr.poly(new double[][] {{-1, -1, -1}, {1, -1, -1}, {1, 1, -1}, {-1, 1, -1}});
		g.setColor(cube.background == null ? Color.white : cube.background);
		g.fillPolygon(floor);
		g.setColor(_area.getAxis(1).getGridLines().getLineStyle().color == null ? Color.gray
			: _area.getAxis(1).getGridLines().getLineStyle().color);
		for (int i = 0; i < d.x.length; i++) {
			Polygon p = pr.poly(new double[][] {pr.at(i, 0, lo), pr.at(i, d.y.length - 1, lo)});
			g.drawLine(p.xpoints[0], p.ypoints[0], p.xpoints[1], p.ypoints[1]);
		}
		int nx = Math.max(1, d.x.length - 1), ny = Math.max(1, d.y.length - 1);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++) {
				int i1 = Math.min(i + 1, d.x.length - 1), j1 = Math.min(j + 1, d.y.length - 1);
				double[] z = {d.z[i][j], d.z[i1][j], d.z[i1][j1], d.z[i][j1]};
				boolean hole = false;
				double mean = 0;
				for (double v : z) {
					hole |= v == Double.MAX_VALUE;
					mean += v / 4;
				}
				if (hole)
					continue;
				Polygon p = pr.poly(new double[][] {pr.at(i, j, z[0]), pr.at(i1, j, z[1]), pr.at(i1, j1, z[2]),
					pr.at(i, j1, z[3])});
				cells.add(new Object[] {p, pr.depth(pr.at((i + i1) / 2.0, (j + j1) / 2.0, mean)), i, j, i1, j1,
					zone(lv, mean)});
			}
		cells.sort((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
		for (Object[] c : cells) {
			Polygon p = (Polygon) c[0];
			g.setColor(_view.getContour().zoned ? color((Integer) c[6], lv.length + 1) : Color.lightGray);
			g.fillPolygon(p);
			if (_view.getElevation().meshed) {
				g.setColor(getForeground() == null ? Color.black : getForeground().darker());
				g.drawPolygon(p);
			}
		}
		// the axes' value labels along the floor's front and left edges, the z axis' ends
		g.setColor(_area.foreground == null ? Color.black : _area.foreground);
		JCAxis xa = _area.getAxis(1), ya = _area.getAxis(2), za = _area.getAxis(3);
		if (xa.annoFont != null)
			g.setFont(xa.annoFont);
		for (int i = 0; i < d.x.length; i++)
			label(g, xa.getValueLabels(i), pr.poly(new double[][] {{pr.at(i, 0, lo)[0], -1.15, -1}}));
		for (int j = 0; j < d.y.length; j++)
			label(g, ya.getValueLabels(j), pr.poly(new double[][] {{-1.25, pr.at(0, j, lo)[1], -1}}));
		Polygon zAxis = pr.poly(new double[][] {pr.at(d.x.length - 1, d.y.length - 1, lo),
			pr.at(d.x.length - 1, d.y.length - 1, hi)});
		g.drawLine(zAxis.xpoints[0], zAxis.ypoints[0], zAxis.xpoints[1], zAxis.ypoints[1]);
		g.drawString(String.format("%.1f", lo), zAxis.xpoints[0] + 4, zAxis.ypoints[0]);
		g.drawString(String.format("%.1f", hi), zAxis.xpoints[1] + 4, zAxis.ypoints[1]);
		if (za.title != null)
			g.drawString(za.title, zAxis.xpoints[1] + 4, zAxis.ypoints[1] - g.getFontMetrics().getHeight());
		// the legend: a box a zone, from the highest down
		int h = g.getFontMetrics().getHeight() + 2;
		for (int k = 0; _legend.visible && k <= lv.length; k++) {
			int y = 10 + (lv.length - k) * h, x = getWidth() - legendW + 4;
			g.setColor(color(k, lv.length + 1));
			g.fillRect(x, y, 14, h - 2);
			g.setColor(getForeground() == null ? Color.black : getForeground());
			g.drawString(k == 0 ? "< " + levels.label(0) : k == lv.length ? "> " + levels.label(k - 1)
				: levels.label(k - 1) + " .. " + levels.label(k), x + 18, y + h - 4);
		}
	}

	private static void label(Graphics2D g, JCValueLabel l, Polygon at) {
		if (l != null && l.labelDrawn && l.text != null)
			g.drawString(l.text, at.xpoints[0] - g.getFontMetrics().stringWidth(l.text) / 2, at.ypoints[0]);
	}

	/** The contour zone of z: 0 below the first level, k between level k - 1 and k */
	private static int zone(double[] levels, double z) {
		int Result = 0;
		while (Result < levels.length && z >= levels[Result])
			Result++;
		return Result;
	}

	/** Zone k of n: from blue through green to red */
	private static Color color(int k, int n) {
		return Color.getHSBColor(0.66f * (1 - k / (float) Math.max(1, n - 1)), 0.8f, 0.95f);
	}

	/** Grid points to the cube (-1..1 on each axis, z from lo to hi) and the cube to the screen */
	private class Projection {
		final double[] _sx;
		final double _lo, _hi, _scale, _cx, _cy;
		final double[][] _rot;
		final int _nx, _ny;

		Projection(JCEditable3dGridDataSource d, double lo, double hi, int w, int h) {
			_nx = d.x.length;
			_ny = d.y.length;
			_lo = lo;
			_hi = hi == lo ? lo + 1 : hi;
			JCPlotCube cube = _area.getPlotCube();
			_sx = new double[] {cube.xScale > 0 ? cube.xScale / 100 : 1, cube.yScale > 0 ? cube.yScale / 100 : 1,
				cube.zScale > 0 ? cube.zScale / 100 : 0.5};
			JCView3d v = _area.getView3d();
			double a = Math.toRadians(v.getZRotation()), b = Math.toRadians(v.getXRotation()),
				c = Math.toRadians(v.getYRotation());
			double[][] rz = {{Math.cos(a), -Math.sin(a), 0}, {Math.sin(a), Math.cos(a), 0}, {0, 0, 1}};
			double[][] rx = {{1, 0, 0}, {0, Math.cos(b), -Math.sin(b)}, {0, Math.sin(b), Math.cos(b)}};
			double[][] ry = {{Math.cos(c), 0, Math.sin(c)}, {0, 1, 0}, {-Math.sin(c), 0, Math.cos(c)}};
			_rot = mul(ry, mul(rx, rz));
			_scale = Math.min(w, h) / 2.0 / Math.sqrt(_sx[0] * _sx[0] + _sx[1] * _sx[1] + _sx[2] * _sx[2]);
			_cx = w / 2.0;
			_cy = h / 2.0;
		}

		/** The cube point of grid point (i, j) at z */
		double[] at(double i, double j, double z) {
			return new double[] {_nx < 2 ? 0 : 2 * i / (_nx - 1) - 1, _ny < 2 ? 0 : 2 * j / (_ny - 1) - 1,
				2 * (Math.max(_lo, Math.min(_hi, z)) - _lo) / (_hi - _lo) - 1};
		}

		double[] turn(double[] p) {
			double[] q = {p[0] * _sx[0], p[1] * _sx[1], p[2] * _sx[2]}, Result = new double[3];
			for (int r = 0; r < 3; r++)
				Result[r] = _rot[r][0] * q[0] + _rot[r][1] * q[1] + _rot[r][2] * q[2];
			return Result;
		}

		double depth(double[] p) { return turn(p)[2]; }

		Polygon poly(double[][] ps) {
			Polygon Result = new Polygon();
			for (double[] p : ps) {
				double[] t = turn(p);
				Result.addPoint((int) Math.round(_cx + _scale * t[0]), (int) Math.round(_cy - _scale * t[1]));
			}
			return Result;
		}

	}

	private static double[][] mul(double[][] a, double[][] b) {
		double[][] Result = new double[3][3];
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				for (int k = 0; k < 3; k++)
					Result[r][c] += a[r][k] * b[k][c];
		return Result;
	}
}
