/*
 * Message dialog for errors the application survives. A blue "more..." label in the button panel
 * opens a MoreInfoDialog with extra text and a stack trace. The trace comes from the given
 * Throwable or, when none is passed, from one created in the constructor, which records where the
 * dialog was built. Each static showDialog call builds and shows one dialog.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Dialog for nonfatal errors, with a "more..." link showing the stack trace.
 *
 */
public class NonfatalErrorDialog extends MessageDialog {

	
	public static void showDialog(JFrame topFrame, String message) {
		new NonfatalErrorDialog(message, null, null).setVisible(true);
	}

	public static void showDialog(JFrame topFrame, String message, Throwable e) {
		new NonfatalErrorDialog(message, e, null).setVisible(true);
	}
	public static void showDialog(String message) {
		new NonfatalErrorDialog(message, null, null).setVisible(true);
	}
	
	public static void showDialog(JFrame topFrame, String message, String more) {
		new NonfatalErrorDialog(message, null, more).setVisible(true);
	}

	private final Throwable locator;
	
	public NonfatalErrorDialog(String message, Throwable locator, final String moreInfo) {
		super("Fatal", message);
		// A Throwable made here captures the stack of the code that raised the dialog, so
		// "more..." always has a trace to show.
		if (locator == null ) {
			locator = new Throwable();
		}
		this.locator = locator;
		// A JLabel has no click action of its own, so the MouseListener added in addMouse opens
		// the details.
		JLabel more = new JLabel("more...");
		more.setForeground(Color.blue);
		addMouse(moreInfo, more);
		buttonPanel.add(more);
	}

	// Closing does not exit the application
	@Override
	public void dispose() {
		super.dispose();
	}
	
	class CloseAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			
		}
	}

	private void addMouse(final String moreInfo, JLabel more) {
		more.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				// Each click opens a new details dialog, and moreInfo is null when showDialog was
				// called without extra text.
				new MoreInfoDialog(moreInfo, locator).setVisible(true);
			}

			public void mouseEntered(MouseEvent e) {}

			public void mouseExited(MouseEvent e) {}

			public void mousePressed(MouseEvent e) {}

			public void mouseReleased(MouseEvent e) {}
			
		});
	}
	class MoreInfoDialog extends MessageDialog {
		MoreInfoDialog(String more, Throwable locator)  {
			super("More Info", more);
			 // The trace is printed into a string and shown read-only with the dialog's
			 // background, so it reads as text rather than as an input field.
			 StringWriter s = new StringWriter();
		     locator.printStackTrace(new PrintWriter(s));
		     JTextArea stack = new JTextArea();
		     stack.setEditable(false);
		     stack.setText( s.toString());
		     stack.setBackground(getBackground());
		     contentPanel.add(stack, BorderLayout.SOUTH);
		     updateLayout();
		}
	}
	
	 /** Main method for manual testing.
	 */
	public static void main(String[] args) {
		// Shows a plain option pane first, then a nonfatal dialog whose "more..." link shows "with
		// more info" and a trace taken from main.
		JOptionPane.showMessageDialog(null, "this is a test message");
		NonfatalErrorDialog.showDialog(null, "Some testing error", "with more info");
	}

}
