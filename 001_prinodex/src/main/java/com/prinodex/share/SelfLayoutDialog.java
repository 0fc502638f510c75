package com.prinodex.share;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** A dialog that lays out its own content pane from a UIDescription.
  */
public class SelfLayoutDialog extends MDialog {
	/** Create the Res and lay out the controls in pane.
	  */
	public void defaultPanel(UIDescription list, Key db) 
	{
		_pane = new JPanel(new BorderLayout());
		_res = new Res(this, list);
        if (db != null && db != _key) _key = db;
        if (_key != null) _res.keyRead( _key);
		_res.setFocusComponent(_pane);
		_res.center();
		getContentPane().add(_pane,BorderLayout.CENTER);
	}
}
