package com.prinodex.share;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/** Support type-ahead */
@SuppressWarnings("serial")
public class JComboTA extends JComboBox {
	/** Whether type-ahead matching ignores case */
	public static boolean _ignoreCase =  true;
	/** Caret position kept in an instance variable, since changing the
	 * selected item moves the caret.
	 */
	public int _cPos =  0;
	public JTextField	_tf = null;
	/** @param items arguments to be passed up to JComboBox constructor
	 */
	public JComboTA(Object[] items, int maxLen) {
		super(items);
		common(maxLen);
	}
	/** @param maxLen	length limit passed to the editor text field
	 */
	public JComboTA(int maxLen) {
		common(maxLen);
	}

	private void common(int maxLen)  {
	    if (Res._smComboEdit) {
	      setFont(Res._exampleTextField.getFont());
	      setPreferredSize(Res._exampleTextField.getPreferredSize());
	    }
		addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { 
			}
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				_cPos = -1;
			}
		});
		setEditor(new	BCBE(maxLen));
		setEditable(true); // call this *after* setting the editor.
	}
	@Override
	public void setSelectedIndex(int ind) {
		super.setSelectedIndex(ind);
		if (_tf == null) return;
		if (_cPos <	0) {
			_cPos =	0;
		} else {
			Object	o =	getItemAt(ind);
			if (o != null)	{
				_tf.setText(o.toString());
				_tf.setSelectionEnd(_tf.getText().length());
				_tf.moveCaretPosition(_cPos);
			}
		}
	}
	@Override
	public void setEditor(ComboBoxEditor anEditor) {
		super.setEditor(anEditor);
		if (anEditor.getEditorComponent() instanceof JTextField) {
			_tf = (JTextField)anEditor.getEditorComponent();
			_tf.addKeyListener(new	KeyA());
		}
	}
	public	class KeyA extends	KeyAdapter {
		@Override
		public void keyReleased(KeyEvent ev) {
			char	key	= ev.getKeyChar();
			if (!Character.isLetterOrDigit(key)
				&& !Character.isSpaceChar(key))	return;
			String	buf;
			String	text = _tf.getText();
			int cnt	= getItemCount();
			if (_ignoreCase) {
				text = text.toLowerCase(Locale.US);
			}
			// The caret position moves to zero as soon as
			// you change the selected item.
			// Remember it for the item selection logic to get at
		    _cPos = _tf.getCaretPosition();
			for (int i = 0; i < cnt; i++ ) {
				buf	= (String)getItemAt(i);
				if (_ignoreCase)	buf	= buf.toLowerCase(Locale.US);
				if (buf.startsWith(text)) {
					setSelectedIndex(i);
					return;
				}
			}
		}
	}
	class BCBE extends BasicComboBoxEditor	{
		public BCBE(int maxLen)	{
			editor = new MText("", maxLen);
			if (MText._selectAll) {
				editor.addFocusListener(new	FocusListener()	{
					@Override
					public void focusGained(FocusEvent e) {
						if (e != null && JComboTA.this._tf != null) {
							JComboTA.this._tf.selectAll();
						}
					}
    
					@Override
					public void focusLost(FocusEvent e) {
					}
				});
			}
		}
	}
}
