/*
 * Hosts the saved-strips bar, panel and vertical scrollbar in one Mdi window, with static expand,
 * sort and alternation settings shared by every instance. init loads those settings from the
 * patient before a view is built. When no strips are recorded, the constructor shows an error and
 * calls Root.set(null) instead of building the view. scrolling maps scrollbar values to strip
 * indices and syncs the panel.
 */
package com.prinodex.h4j;

import com.prinodex.share.Bool;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

//------------------------------------------------------------------------
public class SavedStripsView extends Mdi {
  private static Bool _exp;
  private static boolean  _altern;
  private static int _sort;
  static int sort(){return _sort;}
  static int sort(int ind){ _sort = ind; return _sort; }
  static SavedStripsView t;
  private SavedStripsBar _bar;
  private SavedStripsPanel _pane;
  SavedStripsBar bar(){ return _bar;}
  SavedStripsPanel pane(){ return _pane;}

  Br barx(){ return _bar;}
  Graph panex(){ return _pane;}

  static boolean isAltern(){ return _altern;}
  static boolean setAltern(boolean v){ return _altern = v;}// в Bar не рисует
  SavedStripsView(){
    if( Strip.t.recordCount()<1){
      JOptionPane.showMessageDialog
        ( null, Symbol.getDefaultSymbols().findSymbol("Err.StripsNoData").
          getText());
      Root.set(null);
    }else{
      // Alternation survives only when the view is reopened by a right mouse click.
      if( !Root.wasMouseRight()) _altern = false;
      _expand = _exp;
      _bar  = new SavedStripsBar(this);
      _pane = new SavedStripsPanel(this, _bar);
      _scroll.setBlockIncrement(5);
      add( _bar   ,BorderLayout.NORTH);
      add( _pane  ,BorderLayout.CENTER);
      add( _scroll,BorderLayout.EAST  );
      setManyReady(_pane);
    }
  }

  static void init(){
    final Sect s = Patient.patientSingleton.getSection("h.Ecg");
    _exp = new Bool( s.booleanValue("Expand"));
    // The stored sort index is passed through S.range with bounds 0 and 1.
    _sort = S.range(0, 1, Patient.patientSingleton.getStripSort());
    _altern = false;// always
    // не сохраняется, старт всегда OFF.
  }

  void scrollSet(){
    if( !_scroll.wasDrag())_scroll.setVal( _pane.cur());
  }

  /**
   * While dragging, values inside the thumbnail block already shown, in the direction of movement,
   * are ignored; with manyBeg 10, six thumbnails and cur 10, val 13 is skipped but val 16 jumps.
   */
  void scrolling( final boolean drag, final int val, Off o){
    if( drag){
      if( _pane.isMany() && 
         (val > _pane.cur() && val     < _pane.manyBeg() + _pane.many().length
       || val < _pane.cur() && val     >= _pane.manyBeg())) return;
      if(val < _pane.ss().length){
        _scroll.setVal(val);
        Off._cur.set( _pane.ss()[val]._off); _pane.sync();
      }
    }else{// release && painting
      // A release with no drag pages up or down by comparing with the previous value.
      if( !_scroll.wasDrag()) _pane.key(val<_scroll.getPrev()?KeyEvent.VK_PAGE_UP
                                                             :KeyEvent.VK_PAGE_DOWN,0);
      _scroll.setDrag( false);
    }
  }

}

//------------------------------------------------------------------------
