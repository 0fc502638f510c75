package com.prinodex.test;

import com.prinodex.share.NonfatalErrorDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.Assert;
import org.junit.rules.ExternalResource;

/**
 * Keeps the modal dialogs of a Swing test from leaving it waiting for ever. While the test runs, a thread looks at the
 * showing modal dialogs every 100 ms and hands each one seen showing twice (its modal loop surely runs) to
 * {@link #answer}; the error dialog of an exception thrown on the event thread (NonfatalErrorDialog), and any modal
 * dialog still showing after {@link #Stuck} ms, is closed instead, and the test then fails with its title and text.
 */
public class DialogWatch extends ExternalResource {
	/**
	 * A modal dialog showing longer than this, 30 s, is closed and counted as unexpected.
	 */
	public static final long Stuck = 30000;
	private final List<String> _unexpected = new ArrayList<String>();
	private Thread _watch;

	@Override
	protected void before() throws Throwable {
		_watch = new Thread("DialogWatch") {
			public void run() {
				// Maps each dialog to the time it was first seen. The map is rebuilt every round,
				// so a dialog that closes and shows again counts as new.
				Map<Window, Long> seen = new HashMap<Window, Long>();
				while (!isInterrupted()) {
					Map<Window, Long> showing = new HashMap<Window, Long>();
					long now = System.currentTimeMillis();
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()) {
							Long since = seen.get(w);
							showing.put(w, since != null ? since : now);
							// A dialog seen for the first time is only recorded, so nothing is
							// answered or closed until at least one round later.
							if (since == null) continue;
							if (w instanceof NonfatalErrorDialog || now - since > Stuck) {
								// Locked because after() reads the list on the test thread.
								synchronized (_unexpected) { _unexpected.add(((Dialog) w).getTitle() + ": " + text(w)); }
								showing.remove(w);
								w.dispose();
							} else answer((Dialog) w);
						}
					seen = showing;
					// The interrupt may arrive during sleep, which clears the flag, so the loop
					// returns here instead of relying on its test.
					try { Thread.sleep(100); } catch (InterruptedException e) { return; }
				}
			}
		};
		// A daemon, so a watch still running never keeps the JVM alive.
		_watch.setDaemon(true);
		_watch.start();
	}

	/** A modal dialog seen showing, every 100 ms while it shows; the test's own are left to it here */
	protected void answer(Dialog d) {
	}

	@Override
	protected void after() {
		// Waits up to 20 × 100 ms, 2 s, so the watch can see an error dialog a second time and
		// record it.
		for (int i = 0; i < 20 && errorShowing(); i++)	// an error dialog that the watch has seen once only
			try { Thread.sleep(100); } catch (InterruptedException e) { break; }
		_watch.interrupt();
		synchronized (_unexpected) {
			// Compared as a string, so a failure lists each closed dialog's title and text.
			Assert.assertEquals("dialogs closed by the test's watch", "[]", _unexpected.toString());
		}
	}

	private static boolean errorShowing() {
		for (Window w : Window.getWindows())
			if (w instanceof NonfatalErrorDialog && w.isShowing()) return true;
		return false;
	}

	/** The button of the container with this text */
	public static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			// Depth first; the first button with this exact text wins.
			AbstractButton b = k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
				? (AbstractButton) k : k instanceof Container ? button((Container) k, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	/** The texts of the container's labels and read-only text fields */
	public static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component k : c.getComponents()) {
			if (k instanceof JLabel && ((JLabel) k).getText() != null) sb.append(((JLabel) k).getText()).append(' ');
			// Editable fields are left out, since they hold input rather than a message.
			if (k instanceof JTextComponent && !((JTextComponent) k).isEditable()) sb.append(((JTextComponent) k).getText()).append(' ');
			if (k instanceof Container) sb.append(text((Container) k));
		}
		return sb.toString();
	}
}
