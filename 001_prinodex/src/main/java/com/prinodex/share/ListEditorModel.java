/*
 * List model that keeps each value at most once by ignoring addElement for values already present.
 */
package com.prinodex.share;

import javax.swing.DefaultListModel;

class ListEditorModel extends DefaultListModel {
    
    public ListEditorModel()
    {
        super();
    }
    
    @Override
    public void addElement(Object obj) {
        if (contains(obj)) {
            return;
        }
        super.addElement(obj);
    }
}
