/*
 * Base for Swing dialogs with ok, apply and cancel commands. Every constructor passes its
 * arguments to JDialog and then calls init, which sends both the window close button and the
 * Escape key to cancel. Buttons that use this dialog as their ActionListener reach action through
 * actionPerformed, which maps the command strings "ok", "can" and "app" to ok, cancel and apply.
 * Subclasses supply apply, and ok closes the dialog only when apply returns true.
 */
package com.prinodex.share;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * The dialog with ok|apply cancel option.
 *
 */
public abstract class NEMDialogBase extends javax.swing.JDialog implements ActionListener {
	/**
	 * Escape with no modifiers; init registers it with WHEN_IN_FOCUSED_WINDOW, so it fires
	 * whichever child of the dialog has focus.
	 */
	public static final KeyStroke _esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	public NEMDialogBase() {
		super();
		init();
	}
	public NEMDialogBase(Frame owner) {
		super(owner);
		init();
	}
	public NEMDialogBase(Dialog owner) {
		super(owner);
		init();
	}
	public NEMDialogBase(Window owner) {
		super(owner);
		init();
	}
	public NEMDialogBase(Frame owner, boolean modal) {
		super(owner, modal);
		init();
	}
	public NEMDialogBase(Frame owner, String title) {
		super(owner, title);
		init();
	}
	public NEMDialogBase(Dialog owner, boolean modal) {
		super(owner, modal);
		init();
	}
	public NEMDialogBase(Dialog owner, String title) {
		super(owner, title);
		init();
	}
	public NEMDialogBase(Window owner, ModalityType modalityType) {
		super(owner, modalityType);
		init();
	}
	public NEMDialogBase(Window owner, String title) {
		super(owner, title);
		init();
	}
	public NEMDialogBase(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		init();
	}
	public NEMDialogBase(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		init();
	}
	public NEMDialogBase(Window owner, String title, ModalityType modalityType) {
		super(owner, title, modalityType);
		init();
	}
	public NEMDialogBase(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		init();
	}
	public NEMDialogBase(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		init();
	}
	public NEMDialogBase(Window owner, String title, ModalityType modalityType, GraphicsConfiguration gc) {
		super(owner, title, modalityType, gc);
		init();
	}

    /**
     * Runs from each constructor, so an override in a subclass executes before that subclass's
     * field initializers.
     */
    public void init() {
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
			// register the escape key to close window
		ActionListener esc = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		getRootPane().registerKeyboardAction(esc,_esc,JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

	/**
	 * Hides the dialog and then releases its native resources; cancel and a successful ok both end
	 * here.
	 */
	public void shutdown() {
		setVisible(false);
		dispose();
	}
	/**
	 * Centering after packing uses the final size, so the dialog sits over its parent.
	 */
	public void pack() {
		super.pack();
		center();
	}
	
	/**
	 * Returns true for a recognized command and false otherwise; matching is exact, so "apply" is
	 * not matched, only "app" is.
	 */
	public boolean action(String cmd) {
		if (cmd.equals("ok")) {
			ok();
		} else if (cmd.equals("can")) {
			cancel();
		} else if (cmd.equals("app")) {
			apply();
		} else {
			return false;
		}
		return true;
	}

	protected abstract boolean apply();
	
	public void cancel() {
		shutdown();
	}
	/**
	 * When apply returns false the dialog stays open so the user can correct input, and false is
	 * passed back to the caller.
	 */
	protected boolean ok() {
		boolean Result;
		Result = apply();
		if (Result)
			shutdown();
		return Result;
	}
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Components without an action command give null, which is ignored rather than compared.
		if (cmd != null) {
			action(cmd);
		}
	}
	protected void center() {
		setLocationRelativeTo(getParent());
	}
}
