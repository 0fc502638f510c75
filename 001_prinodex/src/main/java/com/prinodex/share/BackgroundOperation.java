/*
 * Abstract modal dialog that runs a subclass's performBackgroundOperation on a low-priority thread
 * under a wait cursor and reports a Result. run starts the thread and then blocks in
 * setVisible(true). The thread sets result, and done hides the dialog on the Swing event thread,
 * which lets run return. cancel interrupts the thread, and an InterruptedException marks the run
 * CANCELED. The static helpers build a BackgroundProcessOperation and turn its Result into a
 * boolean through runNormally.
 */
package com.prinodex.share;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * @see BackgroundProcessOperation
 */
public abstract class BackgroundOperation extends JDialog {

	public enum Result {
		FAILED,
		CANCELED,
		COMPLETED
	}

	public enum FinishBehavior {
		CloseAutomatically,
		CloseUnlessError,
		StayOpen
	}

	/**
	 * Starts as FAILED, so a subclass that never assigns result is reported as a failure.
	 */
	protected Result result = Result.FAILED;
	/**
	 * Returned by getExitValue and stays at -1 unless a subclass assigns it.
	 */
	protected int exitValue = -1;

	protected String operation;
	protected String[] args = new String[] {};
	protected NMButton doneButton;
	protected TextArea output;
	protected JButton cancelButton;
	private Thread backgroundThread;
	protected FinishBehavior finishBehavior = FinishBehavior.CloseUnlessError;
	boolean repotExitValueOnFailure = true;

	/**
	 * Runs a background process (already existing program)
	 * 
	 * @param title
	 *            Displayed on the background task window
	 * @param command
	 *            Command to be executed
	 * @param args
	 *            Command arguments
	 * @return Success (true), failure (false)
	 */
	public static boolean runSynchronously(String title, String command, String... args) {
		// Keeps the default CloseUnlessError, so the dialog closes by itself on success or cancel
		// but stays open after a failure.
		BackgroundProcessOperation bo = new BackgroundProcessOperation(title, command, args);
		return bo.runNormally();
	}

	public static boolean runAndWait(String title, String command, String... args) {
		BackgroundProcessOperation bo = new BackgroundProcessOperation(title, command, args);
		// With StayOpen, the call returns only after the user presses the done button.
		bo.setFinishBehavior(FinishBehavior.StayOpen);
		return bo.runNormally();
	}

	public static boolean runAndWait(String title, String command) {
		BackgroundProcessOperation bo = new BackgroundProcessOperation(title, command);
		bo.setFinishBehavior(FinishBehavior.StayOpen);
		return bo.runNormally();
	}

	public static void main(String args[]) {
		BackgroundProcessOperation bo;
		bo = new BackgroundProcessOperation("Sleeping", "sleep 10");
		bo.setVisible(true);
	}

	public BackgroundOperation() {
	}

	public BackgroundOperation(Frame owner) {
		super(owner);
	}

	public BackgroundOperation(Dialog owner) {
		super(owner);
	}

	public BackgroundOperation(Window owner) {
		super(owner);
	}

	public BackgroundOperation(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public BackgroundOperation(Frame owner, String title) {
		super(owner, title);
	}

	public BackgroundOperation(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public BackgroundOperation(Dialog owner, String title) {
		super(owner, title);
	}

	public BackgroundOperation(Window owner, ModalityType modalityType) {
		super(owner, modalityType);
	}

	public BackgroundOperation(Window owner, String title) {
		super(owner, title);
	}

	public BackgroundOperation(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public BackgroundOperation(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public FinishBehavior getFinishBehavior() {
		return finishBehavior;
	}

	/**
	 * Specify the behavior of the completion dialog
	 * 
	 * @param behavior
	 *            CloseAutomatically, CloseUnlessError, StayOpen
	 */
	public void setFinishBehavior(FinishBehavior behavior) {
		finishBehavior = behavior;
		// StayOpen shows the done button because it is then the only way out. The closing
		// behaviours hide it.
		switch (behavior) {
		case StayOpen:
			doneButton.setVisible(true);
			break;
		case CloseUnlessError:
		case CloseAutomatically:
			doneButton.setVisible(false);
		default:
			break;
		}
	}

	public BackgroundOperation(Window owner, String title, Dialog.ModalityType modalityType) {
		super(owner, title, modalityType);
	}

	public Result run() {
		backgroundThread = new Thread() {
			@Override
			public void run() {
				Cursor lastCursor = null;
				try {
					lastCursor = getCursor();
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// With the debug flag set, the thread sleeps two seconds and reports COMPLETED
					// without calling performBackgroundOperation.
					if (BackgroundOperation.DEBUG_BACKGROUND_OPERATION) {
						sleep(2000);
						result = Result.COMPLETED;
					} else {
						performBackgroundOperation();
					}
					// lastCursor is cleared after being restored so that the finally block does
					// not restore it a second time.
					setCursor(lastCursor);
					lastCursor = null;
					// The work has ended, so done becomes usable and cancel is switched off.
					doneButton.setEnabled(true);
					cancelButton.setEnabled(false);
					// StayOpen never closes by itself. CloseUnlessError closes on COMPLETED or
					// CANCELED but stays open on FAILED. CloseAutomatically closes on every
					// result.
					if (finishBehavior != FinishBehavior.StayOpen) {
						if (result == Result.COMPLETED || result == Result.CANCELED) {
							done();
						} else if (finishBehavior == FinishBehavior.CloseAutomatically) {
							done();
						}
					}
				} catch (IOException e) {
					// An I/O failure forces FAILED and closes the dialog whatever the
					// FinishBehavior.
					e.printStackTrace();
					result = Result.FAILED;
					done();
				} catch (InterruptedException e) {
					// Reached when cancel's interrupt surfaces as an InterruptedException; the
					// dialog closes whatever the FinishBehavior.
					result = Result.CANCELED;
					done();
				} finally {
					if (lastCursor != null) {
						// In case of exception or any other reason
						setCursor(lastCursor);
					}
				}

			}

		};

		backgroundThread.setPriority(Thread.MIN_PRIORITY);
		backgroundThread.start();
		setVisible(true); // This blocks on modal dialog
		// When the dialog is modal, this line runs only after the dialog has been hidden, so it
		// returns the value the background thread left.
		return result;
	}

	protected abstract void performBackgroundOperation() throws IOException, InterruptedException;

	private void done() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(false);
			}
		});
	}

	private void cancel() {
		if (null != backgroundThread) {
			// The interrupt only stops work that checks the interrupt flag or is blocked in an
			// interruptible call such as sleep.
			backgroundThread.interrupt();
		}
		// The button is relabelled and disabled so that a second cancel cannot be issued while the
		// thread winds down.
		cancelButton.setText("Canceling");
		cancelButton.setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == doneButton) {
			done();
		} else if (e.getSource() == cancelButton) {
			cancel();
		}

	}

	public BackgroundOperation(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public BackgroundOperation(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public boolean runNormally() {
		Result r = run();
		switch (r) {
		case COMPLETED:
			return true;
		case FAILED:
			return false;
		case CANCELED:
			// Only a cancel triggers a warning before returning false; FAILED returns false
			// silently.
			JOptionPane.showMessageDialog(this, "Command canceled", "Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		default: {
			JOptionPane.showMessageDialog(null, "Internal Error", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		}
	}

	public BackgroundOperation(Window owner, String title, ModalityType modalityType, GraphicsConfiguration gc) {
		super(owner, title, modalityType, gc);
	}

	private static boolean DEBUG_BACKGROUND_OPERATION = false;

	public int getExitValue() {
		return exitValue;
	}

}
