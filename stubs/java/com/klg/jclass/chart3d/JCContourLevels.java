/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; it keeps what it is given and draws nothing. */
package com.klg.jclass.chart3d;

public class JCContourLevels {
	public final double[] levels;

	public JCContourLevels(double[] levels) { this.levels = levels; }

	/** Decimals of the level labels. */
	protected int getNFrac() { return 0; }
}
