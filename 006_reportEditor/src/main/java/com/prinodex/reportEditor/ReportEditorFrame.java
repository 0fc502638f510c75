/*
 * A Swing window for browsing a directory of .mod files and editing one of them at a time. The
 * directory comes from the first command-line argument, a fixed default path or the File menu, and
 * its matching file names fill the list on the left. Selecting a name loads that file into the
 * ReportEditorPane on the right. One SaveAction listens to the loaded document, so edits enable
 * the Save button and a successful save disables it again. Before switching files or closing the
 * window, the user is offered a save, and a cancelled or failed save keeps the current file open.
 */
package com.prinodex.reportEditor;

import com.prinodex.share.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReportEditorFrame extends JFrame {

	private JMenuBar jJMenuBar = null;
	private JMenu fileMenu = null;
	private JMenuItem fileOpen = null;
	private JSplitPane jSplitPane = null;
	private JPanel jPanel = null;
	/**
	 * Backing model of the file list; getFileList creates it and setDirectory refills it.
	 */
	private DefaultListModel listModel = null;
	private ReportEditorPane reportEditorPane = null;
	/**
	 * The directory currently listed; each selected list entry is resolved against it, and the
	 * open dialog starts here.
	 */
	private File directory;
	private JScrollPane fileListScroller = null;
	private JList fileList = null;
	private JScrollPane editorScroller;
	private JButton saveButton;
	/**
	 * One instance serves as the Save button's action and as the document listener for every file
	 * that is opened.
	 */
	private SaveAction saveAction;
	private Action openDirAction;
	private JLabel directoryIndicator;
	private JEditorPane directionsField;
	
	public static void main(String[] args) {
		new ReportEditorFrame(args).setVisible(true);
	}
	
	/**
	 * The actions are built before initialize because the menu item and Save button are made from
	 * them. setDirectory runs after initialize because it fills listModel and directoryIndicator,
	 * which initialize creates. Only the first argument is used.
	 */
	public ReportEditorFrame(String[] args) {
		super();
		this.setFont(Settings.instance().getChineseFont(12));
		this.saveAction = new SaveAction();
		this.openDirAction = new OpenDirAction();
		this.initialize();
		if (null != args && args.length > 0) {
			this.setDirectory(new File(args[0]));
		} else {
			this.setDirectory(new File("c:/nm/bin/mod"));
		}
		this.setTitle("Holter Report File Editor");
		this.setupWindowClosing();
	}
	
	class OpenDirAction extends AbstractAction {
		public OpenDirAction() {
			super("Open Report Directory");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser openDialog = new JFileChooser();
			openDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			openDialog.setCurrentDirectory(ReportEditorFrame.this.directory);
			// Zero is JFileChooser.APPROVE_OPTION; cancelling the dialog leaves the current
			// directory and list unchanged.
			if (0 == openDialog.showOpenDialog(ReportEditorFrame.this)) {
				ReportEditorFrame.this.setDirectory(openDialog.getSelectedFile());
			} 
		}
		
	}

	/**
	 * Starts disabled. Any insert, remove or attribute change in a listened document enables it,
	 * and perform disables it only after ReportEditorPane.save returns without an IOException.
	 */
	class SaveAction extends AbstractAction implements DocumentListener {

		public SaveAction() {
			super("Save");
			this.setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			this.perform();
		}
		
		/**
		 * The save prompts for switching and closing also call this directly, then check
		 * isModified to tell whether the save took effect.
		 */
		public void perform() {
			try {
				ReportEditorFrame.this.reportEditorPane.save();
				this.setEnabled(false);
			} catch (IOException e1) {
				JOptionPane.showMessageDialog(ReportEditorFrame.this, "Error saving file: " + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			this.setEnabled(true);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			this.setEnabled(true);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			this.setEnabled(true);
		}
		
	}
	/**
	 * Replaces the list contents with the names in file that end in ".mod", matched
	 * case-sensitively. File.list returns null when the path is not a readable directory; the list
	 * is then left empty while the label still shows the path.
	 */
	private void setDirectory(File file) {
		this.directory = file;
		String[] files = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(".mod")) {
					return true;
				} else {
					return false;
				}
			}
		});
		this.listModel.clear();
		if (null != files) {
			for (String f: files) {
				this.listModel.addElement(f);
			}
		}
		this.directoryIndicator.setText(file.getPath());
	}
	 
	/**
	 * The content pane is built before the menu bar; each getter below creates its component on
	 * first call and returns the same one afterwards.
	 */
	private void initialize() {
		this.setSize(new Dimension(800, 600));
		this.setContentPane(this.getContentsPanel());
		this.setJMenuBar(this.getJJMenuBar());
	}
	private JMenuBar getJJMenuBar() {
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(this.getFileMenu());
		}
		return jJMenuBar;
	}
	private JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setText("File");
			fileMenu.add(this.getFileOpen());
		}
		return fileMenu;
	}
	private JMenuItem getFileOpen() {
		if (fileOpen == null) {
			fileOpen = new JMenuItem(this.openDirAction);
		}
		return fileOpen;
	}
	private JButton getSaveButton() {
		if (this.saveButton == null) {
			saveButton = new JButton("Save");
			saveButton.setAction(this.saveAction);
		}
		return saveButton;
	}
	
	/**
	 * On first call, builds the left side (directory label above the scrollable file list) and the
	 * right side (the editor in a white viewport above the Save button).
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

			JPanel listPanel = new JPanel();
			listPanel.setLayout(new BorderLayout());
			this.directoryIndicator = new JLabel("== Directory ==");
			directoryIndicator.setBorder(new EmptyBorder(2, 2, 2, 2));
			listPanel.add(directoryIndicator, BorderLayout.NORTH);
			listPanel.add(this.getFileListScroller(), BorderLayout.CENTER);
			jSplitPane.setLeftComponent(listPanel);
			
			this.editorScroller = new JScrollPane();
			this.editorScroller.setViewportView( this.getReportEditorPane());
			this.editorScroller.getViewport().setBackground(Color.white);
			
			JPanel rightPanel = new JPanel();
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(this.getSaveButton());
			rightPanel.setLayout(new BorderLayout());
			rightPanel.add(this.editorScroller, BorderLayout.CENTER);
			rightPanel.add(buttonPanel, BorderLayout.SOUTH);
			
			jSplitPane.setRightComponent(rightPanel);
		}
		return jSplitPane;
	}

	private JPanel getContentsPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			JSplitPane contentVsDirections = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			
			contentVsDirections.setBottomComponent(new JScrollPane(this.getDirections()));
			contentVsDirections.setTopComponent(this.getJSplitPane());
			// A weight of 1.0 gives all extra height to the top split, so resizing the window
			// leaves the directions pane's height unchanged; the one-touch arrows let it be
			// collapsed.
			contentVsDirections.setResizeWeight(1.0d);
			contentVsDirections.setOneTouchExpandable(true);
			
			jPanel.add(contentVsDirections);
		}
		return jPanel;
	}
	/**
	 * Unlike the other getters, this builds a new pane on each call; getContentsPanel calls it
	 * once. The read-only text is loaded from ModFileRules.txt, found beside this class. If
	 * loading throws an IOException, the stack trace is printed and an empty panel takes its
	 * place.
	 */
	private Component getDirections() {
		this.directionsField = new JEditorPane();
		this.directionsField.setBorder( new CompoundBorder(
				new EmptyBorder(3, 3, 3, 3),
				new TitledBorder("Holter Report file format")));
		this.directionsField.setEditable(false);
		try {
			this.directionsField.setPage(this.getClass().getResource("ModFileRules.txt"));
			return this.directionsField;
		} catch (IOException e) {
			e.printStackTrace();
			return new JPanel();
		}
	}

	private JEditorPane getReportEditorPane() {
		if (reportEditorPane == null) {
			reportEditorPane = new ReportEditorPane();
			reportEditorPane.setName("File Editor");
			EtchedBorder etched = new EtchedBorder();
			EmptyBorder margin = new EmptyBorder(5, 5, 5, 5);
			CompoundBorder border = new CompoundBorder(etched, margin);
			reportEditorPane.setBorder( border );
		}
		return reportEditorPane;
	}

	private JScrollPane getFileListScroller() {
		if (fileListScroller == null) {
			fileListScroller = new JScrollPane();
			fileListScroller.setViewportView( this.getFileList());
		}
		return fileListScroller;
	}

	private JList getFileList() {
		if (fileList == null) {
			this.listModel = new DefaultListModel<String>();
			fileList = new JList<String>(this.listModel);
			fileList.addListSelectionListener( new ListSelectionListener() {
				// Index of the last file opened without an exception; the list reverts to it when
				// a switch is refused. Starts at 0.
				int lastSelected;
				/**
				 * Set when an exception is thrown
				 */
				boolean ignoreNext = false;
				@Override
				public void valueChanged(ListSelectionEvent e) {		
					// Only the catch below sets this, so the selection event caused by reverting
					// to lastSelected is skipped instead of prompting and opening again.
					if (ignoreNext) {
						ignoreNext = false;
						return;
					}
					ignoreNext = false;
					// onOpen throws when the user cancels the save prompt or a save fails. For
					// example, with file 2 open and edited, clicking file 5 and then Cancel
					// reselects index 2 and the edited text stays in the editor.
					try {
						ReportEditorFrame.this.onOpen();
						lastSelected = fileList.getSelectedIndex();
					} catch (Exception ex) {
						ignoreNext = true;
						fileList.setSelectedIndex(lastSelected);
					}
				}
			});
		}
		return fileList;
	}

	/**
	 * The prompt runs first, so its exception stops the switch before anything is loaded. The save
	 * action is then attached to the document the pane holds after open, so later edits enable
	 * Save. An IOException from open is shown in a dialog rather than thrown, so the selection
	 * stays on the entry that failed.
	 */
	private void onOpen() {
		this.handleSavePrompt();	
		String name = (String)this.fileList.getSelectedValue();
		File file = new File(this.directory, name);
		try {
			this.reportEditorPane.open(file);
			this.reportEditorPane.getDocument().addDocumentListener(this.saveAction);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Error opening file " + file + ": " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This dialog offers Yes, No and Cancel. Yes, which equals OK_OPTION, saves and throws if the
	 * pane still reports changes. Cancel throws to abort the switch. No, or closing the dialog,
	 * falls to the default branch and the switch goes ahead without saving.
	 */
	private void handleSavePrompt() {
		if (this.reportEditorPane.isModified()){
			int result = JOptionPane.showConfirmDialog(this, "You have unsaved changes.  Save before changing?");
			switch (result) {
			case JOptionPane.OK_OPTION:
				this.saveAction.perform();
				if (this.reportEditorPane.isModified())
					throw new RuntimeException("Save failed");	// the edits stay open
				break;
			case JOptionPane.CANCEL_OPTION:
				throw new RuntimeException("Canel change");
			default:
				// Do nothing, just continue.
				break;
			}
		}
	}
	/**
	 * Closing goes through the listener so unsaved edits can be saved first. dispose then triggers
	 * windowClosed, which ends the process with System.exit(0).
	 */
	private void setupWindowClosing() {
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);	// the listener disposes
		this.addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent e) {
			}

			@Override
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}

			@Override
			public void windowClosing(WindowEvent e) {
				if (reportEditorPane.isModified()) {
					// Only Yes and No are offered here, and Yes equals OK_OPTION. Choosing No or
					// dismissing the dialog closes without saving.
					int result = JOptionPane.showConfirmDialog(
							ReportEditorFrame.this,
							"You have unsaved changes.  Save?", "Save Changes?",
							JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.OK_OPTION:
						saveAction.perform();
						if (reportEditorPane.isModified()) {
							return;	// the save failed: the window stays open with its edits
						}
						break;
					default:
						break;
					}
				}	
				ReportEditorFrame.this.dispose();
			}

			@Override
			public void windowDeactivated(WindowEvent e) {			
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowOpened(WindowEvent e) {		
			}
			
		});
	}
}
