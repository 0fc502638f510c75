package com.prinodex.util.gui;

import javax.swing.AbstractAction;

/**
 * Action of a button, named by its text; the subclass does the work.
 */
public abstract class GUIAction extends AbstractAction {
	public GUIAction(String name) {
		super(name);
	}
}
