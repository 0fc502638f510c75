/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d.data;

public class JCEditable3dGridDataSource {
	public final String name;
	public final double[] x, y;
	/** z[x][y]; Double.MAX_VALUE is a hole. */
	public final double[][] z;

	public JCEditable3dGridDataSource(String name, double[] x, double[] y, double[][] z) {
		this.name = name; this.x = x; this.y = y; this.z = z;
	}
}
