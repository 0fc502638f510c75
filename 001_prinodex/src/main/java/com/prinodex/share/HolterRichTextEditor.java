/*
 * Extends a Swing text pane with an HTML editor kit whose documents load synchronously, fills it
 * from a bundled HTML resource, and passes the text through a Unicode unescape step whenever the
 * "page" property changes. Toolbar actions come from the editor-actions.properties resource: each
 * listed name maps to a symbol and a base StyledEditorKit action class, which HRTAction wraps and
 * delegates to. The font-size and color panels apply StyledEditorKit size and foreground actions
 * using the ESize and EColor values, each drawn by its own renderer. insert replaces any selection
 * with a phrase, parsing it as HTML into the body only at offset 0.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 Display an HTML document loaded from a resource, and allow the user to edit the content.
 */
@SuppressWarnings("serial")
public class HolterRichTextEditor extends JTextPane {
	static NMLogger logger = new NMLogger(HolterRichTextEditor.class);
	
	/**
	 * Colors offered by ColorControl; each constant's display text comes from the symbol named
	 * RichTextEditor.Color.<constant name>, e.g. Red looks up RichTextEditor.Color.Red, once when
	 * the enum is initialized.
	 */
	enum EColor {
		Black(Color.BLACK),
		Red(Color.RED),
		Green(new Color( 0x33cc33)),
		Blue(Color.BLUE),
		Orange(new Color( 0xff9933));
		
		private EColor(Color color) {
			this.color = color;
			this.sym = Symbol.getDefaultSymbols().findSymbol("RichTextEditor.Color."+this.name());
		}

		public Color getColor() {
			return color;
		}

		@Override
		public String toString() {
			return sym.getText();
		}

		private final Color color;
		private final Symbol sym;
	}

	/**
	 * Sizes offered by FontSizeControl and passed to FontSizeAction; display text comes from
	 * RichTextEditor.FontSize.<constant name>, e.g. Large gives size 14.
	 */
	public enum ESize {
		Small(8),
		Normal(10),
		Large(14)
		;

		private ESize(int size) {
			this.size = size;
			this.sym = Symbol.getDefaultSymbols().findSymbol("RichTextEditor.FontSize."+this.name());
		}

		public int getSize() {
			return size;
		}

		@Override
		public String toString() {
			return sym.getText();
		}

		private final int size;
		private Symbol sym;
	}

