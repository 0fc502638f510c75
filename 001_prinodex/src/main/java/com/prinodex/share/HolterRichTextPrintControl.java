/*
 * Makes printing of a rich text editor wait until its page has loaded and the paint has run on the
 * Swing event thread. setPage registers a "page" listener and then waits on the object's monitor
 * until setPageLoaded sets pageLoaded. A print call made off the event thread waits for that flag,
 * posts itself to the event thread, and waits until printed is set.
 */
package com.prinodex.share;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class HolterRichTextPrintControl extends HolterRichTextEditor {
	static NMLogger logger = new NMLogger(HolterRichTextPrintControl.class);
	
	boolean printed = false;
	boolean pageLoaded = false;

	@Override
	public synchronized void print(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		if (SwingUtilities.isEventDispatchThread()) {
			logger.debug("printing on swing thread");
			g2.scale(0.98, 0.98);
			super.print(g);
			setPrinted();
		} else {
			final Graphics _g = g;
			// Cleared before posting, so waitForPrinting waits for this request rather than an
			// earlier one.
			printed = false;
			try {
				// wait() releases the monitor, so setPageLoaded can run meanwhile.
				waitForLoaded(); // wait for the page to finish loading before we try to print it!
				
				logger.debug("Moving print request to swing thread");

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// On the event thread this re-enters print and takes the first branch,
						// where setPrinted notifies the waiting thread.
						HolterRichTextPrintControl.this.print(_g);
						printed = true;
					}
				});
				
				waitForPrinting();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The caller must hold the monitor for notifyAll; only the synchronized print calls this.
	 */
	private void setPrinted() {
		printed = true;
		logger.debug("printing complete");
		notifyAll();
	}
	synchronized void setPageLoaded() {
		pageLoaded = true;
		logger.debug("page loading complete");
		notifyAll();
	}

	private synchronized void waitForPrinting() throws InterruptedException {
		logger.debug("Waiting for printing to complete");
		while (!printed) {
			wait();
		}
		logger.debug("Received notification of printing complete");
	}
	
	private synchronized void waitForLoaded() throws InterruptedException {
		logger.debug("Waiting for page load");
		while (!pageLoaded) {
			wait();
		}
		logger.debug("Received notification of page load");
	}

	@Override
	public synchronized void setPage(URL page) throws IOException {
		// A listener is added on every call, so repeated calls accumulate listeners.
		addPropertyChangeListener("page", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				HolterRichTextPrintControl.this.setPageLoaded();
			}
		}
		);
		logger.debug("loading page " + page);
		// Starting true for the same URL lets the wait below return at once.
		pageLoaded = page.equals(getPage());	// the same page again is not loaded again
		super.setPage(page);
		try {
			waitForLoaded();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected InputStream getStream(URL page) throws IOException {
		InputStream is = super.getStream(page);
		
		return is;
	}
}
