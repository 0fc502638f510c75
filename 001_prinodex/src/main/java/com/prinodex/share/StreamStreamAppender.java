/*
 * Copies each line read from an input stream to a print stream on a daemon thread. The constructor
 * starts the thread, and it ends at end of stream or on a read error.
 */
package com.prinodex.share;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

class StreamStreamAppender extends Thread {
	private BufferedReader stream;
	private PrintStream os;
	private InputStreamReader in;
	
	public StreamStreamAppender(InputStream is, PrintStream os) {
		setDaemon(true);
		in = new InputStreamReader(is);
		stream = new BufferedReader(in);
		this.os = os;
		start();
	}
	
	public void run() {
		String s=null;
		try {
			do {
				s = stream.readLine();
    			if (s != null) os.println(s);
			} while (s != null);
		} catch (IOException e) {
			
		}
	}
	
	public void close() {
		interrupt();
	}
}
