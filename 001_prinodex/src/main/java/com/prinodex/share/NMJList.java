/*
 * Typed JList that keeps its entries in a Model and throws NullPointerException on null entries
 * passed as a collection or array; getSelectedValue casts the selection to T.
 */
package com.prinodex.share;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A JList whose collection and array setters reject null entries.
 */
public class NMJList<T> extends JList {
    public NMJList() {
        super(new Model());
    }
    public NMJList(ListModel dataModel) {
        super(dataModel);
    }
    public NMJList(Object[] listData) {
        super(new Model(listData));        
    }
    public NMJList(Vector listData) {
        super(new Model(listData));
    }
    @SuppressWarnings("unchecked")
	public NMJList(Collection<T> listData) {
        super(new Model (listData));
        // Each element is checked, and a null one makes the constructor throw, so no list is
        // returned.
        for (Object o1: listData) {
            T f = (T) o1;
            if (f == null) {
                throw new NullPointerException();
            }
        }
    }
    @SuppressWarnings("unchecked")
    public T getSelectedValue() {
        return (T) super.getSelectedValue();
    }
    
    @SuppressWarnings("unchecked")
    public void setListData(Collection<T> listData) {
        // The model is cast to Model, so these setters need a list created by a constructor that
        // builds one; a list made from some other ListModel fails here with ClassCastException.
        Model<T> model = (Model<T>) getModel(); 
        // Old entries are removed first, so if a null turns up midway, the entries before it stay
        // in the model when the exception is thrown.
        model.removeAllElements();
        for (T f: listData) {
            if (f == null) {
                throw new NullPointerException();
            }
            model.addElement(f);
        }
    }
    @SuppressWarnings("unchecked")
    public void setListData(Object[] listData) {
        Model<T> model = (Model<T>) getModel(); 
        model.removeAllElements();
        for (Object o: listData) {
            // The unchecked cast is not checked at run time, so an array of another element type
            // is accepted; only null is rejected.
            T f = (T) o;
            if (f == null) {
                throw new NullPointerException();
            }
            model.addElement(f);
        }
    }
    
}
