/*
 * A Lorenz plot window that serves as its own specification. It builds the toolbar and the pane,
 * passing itself to both, and links the pane to the bar. Type, scale and the colours come from the
 * patient's h.Scatter section. Type and scale are clamped to the size of the matching symbol
 * lists. In black-and-white mode every colour is black.
 */
package com.prinodex.h4j;

import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

public class LorenzPlotWindow extends Mdi implements LorenzPlotSpecification {

	static LorenzPlotWindow t;
	static final String Prefix = "Bar.Lor.";

	static Color _text;
	static Color _axis;
	static Color _plot;
	int _type;
	int _scale;

	private LorenzBar _bar;
	private LorenzPlot _pane;

	LorenzBar bar() { return _bar; }
	LorenzPlot pane() { return _pane; }
	Br barx() { return _bar; }
	Graph panex() { return _pane; }

	public Color getAxisColor() {return H4JFrame.isBW() ? Color.black : _axis;}
	public Color getPlotColor() {return H4JFrame.isBW() ? Color.black : _plot;}
	public Color getTextColor() {return H4JFrame.isBW() ? Color.black : _text;}
	public int getScale() {return _scale;}
	public int getTypeInt() {return _type;}
	public void setScale(int v) {_scale = v;}
	public void setType(int v) {_type = v;}

	LorenzPlotWindow() {
		instanceInit();
		// The bar must exist before setPane runs and before any title query, since
		// getSelectedItemTitle reads the bar's type combo.
		_bar = new LorenzBar(this,this);
		_pane = new LorenzPlot(this,this);
		_bar.setPane(_pane);
		add(_bar,BorderLayout.NORTH);
		add(_pane,BorderLayout.CENTER);
		setReady();
	}

	private void instanceInit() {
		Sect s = Patient.patientSingleton.getSection("h.Scatter");
		_type = S.range(0,Symbol.ensureSymbol("Scatter.Type").getTextList().size()-1,s.intValue("type"));
		_scale = S.range(0,Symbol.ensureSymbol("Scatter.Scale").getTextList().size()-1,s.intValue("scale"));
		_text = s.color("colorText");
		_axis = s.color("colorAxis");
		_plot = s.color("colorPlot");
	}

	static void init() {
	}

	/**
	 * Indices 0 to 4 map to 5000 down to 1000 in steps of 1000; any other index gives 5000.
	 */
	public int getScale2ms() {
		int Result = 5000;
		switch (_scale) {
		case 0:	Result = 5000;	break;
		case 1:	Result = 4000;	break;
		case 2:	Result = 3000;	break;
		case 3:	Result = 2000;	break;
		case 4:	Result = 1000;	break;
		}
		return Result;
	}

	public String getSelectedItemTitle() {
		return (String) _bar.getType().getSelectedItem();
	}

	public void setMatches(int count) {
		_bar.setMatches(count);
	}




	public Color getBackgroundColor() {
		return  Patient.patientSingleton.cBack();
	}

	public Font getAxisFont() {
		return E.Font10;
	}

	public Font getTextFont() {
		return E.FontSideLg;

	}

	
}
