/*
 * Binds a Swing combo box to fields of a Key. saveTo writes the selected index and/or the selected
 * item under the configured variable names, and readFrom restores the selection from those same
 * names. A name containing a dot goes through the Key's rep call with '.' as separator; any other
 * name is set on section zero. When both names are set, readFrom uses only the index name.
 */
package com.prinodex.share;

import javax.swing.JComboBox;

/**
 * A combo box with a 1-1 relationship to key value.  Keeps track of how 
 * key is computed from a particular combo box.  
 */
public class NMComboBox extends JComboBox implements NMDataControl {
    private static NMLogger logger = new NMLogger(NMComboBox.class);

    /**
     * Null disables index storage; valueVariable works the same way for the item text.
     */
    private String indexVariable;
    private String  valueVariable;
    public NMComboBox(String indexVariable) {
        super();
        this.indexVariable = indexVariable;
    }
    public NMComboBox(String indexVariable, Object[] items) {
        super(items);
        this.indexVariable = indexVariable;
    }
    public NMComboBox(String indexVariable, String valueVariable, Object[] items) {
        this(indexVariable, items);
        this.valueVariable = valueVariable;
    }

    public void saveTo(Key key) {
        if (indexVariable != null) {
            // getSelectedIndex gives -1 with no selection, so "-1" is stored then.
            String indexValue = getSelectedIndex() + "";
            setKey(key, indexVariable, indexValue);
        }
        if (valueVariable != null) {
            // Assumes items are Strings; with no selection, null is stored.
            String value = (String) getSelectedItem();
            setKey(key, valueVariable, value);
        }
    }
     private void setKey(Key key, String name, String value) {
        // dotted names go through rep, plain names go to section zero
        if (name.indexOf('.') > -1)  {
            key.rep(name, value, '.');
        } else {
            key.getSectionZero().setField(name, value);
        }
        
    }
    public void readFrom(Key key) {
        String value = null;
        if (null != indexVariable) {
            value = key.f(indexVariable, '.');
            // An empty value is skipped because parseInt would throw on it; other non-numeric text
            // still throws NumberFormatException.
            if ("".equals(value)) {
                logger.debug("indexVariable " + indexVariable + " is empty string.  Skipping");
            } else if (null != value) {
                // For example, "2" selects the third item; an index outside -1 to size-1 makes
                // setSelectedIndex throw IllegalArgumentException.
                int iValue = Integer.parseInt(value);
                setSelectedIndex(iValue);
            }
        } else if (valueVariable != null) {
            value = key.f(valueVariable, '.');
            if (null != value) {
                setSelectedItem(value);
            }
        } else {
            S.nonfatalError("Cannot read either index or value for control");
        }
    }
    /**
     * @return the indexVariable
     */
    public String getIndexVariable() {
        return indexVariable;
    }
    /**
     * @param indexVariable the indexVariable to set
     */
    public void setIndexVariable(String indexVariable) {
        this.indexVariable = indexVariable;
    }
    /**
     * @return the valueVariable
     */
    public String getValueVariable() {
        return valueVariable;
    }
    /**
     * @param valueVariable the valueVariable to set
     */
    public void setValueVariable(String valueVariable) {
        this.valueVariable = valueVariable;
    }
    
}
