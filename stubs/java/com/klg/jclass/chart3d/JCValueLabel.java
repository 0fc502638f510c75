/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

public class JCValueLabel {
	public final double value;
	public final String text;
	public boolean labelDrawn = true;

	public JCValueLabel(double value, String text) { this.value = value; this.text = text; }

	public void setLabelDrawn(boolean b) { labelDrawn = b; }
}
