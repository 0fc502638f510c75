/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

public class JCChart3dLegend {
	public boolean visible;
	public int orientation, anchor, distributionRange;

	public void setVisible(boolean b) { visible = b; }
	public void setOrientation(int o) { orientation = o; }
	public void setAnchor(int a) { anchor = a; }
	public void setDistributionRange(int r) { distributionRange = r; }
}
