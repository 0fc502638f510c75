/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; it keeps what it is given and draws nothing. */
package com.klg.jclass.chart3d;

public class MouseActionInitiator {
	public final int buttonMask, modifiers;

	public MouseActionInitiator(int buttonMask, int modifiers) { this.buttonMask = buttonMask; this.modifiers = modifiers; }
}
