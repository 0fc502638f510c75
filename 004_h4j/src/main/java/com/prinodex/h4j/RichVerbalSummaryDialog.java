/*
 * Shows a modal dialog for editing a patient's verbal summary and comment as rich text, with a
 * phrase list beside the tabs that inserts phrases into the selected editor. On construction it
 * regenerates the verbal HTML file when that file is empty, then loads each editor from its HTML
 * file, converting a plain-text file to HTML when the HTML one is missing or not newer. Redo
 * forces regeneration and a reload, and it is enabled only while the Comments tab is not selected.
 * OK writes both editors' HTML back to the patient's files and invalidates the patient's report.
 */
package com.prinodex.h4j;

import com.prinodex.share.CancelButton;
import com.prinodex.share.HolterRichTextEditControl;
import com.prinodex.share.NEMButton;
import com.prinodex.share.NEMDialogBase;
import com.prinodex.share.OKButton;
import com.prinodex.share.Report;
import com.prinodex.share.Reports;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RichVerbalSummaryDialog extends NEMDialogBase {
	private PhraseListControl phrases;
	private HolterRichTextEditControl summaryEditor;
	private HolterRichTextEditControl commentEditor;
	private JTabbedPane tabPane;
	private Patient patient;
	/**
	 * Scroll panes that wrap the two editors; the selected tab is compared against these by
	 * identity to pick the target editor for phrases and to set the Redo state.
	 */
	private Component commentTab;
	private Component summaryTab;
	private JButton _redoButton;
	
	/**
	 * Order matters: buildPanel creates the editors before execAndLoad and loadFiles use them, and
	 * the resize listener is attached before pack so an oversized packed size is clamped at once.
	 * Because the dialog is application modal, setVisible blocks until it closes.
	 */
	public RichVerbalSummaryDialog(Patient patientSingleton) {
		super(S.getTopFrame());
		this.patient = patientSingleton;
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		buildPanel();
		execAndLoad(false); 
		loadFiles();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final Rectangle dim = ge.getMaximumWindowBounds();
		addComponentListener(
				new ComponentAdapter() {
					public void componentResized(ComponentEvent e) {
						int w = getWidth(), h = getHeight();
						// Each side is clamped on its own, e.g. a 1400x1200 size on a 1280x1000
						// work area becomes 1280x1000, while sizes that fit are left alone.
						if (w > dim.width || h > dim.height) {
							setSize(Math.min(w, dim.width),Math.min(h, dim.height));
						}
					}
				}
		);
		this.pack();
		setReadOnlyStatus(patientSingleton);
		this.setVisible(true);
	}
	
	private void setReadOnlyStatus(Patient patientSingleton) {
		// A locked patient gets read-only editors and a hidden phrase list, so no phrases can be
		// inserted either.
		if (patient.isLock()) {
			summaryEditor.setEditable(false);
			commentEditor.setEditable(false);
			phrases.setVisible(false);
		}
	}

	void execAndLoad(boolean force) {
		File summaryFile = patient.getVerbalHTMLFile();
		// File.length is 0 for a missing file as well as an empty one, so either case triggers
		// generation. The editors are not touched here, so callers follow this with loadFiles.
		if (force || summaryFile.length() < 1) {
			PatientUIAdapter.generateVerbal(patient);
		}
	}
	
	@Override
	public boolean action(String cmd) {
		// Redo regenerates the verbal file and reloads both editors from disk; the command is
		// still passed to the base class afterwards.
		if (cmd.equals(Symbol.Verbal_Redo.toString())) {
			execAndLoad(true);
			loadFiles();
		}
		return super.action(cmd);
	}
	
	/**
	 * Puts the tabs above the buttons in a vertical box on the right of a split pane, with the
	 * phrase list on the left. A resize weight of 1.0 gives all extra space to the left component,
	 * and the phrase list's preferred width is a fifth of the box's, e.g. 800 pixels gives 160.
	 */
	private void buildPanel() {
		JSplitPane splitPane = new JSplitPane();
		JPanel panel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(panel,BoxLayout.PAGE_AXIS);
		panel.setLayout(boxLayout);
		JPanel buttonPanel = getButtonPanel();
		tabPane = new JTabbedPane();
		summaryEditor = getEditTab();
		commentEditor = getEditTab();
		phrases = new PhraseListControl();
		phrases.add(new PhraseAdditionListener() {
			@Override
			public void phraseAdded(String phrase) {
				addPhrase(phrase);
			}});
	    tabPane.addTab("Summary",  summaryTab = encapsulateEditor(summaryEditor));
	    tabPane.addTab("Comments", commentTab = encapsulateEditor(commentEditor));
	    panel.add(tabPane);
		panel.add(buttonPanel);
		splitPane.setRightComponent(panel);
		splitPane.setLeftComponent(phrases);
		splitPane.setResizeWeight(1.0);
		splitPane.setOneTouchExpandable(true);
		Dimension d = panel.getPreferredSize();
		phrases.setPreferredSize(new Dimension(d.width/5,0));
		this.add(splitPane);
		
		tabPane.addChangeListener(
				new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						updateForTabState();
					}});
		
	}
	private void updateForTabState() {
		if (tabPane.getSelectedComponent() == commentTab) {
			// Redo is disabled only while the Comments tab is shown and enabled for any other tab.
			_redoButton.setEnabled(false);
		} else {
			_redoButton.setEnabled(true);
		}
	}
	private Component encapsulateEditor(Component editor) {
		JScrollPane pane = new JScrollPane(editor);
		return pane;
	}
	protected void addPhrase(String phrase) {
		Component c = tabPane.getSelectedComponent();
		// The phrase is padded with a space on each side so it does not join neighbouring words; a
		// selection that matches neither tab inserts nothing.
		phrase = " "+phrase+" ";
		if (c == summaryTab) {
			summaryEditor.insertText(phrase);
			summaryEditor.requestFocusInWindow();
		} else if (c == commentTab) {
			commentEditor.insertText(phrase);
			commentEditor.requestFocusInWindow();
		}
	}
	private JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel();
		JButton ok = new OKButton(this);
		JButton cancel = new CancelButton(this);
		_redoButton = new NEMButton(Symbol.Verbal_Redo,this);
		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		buttonPanel.add(_redoButton);
		return buttonPanel;
	}
	/**
	 * Both editors get the same limit: the current summary's front page size in pixels, or 40 by
	 * 80 characters when no front page matches that summary name.
	 */
	private HolterRichTextEditControl getEditTab() {
		HolterRichTextEditControl editor = new HolterRichTextEditControl() {
			public void paint(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				super.paint(g2);
			}
			 
			public void paintAll(Graphics g) {
				super.paintAll(g);
			}
		};
		Reports reports = Rules.rulesInstance.getRulesFile();
		String selectedSummary = patient.getCurrentSummaryName();
		Report frontPage = reports.getFrontPage(selectedSummary);
		if (frontPage == null) {
			editor.setSizeInChars(40, 80);
		} else {
			float height = getHeight(frontPage);
			float width = getWidth(frontPage);
			editor.setSizeLimit(width, height);
		}
		return editor;
	}
	/**
	 * Uses the report's pixel width, falling back to 612 when the report is null or its width is
	 * zero or negative; getHeight does the same with 792.
	 */
	private int getWidth(Report frontPage) {
		if (frontPage != null) {
			int value = frontPage.getWidthInPixels();
			if (value > 0) {
				return value;
			}
		}
		return 612;
	}
	private int getHeight(Report frontPage) {
		if (frontPage != null) {
			int value = frontPage.getHeightInPixels();
			if (value > 0) {
				return value;
			}
		}
		return 792;
	}
	@Override
	protected boolean apply() {
		saveVerbal();
		saveComment();
		patient.invalidateReport();
		return true;
	}
	/**
	 * The plain verbal and comment files are passed in, and loadText finds their HTML siblings
	 * through makeHTMLFile.
	 */
	private void loadFiles() {
		File commentFile = patient.getCommentFile();
		File verbalFile = patient.getVerbalFile();
		loadText(verbalFile, summaryEditor);
		loadText(commentFile, commentEditor);
	}
	/**
	 * The HTML sibling wins when it exists and is newer than the plain file; it is loaded by file
	 * URL and the plain file is deleted. A missing plain file has lastModified 0, so an existing
	 * HTML file alone still loads. Otherwise an existing plain file is loaded as text, the
	 * editor's HTML is written to the sibling and the plain file is deleted, so the next load
	 * takes the HTML branch. With neither file the editor keeps its content.
	 */
	private void loadText(File file, HolterRichTextEditControl editor) {
		try {
			File htmlFile = makeHTMLFile(file);
			if (htmlFile.exists()
					&& htmlFile.lastModified() > file.lastModified()) { // there
																				// is
				// a file
				// of the
				// correct
				// type,
				// and
				// it's
				// newer
				editor.setPage(new URL("file", "localhost", htmlFile.getPath()));
				if (file.exists()) {
					file.delete();
				}
			} else if (file.exists()) {
				editor.loadPlainText(file);
				String htmlText = editor.getText();
				writeText(htmlFile, htmlText);
				file.delete();
			}
		} catch (MalformedURLException e) {
			S.err("Internal error", e);
		} catch (IOException e) {
			S.err("Internal error", e);
		}
	}

	private void saveComment() {
		String htmlText = commentEditor.getText();
		writeText(patient.getCommentHTMLFile(), htmlText);
	}
	
	private void saveVerbal() {
		String htmlText = summaryEditor.getText();
		writeText(patient.getVerbalHTMLFile(), htmlText);
	}
	
	/**
	 * Replaces everything after the last dot with html, e.g. /data/p1/verbal.txt becomes
	 * /data/p1/verbal.html in the same directory.
	 */
	public static File makeHTMLFile(File file) {
		return makeHTMLFile(file, "html");
	}

	public static File makeHTMLFile(File file, String ext) {
		String path = file.getPath();
		// The cut is made at the last dot anywhere in the path, so the file name is expected to
		// carry an extension.
		int dot = path.lastIndexOf(".");
		return new File(path.substring(0, dot) + "." + ext);
	}

	/**
	 * Overwrites the whole file using the platform default charset; an IOException is reported
	 * rather than thrown, so apply still goes on to the next file.
	 */
	private void writeText(File file, String htmlText) {
		try {
			FileWriter fw = new FileWriter(file);
			fw.write(htmlText);
			fw.close();
		} catch (IOException e) {
			S.err("Error writing file", e);
		}
	}
}
