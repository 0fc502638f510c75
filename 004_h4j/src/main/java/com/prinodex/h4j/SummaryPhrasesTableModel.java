/*
 * One-column editable Swing table model that shows a fixed number of phrase rows, seeded from a
 * StrList with "-" entries shown as blank. Edits land in a string array, and save() gathers the
 * non-blank rows, sorts them and compares them with the starting list, keeping the new list only
 * when it differs.
 */
package com.prinodex.h4j;

import com.prinodex.share.S;
import com.prinodex.share.StrList;

import java.util.Collections;

import javax.swing.table.AbstractTableModel;

//----------------------------------------------------------------------

class SummaryPhrasesTableModel extends AbstractTableModel {
	
	
	public int getColumnCount() { return 1; }

	public String getColumnName(int c) 	{ return _colName; }

	public Class getColumnClass(int c) { return _data[0].getClass(); }

	public int getRowCount() { return _nr; }

	public Object getValueAt(int r, int c) 	{ return _data[r]; }

	public boolean isCellEditable(int r, int c) { return true; }
		
	int _nr;
	
	String[] _data;
	
	String _colName;
	
	StrList _old;
	    
	StrList _new;
	
	SummaryPhrasesTableModel(String colName, StrList old, int nr) {
		_nr = nr;
		_data = new String[nr];
		_colName = colName;
		_old = (old == null) ? new StrList(1) : old;
		// Rows past the old list stay blank, and old entries past nr are not shown; for nr=5 and
		// three old phrases, rows 0-2 are filled and rows 3-4 are empty.
		int rc = Math.min(_nr, _old.size());
		for (int i = 0; i < rc; i++) {
			_data[i] = _old.get(i).toString().trim();
			if (_data[i].equals("-")) _data[i] = "";
			}
		for (int i = rc; i < _nr; i++) _data[i] = "";
		}
		
	public void setValueAt(Object v, int r, int c) {
		if (r < _data.length) {
			r = Math.max(r, 0);
			_data[r] = (String) v;
			fireTableCellUpdated(r, c);
			}
		}
		
	boolean _dirty;
		
	boolean save() {
		_new = new StrList();
		for (int i = 0; i < _nr; i++) if (!S.isBlank(_data[i])) _new.add(_data[i]);
		Collections.sort(_new);
		// Differing sizes mark the model dirty at once; otherwise entries are compared by text
		// until the first mismatch.
		if (!(_dirty = (_new.size() != _old.size()))) {
			for (int i = 0; i < _new.size() && !_dirty; i++) {
				_dirty = !_new.get(i).toString().equals(_old.get(i).toString());
				}
			}
		// An unchanged result clears _new, so _new is only set after save() returns true.
		if (!_dirty) _new = null;
		return _dirty;
		}
	}
