/*
 * Hosts the expanded 12-lead strip view: a TwelveLeadStripsBar with its lower part, a
 * TwelveLeadStripsPanel and a scroll bar over the sorted leads. init reads expand, grid, select,
 * measure and sort settings from the h.Lead section and sets fixed colors, which the accessors
 * return as black in black and white mode. The constructor resorts Lead.t when a sort is chosen.
 * scrolling picks leads by sorted position, with special handling when the panel shows many
 * strips.
 */
package com.prinodex.h4j;

import com.prinodex.share.Bool;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * Expanded tab frame for 12-Lead ECG
 */
public class TwelveLeadStrips extends Mdi{
  static TwelveLeadStrips t;

  static final String Prefix = "Bar.L1.";

  private static Bool _exp;
  private static Bool _grid;
  static Color _exclude;
  static Color _text;
  static Color _cal;
  static Color _ref;
  static Color _refThresh;
  static Color _min;
  static Color _max;
  static int _sel;
  static int _meas;
  static int _sort;

  static int _col; // State var to indicate (column) selection in rotate (measure all)

  TwelveLeadStripsBar bar () {return _bar;}
  private TwelveLeadStripsBar _bar;
  TwelveLeadStripsPanel pane () {return _pane;}
  private TwelveLeadStripsPanel _pane;
  @Override Br barx () {return _bar;}
  @Override Graph panex () {return _pane;}
  
  static Color getExcl () {
    return H4JFrame.isBW() ? Color.black : _exclude;
  }

  static Color getText () {
    return H4JFrame.isBW() ? Color.black : _text;
  }

  static Color getCal () {
    return H4JFrame.isBW() ? Color.black : _cal;
  }

  static Color getRef () {
    return H4JFrame.isBW() ? Color.black : _ref;
  }

  static Color getRefThresh () {
    return H4JFrame.isBW() ? Color.black : _refThresh;
  }

  static Color getMin () {
    return H4JFrame.isBW() ? Color.black : _min;
  }

  static Color getMax () {
    return H4JFrame.isBW() ? Color.black : _max;
  }

  static int getCol () {return _col;}
  static void setCol (int v) {_col = v;}

  static int getSel () {return _sel;}
  static void setSel (int v) {_sel = v;}

  static int getMeas () {return _meas;}
  static void setMeas (int v) {_meas = v;}

  static int getSort () {return _sort;}
  static void setSort (int v) {_sort = v;}

  /**
   * _grid is a Bool created by init, so these can read and change it only after init has run.
   */
  static boolean getGrid () {return _grid.value();}
  static void setGrid (boolean v) {_grid.setValue(v);}
  
  
  
  
  TwelveLeadStrips () {
    if (Lead.t.recordCount() < 1) {
      Root.set(null);
      return;
    }
    // Sort 0 keeps the current order; any other sort reorders Lead.t before the panel is built.
    if (_sort != 0)
      Lead.t.resort();
    _expand = _exp;
    _bar = new TwelveLeadStripsBar(this);
    _pane = new TwelveLeadStripsPanel(this, _bar);
    JPanel north = new JPanel(new BorderLayout());
    north.add(_bar, BorderLayout.NORTH);
    north.add(_bar.bot(), BorderLayout.CENTER);
    add (north, BorderLayout.NORTH);
    add(_pane, BorderLayout.CENTER);
    add(_scroll, BorderLayout.EAST);
    if (Lead.t.isOneStrip()) // Hide scroll bar with just one strip
      _scroll.setVisible(false);
    setReady();
  }

  @Override boolean expand () {
    if (Lead.t.from3()) // Always expand
      return true;
    return super.expand();
  }

  static void init () {
    Sect section = Patient.patientSingleton.getSection("h.Lead");
    _exp = new Bool(section.booleanValue("Expand"));
    _grid = new Bool(section.booleanValue("Grid"));
    // These colors are fixed here rather than read from the section.
    _exclude = new Color(255, 0, 255);
    _text = new Color(255, 255, 0);
    _cal = new Color(0, 255, 255);
    _ref = new Color(255, 0, 0);
    _refThresh = new Color(255, 255, 255);
    _min = new Color(0, 255, 255);
    _max = new Color(255, 255, 0);
    _sel = S.range(0, 1, section.intValue("Select"));
    _meas = S.range(0, 1, section.intValue("Measure"));
    _sort = S.range(0, Symbol.ensureSymbol("Lead.Sort").getTextList().size() - 1, section.intValue("sort"));
    _col = 0;
    // Select 1 is allowed only together with measure 1; otherwise it falls back to 0.
    if (_meas == 0 && _sel == 1)
      _sel = 0;
    TwelveLeadStripsPanel.clrRef();
  }

  @Override
  void scrollSet () {
    if (!_scroll.wasDrag()) {
      // In many mode the thumb follows the current lead's sort number; otherwise it follows the
      // panel's current position.
      if (_pane.isMany())
        _scroll.setVal(Lead.t._cur._sortNo);
      else
        _scroll.setVal(_pane.cur());
    }
  }

  @Override
  void scrolling (boolean drag, int val, Off off) {
    if (drag) {
      // Drags inside the block of strips already shown are ignored unless they land on the current
      // one. Example: with manyBeg 10, four strips and cur 11, values 10, 12 and 13 are ignored,
      // while 11 and 14 load a lead.
      if (_pane.isMany() && (val > _pane.cur() && val < _pane.manyBeg() +
          _pane.many().length || val < _pane.cur() && val >= _pane.manyBeg()))
        ; // Do not trash the many
      else {
        // Values past the sort array are dropped; otherwise the lead at that sorted position
        // becomes current and its offset is shared.
        if (val < Lead.t._sort.length) {
          Lead.t.getSort(val);
          Off._cur.set(Lead.t._cur.toOff());
          _scroll.setVal(val);
          _pane.setOld();
        }
      }
    } else {
      // A release without a drag pages up or down by comparing the value with the previous one.
      if (!_scroll.wasDrag())
        _pane.key (val < _scroll.getPrev() ? KeyEvent.VK_PAGE_UP :
          KeyEvent.VK_PAGE_DOWN, 0);
      _scroll.setDrag(false);
    }
  }
}
