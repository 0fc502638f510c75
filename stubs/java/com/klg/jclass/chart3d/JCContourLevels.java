/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

public class JCContourLevels {
	public final double[] levels;

	public JCContourLevels(double[] levels) { this.levels = levels; }

	/** Decimals of the level labels. */
	protected int getNFrac() { return 0; }

	/** Level i as the legend shows it */
	public String label(int i) { return String.format("%." + getNFrac() + "f", levels[i]); }
}
