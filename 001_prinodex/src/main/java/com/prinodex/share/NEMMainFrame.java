/*
 * Application main frame whose class loading pushes an EventQueueProxy onto the system event
 * queue; its constructors only pass their arguments to JFrame.
 */
package com.prinodex.share;

import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class NEMMainFrame extends JFrame {
    static {
		// The static block runs once when the class loads, so the proxy is pushed once, before the
		// first frame is built, and EventQueue.push makes it the queue that later events are
		// posted to.
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue(); 
		queue.push(new EventQueueProxy());
	}

	public NEMMainFrame(String title) {
        super(title);
    }
    public NEMMainFrame() throws HeadlessException {
    }
	public NEMMainFrame(GraphicsConfiguration gc) {
        super(gc);
    }
	public NEMMainFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
    }
 }
