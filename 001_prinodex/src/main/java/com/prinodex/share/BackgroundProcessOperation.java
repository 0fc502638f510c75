package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Background process design
 * <ul>
 * <li>An operation runs in the background thread</li>
 * <li>An already existing non-Java program is that operation</li>
 * <li>A modal dialog is brought up showing the progress and stdout and stderr
 * lines from the program</li>
 * <li>The dialog may have a Done and/or Cancel button</li>
 * <li>stdin to the background process is not useful although in theory could be
 * written to</li>
 * </ul>
 * 
 * @see BackgroundOperation
 */
public class BackgroundProcessOperation extends BackgroundOperation implements ActionListener {

	public BackgroundProcessOperation(String title, String operation) {
		setTitle(title);
		parseOperation(operation);
		setModal(true);
		JPanel internalPanel = new JPanel();
		internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.PAGE_AXIS));
		JLabel comp = new JLabel("running command " + operation, SwingConstants.CENTER);
		comp.setAlignmentX(Component.CENTER_ALIGNMENT);
		internalPanel.add(comp);
		output = new TextArea();
		output.setMaximumSize(new Dimension(400, 200));
		output.setEditable(false);
		internalPanel.add(output);
		JPanel buttonPanel = new JPanel();
		doneButton = new NMButton(Symbol.Text_Ok);
		internalPanel.add(buttonPanel);
		doneButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		buttonPanel.add(doneButton);
		doneButton.setEnabled(false);
		getRootPane().setDefaultButton(doneButton);
		setFinishBehavior(finishBehavior);
		assert operation != null;
		getContentPane().add(internalPanel);
		invalidate();
		pack();
		setLocationRelativeTo(this.getParent());

	}

	/**
	 * Parse out the operation. The operation name and each of the arguments are
	 * separated by white space.
	 * 
	 * @param operation
	 *            Command to be executed including arguments
	 */
	private void parseOperation(String operation) {
		String[] ops = operation.split("\\s+");
		this.operation = ops[0];
		if (ops.length > 1) {
			List<String> args = new ArrayList<String>();
			for (int i = 1; i < ops.length; i++) {
				args.add(ops[i]);
			}
			this.args = args.toArray(new String[args.size()]);
		}
	}

	/**
	 * @param title
	 *            Title of the dialog
	 * @param operation
	 *            Operation (no arguments)
	 * @param args
	 *            List of arguments
	 */
	public BackgroundProcessOperation(String title, String operation, String... args) {
		this(title, operation);
		this.args = args;
	}

	/**
	 * @param title
	 *            Title of the dialog
	 * @param operation
	 *            Operation (no arguments)
	 * @param arglist
	 *            List of arguments
	 */
	public BackgroundProcessOperation(String title, String operation, List<String> arglist) {
		this(title, operation);
		args = arglist.toArray(new String[arglist.size()]);
	}

	@Override
	protected void performBackgroundOperation() throws IOException, InterruptedException {
		Process p = null;
		try {
			List<String> pbSeed = new ArrayList<String>(args.length + 1);
			pbSeed.add(operation);
			for (String s : args) {
				pbSeed.add(s);
			}

			ProcessBuilder pb = new ProcessBuilder(pbSeed);
			p = pb.start();
			TextAreaStreamAppender out = new TextAreaStreamAppender(p.getInputStream(), output);
			TextAreaStreamAppender err = new TextAreaStreamAppender(p.getErrorStream(), output);
			exitValue = p.waitFor(); // Wait for it to finish
			if (Thread.interrupted()) {
				p.destroy();
				result = Result.CANCELED;
			} else {
				out.join();
				err.join();
				if (exitValue == 0) {
					result = Result.COMPLETED;
				} else {
					result = Result.FAILED;
					output.append("Program failed with return value: " + Integer.toString(exitValue, 10) + "\n");
					doneButton.setVisible(true);
					doneButton.setText(Symbol.Text_Ok);
					setTitle("Error: " + getTitle());
				}
			}
		} catch (InterruptedException e) {
			if (null != p) {
				p.destroy();
			}
			throw e;
		}
	}
}
