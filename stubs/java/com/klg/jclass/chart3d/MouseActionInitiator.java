/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

public class MouseActionInitiator {
	public final int buttonMask, modifiers;

	public MouseActionInitiator(int buttonMask, int modifiers) { this.buttonMask = buttonMask; this.modifiers = modifiers; }
}
