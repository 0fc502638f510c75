/*
 * Modal About dialog, centred on its parent frame, that shows an image beside an HTML label
 * holding the title, the version and two fixed maker lines. When options are requested, it adds a
 * scrollable table listing each Feature except ALWAYS_ON as On or Off. It also adds a save button
 * that writes the same list to a file the user picks. The dialog itself listens to that save
 * button, while OK only disposes the dialog.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AboutDialog extends JDialog implements ActionListener {

	private boolean showOptions = false;
	String title;
	String version;
	private JButton saveButton;

	public AboutDialog(String title, String version) {
		this(title, version, false);
	}

	public AboutDialog(String title, String version, boolean showOptions) {
		super(S.getTopFrame());
		// Stored before the layout below is built, because the isShowOptions check further down
		// decides whether the options table and save button are added.
		setShowOptions(showOptions);
		this.title = title;
		this.version = version;
		setTitle(Symbol.Title_About.getText());
		ImageIcon nem = S.imageIcon(S.dirShareAll() + "QRS.gif", true);
		this.setModal(true);
		JPanel centerPanel = new JPanel();
		centerPanel.add(new JLabel(nem));
		JComponent text = getText();
		centerPanel.add(text);
		JPanel bottomPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		// Making OK the default button lets Enter close the dialog.
		this.getRootPane().setDefaultButton(okButton);

		this.setLayout(new BorderLayout());
		this.add(centerPanel, BorderLayout.NORTH);
		this.add(bottomPanel, BorderLayout.SOUTH);
		if (isShowOptions()) {
			JComponent optionsPanel = getOptionsPanel();
			optionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
			this.add(optionsPanel, BorderLayout.CENTER);
			saveButton = new JButton("Save Options List");
			saveButton.addActionListener(this);
			bottomPanel.add(saveButton);
		}
		bottomPanel.add(okButton);
		// pack must run before center so that setLocationRelativeTo works with the dialog's final
		// size.
		this.pack();
		center();
	}

	private JComponent getOptionsPanel() {
		JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<table>");
		sb.append("<tr><th>Feature</th><th>Value</th></tr>");
		for (Feature f : Feature.sortedFeatures()) {
			if (f == Feature.ALWAYS_ON) {
				continue;
			}
			sb.append("<tr><td>");
			sb.append(f.printableName());
			sb.append("</td><td>");
			sb.append(f.isActive() ? "On" : "Off");
			sb.append("</td></tr>");

		}
		sb.append("</table>");
		JLabel text = new JLabel(sb.toString());
		scrollPane.setViewportView(text);
		Dimension d = text.getPreferredSize();
		// Width is the table label's preferred width plus 10 percent and height is fixed at 200,
		// so a 300 pixel wide table gives a 330 by 200 viewport and longer lists scroll
		// vertically.
		d.setSize(d.getWidth() * 1.1, 200);
		scrollPane.setPreferredSize(d);
		return scrollPane;
	}

	private JComponent getText() {
		// The text is built with newlines and then re-joined with <br>, because an HTML JLabel
		// does not break lines on newline characters; each of the four lines ends in <br>.
		String string =
			title + "\n" + version + "\n" + "Acme Medical Co.\n" + "Manufactured by Sample Devices for Acme";
		String[] lines = string.split("\n");
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		for (String line : lines) {
			sb.append(line);
			sb.append("<br>");
		}
		String labelText = sb.toString();
		JLabel text = new JLabel(labelText);
		return text;
	}

	private void center() {
		setLocationRelativeTo(getParent());
	}

	public boolean isShowOptions() {
		return showOptions;
	}

	public void setShowOptions(boolean showOptions) {
		this.showOptions = showOptions;
	}

	public void actionPerformed(ActionEvent e) {
		// Only the save button is handled here, matched by identity; OK has its own anonymous
		// listener.
		if (e.getSource() == saveButton) {
			saveOptions();
		}
	}

	private void saveOptions() {
		JFileChooser fileDialog = new JFileChooser();
		int retVal = fileDialog.showSaveDialog(this);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			saveOptions(fileDialog.getSelectedFile());
		}
	}

	private void saveOptions(File selectedFile) {
		// Any answer other than Yes cancels the save, whether the user picks No, picks Cancel or
		// closes the prompt, because OK_OPTION and YES_OPTION share the same value.
		if (selectedFile.exists()) {
			int result = JOptionPane.showConfirmDialog(this, "Overwrite " + selectedFile + "?");
			if (result != JOptionPane.OK_OPTION) {
				return;
			}
		}
		try {
			PrintWriter bos = new PrintWriter(selectedFile);
			for (Feature f : Feature.sortedFeatures()) {
				if (f == Feature.ALWAYS_ON) {
					continue;
				}
				// Writes one NAME=On or NAME=Off line per feature using f.name(), not the
				// printableName shown in the on-screen table.
				bos.print(f.name());
				bos.print("=");
				bos.print(f.isActive() ? "On" : "Off");
				bos.println();
			}
			bos.close();
			JOptionPane.showMessageDialog(this, "Saved in " + selectedFile);
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, only a stack trace is printed and no message is shown
			// to the user.
			e.printStackTrace();
		}
	}

}
