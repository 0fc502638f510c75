/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

public class JCData3dGridIndex extends JCData3dIndex {
	private final int _x, _y;

	public JCData3dGridIndex(int x, int y) { _x = x; _y = y; }

	public int getX() { return _x; }
	public int getY() { return _y; }
}
