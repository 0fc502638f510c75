/*
 * Toolbar for the 12-lead trends window, with a time display, type and hours combo boxes, and an
 * exclude button with a status label. A combo change writes the choice into `TwelveLeadTrends`'
 * static state, then reinitializes, resizes and marks the pane old. `setPane` must be called
 * before any action reaches the pane. `update` refreshes the time, the button text and the label
 * from the current `Lead` record. `excl` toggles that record's skip flag and stores it.
 */
package com.prinodex.h4j;

import com.prinodex.share.S;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

//===============
//12-Lead Trends
//===============
public class TwelveLeadTrendsBar extends Br
{
	//==========
	// combobox
	//==========
	static final String F_Type = "12qt.Type";
	static final String F_Hours = "12qt.Hours";
	private TwelveLeadTrendsPanel _pane;
	void setPane (Object o) {_pane = (TwelveLeadTrendsPanel)o;}
	private final JComboBox _type;
	int getHours ()
	{
		// Parses the selected item's text as a number, whereas `setHours` stores the selection
		// index.
		return S.atoi((String)_hours.getSelectedItem());
	}
	private final JComboBox _hours;

	private final JButton _excl;
	private final JLabel _exclTxt;
	boolean isBM () {return TwelveLeadTrends.getType() == 0;}
	
	TwelveLeadTrendsBar (Mdi parent)
	{
		super(parent);
		addTime();

		// type, hours
		add(_type = Bar.combo(F_Type, "Bar.L2.Type", TwelveLeadTrends.getType()));
		add(_hours = Bar.combo(F_Hours, "Bar.L2.Hours", TwelveLeadTrends.getHours()));
		add(_excl = Bar.button ("Bar.L1.Excl.Excl"));
		// The label first gets 20 'M' characters and is then emptied, which reserves width for
		// later text.
		add(_exclTxt = new JLabel(S.strSet('M',20))); // margins
    	_exclTxt.setText(""); // reset margins
	} // TwelveLeadTrendsBar

	//==========
	// action
	//==========
	@Override void action(ActionEvent e, Object src)
	{
		// Events that `Bar.event` handles stop here and never reach the source checks below.
		if (Bar.event(e))
		{
		}
		else if (src == _type)
		{
			TwelveLeadTrends.setType(_type.getSelectedIndex());
			_pane.paintInit();
			_pane.paintResize();
			_pane.setOld();
		}
		else if (src == _hours)
		{
			TwelveLeadTrends.setHours(_hours.getSelectedIndex());
			_pane.paintInit();
			_pane.paintResize();
			_pane.setOld();
		}
		else if (src == _excl)
		{
			excl();
		}
	} // action

    //========
	// update
    //========
    void update()
    {
    	setTime();
        // A skipped record shows the include text and otherwise the exclude text; the label says
        // whether the skip was automatic or manual.
        _excl.setText(Lead.t._cur.isSkip() ? TwelveLeadStripsBar.ExclIncl : TwelveLeadStripsBar.ExclExcl);
        if (Lead.t._cur.isSkip())
        {
        	_exclTxt.setText(Lead.t._cur.isSkipAuto() ?
        			TwelveLeadStripsPanel.SkipAuto : TwelveLeadStripsPanel.SkipMan);
        }
        else
        {
        	_exclTxt.setText("");
        }
   } // update

    //=======
    // exclude date
    //=======
	void excl ()
	{
		Lead.LeadRecord r = Lead.t._cur;
		// Any nonzero skip value is cleared to 0, and an unskipped record becomes 2; the result is
		// written through `Lead` before the pane is marked old.
		r.setSkip(r.isSkip() ? 0 : 2); // manual
		Lead.t.writeSkip(r);
		_pane.setOld();
	} // excl
} // TwelveLeadTrendsBar
