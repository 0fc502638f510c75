/*
 * Builds a Swing panel with a title label, a single-selection list and Add, Delete, Replace and
 * Clear buttons that edit the list through a ListEditorModel, which drops duplicates. setVariable
 * seeds the list from the symbol named after the variable plus ".default". readFrom and saveTo
 * move the entries to and from a Key section named after the variable without its leading $.
 * Button clicks come back to actionPerformed, and each selection change re-runs configureButtons.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;
import com.prinodex.share.symbol.UnknownSymbolException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class ListEditor provides a generic view of a StrList with a
 * modifiable title.
 */
public class ListEditor extends JPanel implements ActionListener, NMDataControl {
	
	private JList               list;
	private JLabel              title;
	private JButton             bDelete;
    private String             variable;
	
	/**
	 * Each symbol becomes an NMButton, and actionPerformed matches its name as the action command.
	 */
	Symbol[] buttons = { Symbol.Set_List_Add,
                         Symbol.Set_List_Del,
                         Symbol.Set_List_Rep,
                         Symbol.Set_List_Clr
                         };
	
	public ListEditor() {
		ListEditorModel dataModel = new ListEditorModel();
		list = new JList(dataModel); 
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setLayout(new BorderLayout());

		// Title area
		title = new JLabel("");
		add(title, BorderLayout.NORTH);
		
		// list
		JScrollPane pane = new JScrollPane(list);
		add(pane, BorderLayout.CENTER);
		
		// buttons
		JPanel buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.SOUTH);
		for (Symbol s : buttons) {
			NMButton button = new NMButton(s);
			buttonPanel.add(button);
			button.addActionListener(this);
			if (s == Symbol.Set_List_Del) {
				// Kept so configureButtons can toggle Delete.
				bDelete = button;
			}
		}

        if( variable != null ) fillList(list, variable);
        
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
             
                configureButtons();
            }           
        });
        // The list starts with no selection, so Delete starts disabled.
        configureButtons();
	}

    void configureButtons() {
        
        // Delete is enabled only while a row is selected, so doDelete is not reached through that
        // button with index -1.
        if( list.getSelectedIndex() >= 0 ) {
            bDelete.setEnabled(true);
        }
        else {
            bDelete.setEnabled(false);
        }
        
    }
    
	@SuppressWarnings("unchecked")
    private void fillList(JList list, String varName) {
        
        String       defaultValuesSymbol = varName + ".default";
        ListEditorModel model = (ListEditorModel) list.getModel();

		// For example, "$h.colors" becomes "$h.colors.default" and then "colors.default".
		if( defaultValuesSymbol.startsWith( "$h." ) ) {
			defaultValuesSymbol = defaultValuesSymbol.substring(3);
		}

        // A missing defaults symbol is reported and leaves the list unchanged instead of failing
        // setVariable.
        try {
            Symbol defaults = Symbol.ensureSymbol(defaultValuesSymbol);
            for( String s : defaults.getTextList() ) {
                model.addElement(s);
            }
        }
        catch (UnknownSymbolException e) {
        	S.debug("Missing symbol");
            e.printStackTrace();
        }
    }	

	@Override
	public void actionPerformed(ActionEvent e) {
		if( e.getActionCommand() == Symbol.Set_List_Add.name() ) {
			doAdd();
		}
		else if( e.getActionCommand() == Symbol.Set_List_Del.name() ) {
			doDelete();
		}
		else if( e.getActionCommand() == Symbol.Set_List_Rep.name() ) {
			doReplace();
		}
		else if( e.getActionCommand() == Symbol.Set_List_Clr.name() ) {
			doClear();
		}
	}

	@SuppressWarnings("unchecked")
    private void doReplace() {
		String result = JOptionPane.showInputDialog("New Value");
		// A cancelled dialog returns null and changes nothing.
		if (result == null) {
			return;
		}
		ListEditorModel model = (ListEditorModel) list.getModel();
		int selectedIndex = list.getSelectedIndex();
		// nothing selected, nothing to replace
		if (selectedIndex < 0) {
			return;
		}
		// set bypasses the duplicate check in addElement, so a replacement may equal another
		// entry.
		model.set(selectedIndex, result);
	}

	@SuppressWarnings("unchecked")
	private void doAdd() {
		String result = JOptionPane.showInputDialog("New Value");
		if (result == null) {
			return;
		}
		ListEditorModel model = (ListEditorModel) list.getModel();
		// A value already in the list is silently ignored.
		model.addElement(result);
	}

	@SuppressWarnings("unchecked")
	private void doDelete() {
		ListEditorModel model = (ListEditorModel) list.getModel();
		// If nothing is selected the index is -1, which remove rejects.
		model.remove(list.getSelectedIndex());
	}

	@SuppressWarnings("unchecked")
	private void doClear() {
        ListEditorModel model = (ListEditorModel) list.getModel();
        model.removeAllElements();
    }
	
	public void setTitle(Symbol s) {
		title.setText(s.getText());
	}

    public void setVariable(String var) {
        this.variable = var;
        // Appends the defaults to the current entries, and the model skips values already present.
        if( variable != null ) fillList(list, variable);
    }

	@Override
	public void saveTo(Key key) {
		
		Sect s = key.getSection(getVariableName(), Key.SST.AddIfMissing);
		ListEditorModel model = (ListEditorModel) list.getModel();
		StrList         list  = new StrList();
		// Copies every entry in list order into a new StrList, casting each element to String.
		for( Object o : model.toArray() ) {
			String elt = (String) o;
			list.add(elt);
		}
		s.rep(list);
	}

	/** Strip leading $, if exists. */
	private String getVariableName() {
		// For example, "$colors" maps to "colors". The variable must be set first, because saveTo
		// and readFrom both call this.
		if (variable.startsWith("$")) {
			return variable.substring(1); 
		}
		return variable;
	}

	@Override
	public void readFrom(Key key) {
		
		// A missing section leaves the current entries untouched.
		Sect s = key.getSection(getVariableName(), Key.SST.AllowNullResult);
		if (null == s) {
			return;
		}
		String[]        elements = s.getLines();
		ListEditorModel model    = (ListEditorModel) list.getModel();
		// Clearing first makes the section's lines replace the list, and repeated lines are kept
		// once.
		model.clear();
		for( String el : elements) {
			model.addElement(el);
		}		
	}

}
