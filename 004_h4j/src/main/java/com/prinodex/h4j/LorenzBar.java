/*
 * A toolbar for the Lorenz plot. Its two combo boxes write the selected type and scale indices
 * into the shared specification and mark the pane old so that it redraws. A read-only field shows
 * the match count. setPane must run before any combo action, because type() and scale() both use
 * the pane. Events that Bar.event consumes are dropped before the source is checked.
 */
package com.prinodex.h4j;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class LorenzBar extends Br {
	// constants
	static final String F_Type = "Scatter.Type";
	static final String F_Scale = "Scatter.Scale";
	// members
	private LorenzPlot _pane;
	private final JComboBox _type;
	private final JComboBox _scale;
	private final JTextField _matches;
	LorenzPlotSpecification spec;

	void setPane(Object o) {
		_pane = (LorenzPlot) o;
	}

	JComboBox getType() { return _type; }

	void setMatches(int v) {
		_matches.setText(""+v);
	}

	LorenzBar(Mdi parent,LorenzPlotSpecification spec) {
		super(parent);
		this.spec =spec;
		add(_type = Bar.combo(F_Type, "Bar.Lor.Morph", spec.getTypeInt()));
		add(_scale = Bar.combo(F_Scale,  "Bar.Lor.Scale",spec.getScale()));
		add(_matches = Bar.readOnly("999999", "Bar.Lor.Matches"));
	}

	@Override
	void action(ActionEvent e, Object src) {
		if (Bar.event(e)) { return; }

		if (src == _type) {
			type();
		} else	if (src == _scale) {
			scale();
		}
	}

	void type() {
		spec.setType(_type.getSelectedIndex());
		_pane.setOld();
	}

	void scale() {
		spec.setScale(_scale.getSelectedIndex());
		_pane.setOld();
	}
	
	void update() {
	}

}
