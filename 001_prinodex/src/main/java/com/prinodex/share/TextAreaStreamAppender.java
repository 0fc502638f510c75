/*
 * Copies each line from an input stream into an AWT TextArea on a daemon thread that the
 * constructor starts. Each line and its newline are queued with SwingUtilities.invokeLater, so the
 * text reaches the area on the event dispatch thread in the order it was read.
 */
package com.prinodex.share;

import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

class TextAreaStreamAppender extends Thread {
	private BufferedReader stream;
	private TextArea area;
	
	public TextAreaStreamAppender(InputStream is, TextArea area) {
		setDaemon(true);
		stream = new BufferedReader(new InputStreamReader(is));
		this.area = area;
		start();
	}
	
	public void run() {
		String s=null;
		try {
			do {
				s = stream.readLine();
				append(s);
			} while (s != null);
		} catch (IOException e) {			
		}
		append(s);
	}
	
	private void append(String s) {
		// A null line marks end of stream, and nothing is appended for it.
		if (s != null) {
			final String sf = s;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { area.append(sf); area.append("\n"); } 
			});
		}
	}

	public void close() {
		interrupt();
	}
}
