package com.prinodex.h4j;

import com.prinodex.share.S;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assert;

/** What the review window tests do as the user: a command from the menu, a bar control, a mouse drag */
class Review {
	/** Runs the menu item of the command, as a click does, and waits for the window it opens to be ready */
	static Component open(H4JRule h4j, ECmd cmd) throws Exception {
		// Same frame size on each run, so layouts and drag coordinates repeat.
		h4j.frame.setBounds(0, 0, 1024, 768);
		command(h4j, cmd);
		settle();
		return Root.cur();
	}

	/** Waits until the events queued so far (a window's layout and painting) are done and the review window is ready: one
	    of many panes, as a window a control reloads, is made ready by H4J's timer (Tick) a tick or two later, and its
	    first painting then clears the panes' selection; until then its bar ignores the controls */
	static void settle() throws Exception {
		// Three rounds, each waiting up to 5 s, because readiness comes a tick or two after the
		// events settle.
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> { });
			for (int j = 0; j < 50 && Root.cur() instanceof Mdi && !((Mdi) Root.cur()).isReady(); j++)
				Thread.sleep(100);
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Runs r on the event thread, then the events it queued (a window's layout and painting) */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// Each empty invokeAndWait runs the events queued before it, including those queued by
		// earlier ones.
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> { });
	}

	/** Presses the button of the current window with this text, as the user does, and waits for what it starts */
	static void press(H4JRule h4j, String text) throws Exception {
		AbstractButton b = H4JRule.button(h4j.frame, text);
		Assert.assertNotNull(text, b);
		edt(b::doClick);
	}

	/** Runs the menu command, as the user does, and waits until its window takes input (the many-strip view gets ready on a timer) */
	static void command(H4JRule h4j, ECmd cmd) throws Exception {
		edt(() -> H4JRule.find(h4j.frame.getJMenuBar(), cmd.getName()).doClick());
		// Up to 5 s for a many-pane window to get ready.
		for (int i = 0; i < 50 && Root.cur() instanceof Mdi && !((Mdi) Root.cur()).isReady(); i++)
			Thread.sleep(100);
	}

	/** The value read on the event thread: a file's current record (Beat, Templ, Oxi...) is shared with its painting */
	static <T> T read(Callable<T> c) throws Exception {
		FutureTask<T> f = new FutureTask<T>(c);
		// The task runs on the event thread. get() rethrows the callable's exception wrapped in an
		// ExecutionException.
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	/** Clicks the bar button whose action command is the symbol */
	static void click(Container c, String action) throws Exception {
		AbstractButton b = control(c, AbstractButton.class, action);
		SwingUtilities.invokeAndWait(b::doClick);
		settle();
	}

	/** Chooses the item of the bar's combo box whose action command is the symbol */
	static void choose(Container c, String action, Object item) throws Exception {
		JComboBox<?> b = control(c, JComboBox.class, action);
		SwingUtilities.invokeAndWait(() -> b.setSelectedItem(item));
		settle();
	}

	/** The text of the bar's field that the symbol names (its tooltip is the symbol's help) */
	static String field(Container c, String symbol) {
		for (JTextField f : all(c, JTextField.class))
			if (S.help(symbol).equals(f.getToolTipText()))
				return f.getText();
		return null;
	}

	/** The control of this type with the action command, or null */
	static <T> T control(Container c, Class<T> type, String action) {
		for (T t : all(c, type))
			if (t instanceof AbstractButton && action.equals(((AbstractButton) t).getActionCommand())
				|| t instanceof JComboBox && action.equals(((JComboBox<?>) t).getActionCommand()))
				return t;
		return null;
	}

	/** The components of this type in the container, in order */
	static <T> List<T> all(Container c, Class<T> type) {
		List<T> Result = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			// Parent first, then its children, so the list keeps the order the components are laid
			// out in.
			if (type.isInstance(k)) Result.add(type.cast(k));
			if (k instanceof Container) Result.addAll(all((Container) k, type));
		}
		return Result;
	}

	/** A press of the left button at x1, a drag to x2 and the release (a click when x2 is x1), at height y of the
	    component */
	static void drag(Component c, int x1, int x2, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			// All events carry one timestamp. The press counts as click 1, and the drag counts 0.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x1, y, 1, false, MouseEvent.BUTTON1));
			if (x2 != x1)
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, x2, y, 0, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x2, y, 1, false, MouseEvent.BUTTON1));
			// A click only when press and release share the point, as with a real mouse.
			if (x2 == x1)
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, x2, y, 1, false, MouseEvent.BUTTON1));
		});
		settle();
	}
}
