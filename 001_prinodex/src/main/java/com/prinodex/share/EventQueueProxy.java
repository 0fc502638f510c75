package com.prinodex.share;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/*
 * The event queue NEMMainFrame pushes: an exception thrown while an event is
 * dispatched is shown in a NonfatalErrorDialog instead of being lost on the console.
 */
public class EventQueueProxy extends EventQueue {
	@Override
	protected void dispatchEvent(AWTEvent event) {
		// Catching Throwable, Errors included, keeps the exception from leaving dispatch. The
		// trace still goes to the console first.
		try {
			super.dispatchEvent(event);
		} catch (Throwable t) {
			t.printStackTrace();
			NonfatalErrorDialog.showDialog(null, t.toString(), t);
		}
	}
}
