/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; it keeps what it is given and draws nothing. */
package com.klg.jclass.chart3d.j2d;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.JCChart3dArea;
import com.klg.jclass.chart3d.JCChart3dLegend;
import com.klg.jclass.chart3d.JCData3dIndex;
import com.klg.jclass.chart3d.MouseActionInitiator;
import java.awt.Point;
import javax.swing.JComponent;

public class JCChart3dJava2d extends JComponent {
	public static class ActionTable {
		public boolean defaultActions;
		public void addAllDefaultActions() { defaultActions = true; }
		public void removeMouseAction(MouseActionInitiator m) { }
	}

	private final JCChart3dArea _area = new JCChart3dArea();
	private final Chart3dDataView _view = new Chart3dDataView();
	private final JCChart3dLegend _legend = new JCChart3dLegend();
	private final ActionTable _actions = new ActionTable();
	public boolean batched, allowUserChanges;

	public JCChart3dArea getChart3dArea() { return _area; }
	public Chart3dDataView getDataView(int i) { return _view; }
	public JCChart3dLegend getLegend() { return _legend; }
	public ActionTable getActionTable() { return _actions; }
	public void setBatched(boolean b) { batched = b; if (!b) repaint(); }
	public void setAllowUserChanges(boolean b) { allowUserChanges = b; }
	public void update() { repaint(); }

	/** The data cell drawn at a screen location: none, as nothing is drawn. */
	public JCData3dIndex pick(Point p, Chart3dDataView view) { return null; }
}
