/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; it keeps what it is given and draws nothing. */
package com.klg.jclass.chart3d;

public class JCData3dGridIndex extends JCData3dIndex {
	private final int _x, _y;

	public JCData3dGridIndex(int x, int y) { _x = x; _y = y; }

	public int getX() { return _x; }
	public int getY() { return _y; }
}
