/*
 * Hosts the 12-lead display: an L3B bar with its south strip on top, an L3P pane in the center and
 * a scroll bar over Lead.t records. init loads static settings once from the h.12st section:
 * colors, ST low and high, hours, gain, view choice, rotations, per-view xyz values and lead
 * order. The bar and pane read these through the static accessors. The scroll value maps directly
 * to a record number.
 */
package com.prinodex.h4j;

import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JPanel;

/**
 * This class displays 12-Lead ECG parts as layed out on the target display
 */
public class TwelveLeadGraph extends Mdi{
  static TwelveLeadGraph t;

  static final String Prefix = "Bar.L3.";
  static final int C_text = 0;
  static final int C_meshTop = 1;
  static final int C_meshBot = 2;
  static final int C_back = 3;
  static final int C_zzz = 4;

  static Color[] _color = new Color[4];
  
  static Color color (int v) {return H4JFrame.isBW()? Color.black: _color[v];}

  static int _lo;
  static int _hi;
  static int _hours;
  static int _gain;
  static int _view;
  static int[] _rot = new int[3];
  static boolean[] _rotB = new boolean[3];
  static int[] _l3i = new int[12];
  /**
   * One row of three values for each entry in the 12st.Vselect symbol list; _view selects a row.
   */
  static int[][] _xyz = new int [Symbol.ensureSymbol("12st.Vselect").getTextList().size()][3];

  static int getLo () {return _lo;}
  static void setLo (int v) {_lo = v;}

  static int getHi () {return _hi;}
  static void setHi (int v) {_hi = v;}

  static int getHours () {return _hours;}
  static void setHours (int v) {_hours = v;}

  static int getGain () {return _gain;}
  static void setGain (int v) {_gain = v;}

  static int getView () {return _view;}
  static void setView (int v) {_view = v;}

  L3B bar () {return _bar;}
  private L3B _bar;
  
  L3P pane () {return _pane;}
  private L3P _pane;
  @Override Br barx () {return _bar;}
  @Override Graph panex () {return _pane;}
  
  TwelveLeadGraph () {
    // With no records nothing is built, and Root.set(null) is called instead.
    if (Lead.t.recordCount() < 1) {
      Root.set(null);
      return;
    }
    JPanel bar = new JPanel(new BorderLayout());
    _scroll.setMaximum(Lead.t.recordCount());
    _scroll.setBlockIncrement(10);
    _bar = new L3B(this);
    _pane = new L3P(this, _bar);
    bar.add(_bar, BorderLayout.NORTH);
    bar.add(_bar.south(this), BorderLayout.SOUTH);
    add(bar, BorderLayout.NORTH);
    add(_pane, BorderLayout.CENTER);
    add(_scroll, BorderLayout.EAST);
    setReady();
  }

  static void init () {
    Sect section = Patient.patientSingleton.getSection("h.12st");

    L3P.reset();
    Arrays.fill(_rot, 0);
    Arrays.fill(_rotB, false);

    _color[C_text] = section.color("ColorText");
    _color[C_meshTop] = section.color("ColorMeshTop");
    _color[C_meshBot] = section.color("ColorMeshBot");
    _color[C_back] = section.color("ColorBack");

    _lo = section.intValue("StLow");
    _hi = section.intValue("StHi");
    // Hours is bounded to 1..24, while gain and view are bounded to valid indices of their lists.
    _hours = S.range(1, 24, section.intValue("Hours"));
    _gain = S.range(0, Symbol.ensureSymbol("12st.Gain").getTextList().size() - 1, section.intValue("Gain"));
    _view = S.range(0, _xyz.length - 1, section.intValue("Vselect"));
    Parse parse = new Parse(section.fieldValue("Rotate")); 
    // Missing tokens leave the values that Arrays.fill just reset to 0 and false.
    for (int i = 0; i < parse.cnt() && i < _rot.length; i++)
      _rot[i] = parse.getInt(i);
    parse = new Parse(section.fieldValue("RotateB")); 
    for (int i = 0; i < parse.cnt() && i < _rotB.length; i++)
      _rotB[i] = parse.getBool(i);

    for (int i = 0; i < _xyz.length; i++) {
      int[] xyz = _xyz[i];
      parse = new Parse(section.fieldValue("View" + (i + 1)));
      // Token 0 of each View line is skipped and tokens 1 to 3 fill the row. For example, four
      // tokens give three values, while fewer tokens leave the rest of the row unchanged.
      for (int j = 1; j <= xyz.length && j < parse.cnt(); j++)
	xyz[j - 1] = parse.getInt(j);
    }

    int i = 0;
    parse = new Parse(section.fieldValue("Leads")); // 1...12 leads (could be useless)
    // Exactly 12 labels are required; each is lowercased and mapped to its index in Lead.P3. A
    // wrong count or any unknown label leaves i short of 12, and the whole order then falls back
    // to Lead.L3I, overwriting any partial mapping.
    if (parse.cnt() == _l3i.length) // Should be 12
      for (; i < _l3i.length; i++) {
	String lead = parse.get(i).toLowerCase();
	int k;
	for (k = 0; k < Lead.P3.length; k++) { // File order
	  if (lead.equals(Lead.P3[k])) {
	    _l3i[i] = k;
	    break;
	  }
	}
	if (k >= Lead.P3.length) // Unknown lead label
	  break;
      }
    if (i != _l3i.length) // Not all were successful
      System.arraycopy(Lead.L3I, 0, _l3i, 0, _l3i.length);

    return;
  }

  @Override
  void scrollSet () {
    if (!_scroll.wasDrag())
      _scroll.setVal(_pane.cur()._recNo);
  }

  @Override
  void scrolling (boolean drag, int val, Off off) {
    if (drag) {
      // The dragged value is clamped to a valid record index before that record's offset becomes
      // the shared current offset.
      val = S.range(0, Lead.t.recordCount() - 1, val);
      Off._cur.set(Lead.t._records[val].toOff());
      _pane.scroll();
    } else {
      if (!_scroll.wasDrag())
        _pane.upDn (val < _scroll.getPrev() ? KeyEvent.VK_PAGE_UP :
          KeyEvent.VK_PAGE_DOWN);
      _scroll.setDrag(false);
    }
  }

  /**
   * Returns the position in the 12st.Hours list whose number equals _hours, or 0 when none
   * matches. For example, if _hours equals the third entry, the result is 2.
   */
  static int getHoursInd () {
    String hours[] = Symbol.ensureSymbol("12st.Hours").getTextList().toArrayS();
    int Result = 0;
    for (int ia = 0; ia < hours.length; ia++)
      if (_hours == S.atoi(hours[ia])) {
        Result = ia;
        break;
      }
    return Result;
  }
}