	public HolterRichTextEditor() {
		// Override the HTML Editor Kit so documents are loaded synchronously.
		HTMLEditorKit kit = new HTMLEditorKit() {
			public Document createDefaultDocument() {
				HTMLDocument doc = (HTMLDocument) super.createDefaultDocument();
				// A negative load priority makes HTMLDocument load on the calling thread, so
				// setPage returns with the content already in place.
				doc.setAsynchronousLoadPriority(-1);
				return doc;
			}
		};
		this.setEditorKit(kit);
		AbstractDocument doc = (AbstractDocument) this.getDocument();
		doc.setAsynchronousLoadPriority(-1);

		String text = this.getText();
		
		loadDefaultContent();

		text = this.getText();
		// loadDefaultContent has already run, so only pages set after construction go through
		// fixupUnicode.
		addPropertyChangeListener("page", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				fixupUnicode();
			}});
	}
	
	private  void loadDefaultContent() {
		// The resource is resolved next to this class; an IOException from setPage is printed and
		// the pane keeps its current document.
		URL url = getClass().getResource("HolterRichTextEditor-defaultContent.html");
		try {
			setPage(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	

	protected void fixupUnicode() {
		String s = getText();
		
	    // Drops the semicolon of a numeric entity directly followed by a dot, so "&#65;." becomes
	    // "&#65." before unescaping.
	    s = s.replaceAll("&#(\\d+);\\.","&#$1.");
	    s = UnicodeUtils.instance.unescape(s);
	    
		// setText replaces the whole document with the rewritten text.
		setText(s);
	}
	
	/**
	 * The whitespace-separated "actions" property gives the names in order; for each name N, the
	 * keys N.symbol, N.class and N.style configure one HRTAction. Any exception, including a
	 * missing resource or key, is logged and yields an empty array rather than a partial list.
	 */
	public HRTAction[] getStandardActions() {
		List<HRTAction> actions = new ArrayList<HRTAction>();

		Properties actionProperties = new Properties();
		try {
			actionProperties.load(this.getClass().getResourceAsStream("editor-actions.properties"));
			String actionList = actionProperties.getProperty("actions");
			String[] actionNames = actionList.split("\\s+");

			for ( String actionName : actionNames) {
				String symName = actionProperties.getProperty(actionName + ".symbol");
				Symbol sym = Symbol.getDefaultSymbols().findSymbol(symName);
				actions.add(new HRTAction(sym, actionName, actionProperties));
			}

			return actions.toArray(new HRTAction[actions.size()]);

		} catch (Exception e) {
			logger.warning("Cannot load actions", e);
			S.warn("Cannot load text actions");
			return  new HRTAction[0];
		}
	}

	static CSVReader getActionInfo(Class<? extends HolterRichTextEditor> class1) {
		try {
			// The resource is read beside the given class; an IOException is rethrown unchecked.
			return new CSVReader(class1.getResourceAsStream("editor-action-list.txt"), "action");
		} catch (IOException e) {
			throw new RuntimeException("Internal program error reading action list", e);
		}
	}

	/**
	 * Resolves name first as a nested class of StyledEditorKit (e.g. "BoldAction" becomes
	 * javax.swing.text.StyledEditorKit$BoldAction), then as a fully qualified class name,
	 * instantiating it through its no-arg constructor. If both fail, BoldAction and ItalicAction
	 * are built directly; any other name ends in a NullPointerException naming both classes tried.
	 */
	@SuppressWarnings("unchecked")
	StyledEditorKit.StyledTextAction getDefaultActionClass(String name) {
		// find based on default name.
		Class<StyledEditorKit.StyledTextAction> c = null;
		try {
			try {
				String longName =  StyledEditorKit.class.getName() + "$" + name;
				c = (Class<StyledEditorKit.StyledTextAction>) Class.forName(longName);
				return c.newInstance();
			} catch (ClassNotFoundException e2) {
				// Try based on 'name'
				try {
					c = (Class<StyledEditorKit.StyledTextAction>) Class.forName(name);
					return c.newInstance();
				} catch (ClassNotFoundException e3) {
					c = null;
				}
			}
		} catch (InstantiationException e2) {
			c = null;
		} catch (IllegalAccessException e2) {
			c = null;
		}

		// Fall back to constructing the bold and italic actions directly.

		if (name.equals("BoldAction")) {
			return new StyledEditorKit.BoldAction();
		} else if (name.equals("ItalicAction")){
			return new StyledEditorKit.ItalicAction();
		}

		if (null == c) {
			throw new NullPointerException("Couldn't locate " + 
					"javax.swing.text.StyledEditorKit." + name + " or " + 
					name );
		}

		try {
			return c.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error creating base action class", e);
		}
	}

	/**
	 * Takes its label and tooltip from the symbol, delegates execution to the base action resolved
	 * from N.class, and uses the optional N.style value as the button font style.
	 */
	class HRTAction extends StyledEditorKit.StyledTextAction {
		StyledEditorKit.StyledTextAction baseAction;
		Symbol sym; 
		int style;

		public HRTAction(Symbol sym, String sAction, Properties actionProperties) {
			super(sym.getText());
			this.sym = sym;

			String className = actionProperties.getProperty(sAction + ".class");
			baseAction = getDefaultActionClass(className);
			assert baseAction != null;

			String styleText = actionProperties.getProperty(sAction + ".style");
			if (null != styleText) {
				// The number is a Font style passed to deriveFont(int), e.g. 1 is Font.BOLD;
				// without the key, style stays 0 and buttons keep the plain font.
				int parsedStyle = Integer.parseInt(styleText);
				this.style = parsedStyle;
			}
		}

		@Override
		public Object getValue(String key) {
			// Keys are compared by identity, which matches when callers pass the Action constants;
			// name and tooltip are read from the symbol on every call.
			if (key == Action.SHORT_DESCRIPTION) 
				return sym.getHelpText(); 
			if (key == Action.NAME)
				return sym.getText();
			return super.getValue(key);
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			assert baseAction != null;
			baseAction.actionPerformed(e);
		}

		public JButton getButton() {
			JButton button = new JButton(this);
			if (this.style != 0) {
				// getFont here resolves to the enclosing editor's font, so the button shows the
				// editor font in the configured style.
				Font f = getFont();
				f = f.deriveFont(style);
				button.setFont(f);
			}
			return button;
		}
	}

	public JPanel getFontSizeControl() {
		return new FontSizeControl();
	}

	public JPanel getColorControl() {
		return new ColorControl();
	}
	
	class FontSizeControl extends JPanel implements ActionListener
	{
		private JComboBox _comboBox;
		public FontSizeControl() {
			_comboBox = new JComboBox();
			for (Object item : ESize.values()) {
				_comboBox.addItem(item);
			}
			this.add(_comboBox);
			// Normal is selected before the listener is added, so building the panel changes no
			// text.
			_comboBox.setSelectedItem(ESize.Normal);
			_comboBox.setRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					// A new label is built for each cell, sized from the value and ignoring the
					// selection and focus flags.
					return new FontSizeRenderer((ESize)value);
				}
			});
			_comboBox.addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ESize size = (ESize)_comboBox.getSelectedItem();
			// A fresh FontSizeAction is built per selection; its source is this panel, not an
			// editor, so the action targets the text component Swing reports as focused, e.g.
			// choosing Large sets size 14 on its selected text.
			javax.swing.Action fontAction = new StyledEditorKit.FontSizeAction("font-size-"+size,  size.getSize());
			ActionEvent event = new ActionEvent(this, 0, "font-size-"+size);
			fontAction.actionPerformed(event);
		}
	}

	class ColorControl extends JPanel implements ActionListener
	{
		private JComboBox _comboBox;
		public ColorControl() {
			_comboBox = new JComboBox();
			for (Object item : EColor.values()) {
				_comboBox.addItem(item);
			}
			this.add(_comboBox);
			_comboBox.setSelectedItem(EColor.Black);
			_comboBox.setRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					return new ColorRenderer((EColor)value);
				}
			});
			_comboBox.addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EColor color = (EColor)_comboBox.getSelectedItem();
			// Applies the chosen color as foreground the same way FontSizeControl applies sizes,
			// e.g. Orange uses its RGB color.
			javax.swing.Action fontAction = new StyledEditorKit.ForegroundAction("color-"+color,  color.getColor());
			ActionEvent event = new ActionEvent(this, 0, "color-"+color);
			fontAction.actionPerformed(event);
		}
	}
	class ColorRenderer extends DefaultListCellRenderer  {
		private EColor color;
		public ColorRenderer(EColor value) {
			this.color = value;
			this.setText(value.toString());
			// Each entry is drawn in the color it selects.
			this.setForeground(color.getColor());
		}
	}


	class FontSizeRenderer extends DefaultListCellRenderer  {
		private ESize size;
		public FontSizeRenderer(ESize value) {
			this.size = value;
			int fontSize = value.getSize();
			Font font = this.getFont();
			// Entries are drawn two points larger than the size they set, e.g. Small (8) shows at
			// 10.
			font = font.deriveFont((float)fontSize+2);
			this.setFont(font);
			this.setText(value.toString());
		}
	}


	/**
	 * Replaces the selection with phrase, or inserts at the caret when nothing is selected. At
	 * offset 0 the phrase is treated as HTML markup placed in the body; elsewhere it is inserted
	 * as plain text with no attributes. Errors are printed, and a selection already removed stays
	 * removed.
	 */
	public void insert(String phrase) {
		Document doc = getDocument();
		Caret c = getCaret();
		// default location to 0 if we can't find the cursor.
		int dot = 0;
		int mark = 0;
		if (c != null) {
			dot = c.getDot();
			mark = c.getMark();
		}

		// Example: dot 12 and mark 5 remove 7 characters from offset 5, then insert there.
		int offs = Math.min(dot, mark);
		int len = Math.abs(dot - mark);
		try {
			if (dot != mark) {
				doc.remove(offs, len);
			}
			
			if (offs == 0) {
				// At the start of the document, insert into the first
				// paragraph of the body, creating the body if needed.
				HTMLDocument hd = (HTMLDocument) doc;
				Element root = hd.getDefaultRootElement();
				Element body = findElement(root, "body");
				if (body == null) {
					hd.insertBeforeEnd(root, "<body><p></p></body");
					// The new body is taken as the root's second child.
					body = root.getElement(1);
				}
				Element firstDisplayable = body.getElement(0);
				getText();

				// A phrase at the start of the document is appended to the end of a leading p;
				// otherwise it is wrapped in a new p at the start of the body.
				if (firstDisplayable != null
						&& firstDisplayable.getName().equals("p")) {
					hd.insertBeforeEnd(firstDisplayable, phrase);
				} else {
					hd.insertAfterStart(body, "<p>" + phrase + "</p>");
				}
			} else {
				doc.insertString(offs, phrase, null);
			}
		} catch(BadLocationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches only the direct children of root, returning the first whose element name equals
	 * string, or null when none matches.
	 */
	private Element findElement(Element root, String string) {
		for (int i = 0; i < root.getElementCount(); i++) {
			Element e = root.getElement(i);
			if (e.getName().equals(string))
				return e;
		}
		return null;
	}
}
