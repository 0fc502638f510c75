/*
 * Panel that edits one key section as a list of text lines. Choosing an entry in the options combo
 * box appends it to the list, and the Del and Edit buttons act on the selected line. readFrom
 * appends the section's raw lines to the list, and saveTo writes the list back in order as the
 * section's raw lines; both use the section name with any leading '$' removed. setupOptions must
 * be called to fill the combo box, and the first selection event it causes is ignored.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list of text lines filled from an options dropdown and stored as the raw lines of a key section
 */
public class NMList extends JPanel implements NMDataControl {

    private JComboBox combo;
    private JList list;
    private String sectionName;
    /**
     * Stays set until the first SELECTED event, which comes from setupOptions adding the first
     * item to the empty combo box model; that event must not add a line.
     */
    boolean firstSelection = true;
    boolean editable=true;
    private JButton delButton;
    private JButton editButton;

    public NMList(String section) {
        sectionName = section;
        panels();
    }

    private void panels() {
        setLayout(new BorderLayout());

        combo = new JComboBox();
        list = new JList(new DefaultListModel());
        // Only SELECTED events count, since a change of choice also fires DESELECTED for the old
        // item. Picking the item that is already selected fires nothing, so the same option cannot
        // be appended twice in a row without choosing another one first.
        combo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    handleSelection();
                }
            }
        });
        add(combo, BorderLayout.NORTH);
        
        add(list, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        delButton = new JButton("Del");
        delButton.setMnemonic('d');
        editButton = new JButton("Edit");
        editButton.setMnemonic('e');
        
        delButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeSelected();
            }
        });
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editSelected();
            }
        });
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                handleButtonState();
            }
        });
        
        buttonPanel.add(delButton);
        add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(delButton);
        buttonPanel.add(editButton);
        
        // Runs once at build time, so both buttons start disabled while nothing is selected.
        handleButtonState();
    }

    protected void editSelected() {
        String value = (String) list.getSelectedValue();
        // A cancelled input dialog returns null and leaves the line unchanged, while an empty
        // answer replaces the line with an empty string.
        String result = JOptionPane.showInputDialog("Edit value", value);
        if (result == null) {
            return;
        }
        DefaultListModel model = (DefaultListModel) list.getModel();
        model.setElementAt(result, list.getSelectedIndex());
    }
    protected void removeSelected() {
        DefaultListModel model = (DefaultListModel) list.getModel();
        // The Del button is enabled only while a line is selected, so the index is not -1 here.
        model.remove(list.getSelectedIndex());
    }

    void handleSelection() {
        if (firstSelection) {
            firstSelection = false;
            return;
        }
        DefaultListModel model = (DefaultListModel) list.getModel();
        // The blank first option is appended like any other item if the user picks it after
        // choosing another.
        model.addElement(combo.getSelectedItem());
        
    }

    public void setupOptions(String[] list) {
        DefaultComboBoxModel model = ((DefaultComboBoxModel)combo.getModel());
        // A blank first entry keeps the combo box from showing a real option before the user picks
        // one; because it is the first item added, it also triggers the ignored selection.
        model.addElement("");
        for (String s: list) {
            model.addElement(s);
        }
    }
    
    /* (non-Javadoc)
     * @see com.prinodex.share.NMDataControl#readFrom(com.prinodex.share.Key)
     */
    public void readFrom(Key key) {
        Sect s = key.getSection(getSectionName());
        DefaultListModel model = (DefaultListModel) list.getModel();
        // Lines are appended to whatever the list already holds, so calling readFrom twice
        // duplicates them.
        for (String s1: s.getRawLinesCopy()) {
            model.addElement(s1);
        }
    }
    /* (non-Javadoc)
     * @see com.prinodex.share.NMDataControl#saveTo(com.prinodex.share.Key)
     */
    public void saveTo(Key key) {
        Sect s = key.getSection(getSectionName());
        StrList slist = new StrList();
        DefaultListModel model = (DefaultListModel) list.getModel();
        for (int i=0; i<model.getSize(); i++) {
            slist.add((String) model.getElementAt(i));
        }
        // The section's raw lines are replaced by the list contents in list order, and an empty
        // list writes an empty line list.
        s.setRawLines(slist);
    }

    /**
     * @return the sectionName, without a leading '$'
     */
    public String getSectionName() {
        // Only one leading '$' is removed, e.g. "$Paths" gives "Paths" and "$$x" gives "$x".
        if (sectionName.startsWith("$")) {
            return sectionName.substring(1);
        }
        return sectionName;
    }

    private void handleButtonState() {
        boolean isSelected = list.getSelectedIndex() != -1;
        editButton.setEnabled(isSelected);
        delButton.setEnabled(isSelected);
    }


}
