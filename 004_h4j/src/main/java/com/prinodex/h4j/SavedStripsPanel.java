/*
 * Shows saved ECG strips either one at a time or as a grid of many, and can switch to a list of
 * alternative strips for the current strip. The constructor passes the shared current offset
 * through beatLe, then builds the view through setAltern or setExpand. setExpand chooses the
 * active array (_ss is _alt in alternative mode, otherwise _strips) and calls sync to find the
 * current index from the shared offset. It then sets up the layout and the scroll bar. Painting
 * redraws only when the view is marked old, and del changes deletion flags and then marks it old
 * again.
 */
package com.prinodex.h4j;

import com.prinodex.share.H;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JScrollBar;

//------------------------------------------------------------------------
public class SavedStripsPanel extends Ecg {
  private final SavedStripsBar _bar;
  /**
   * Static, so the index outlives this panel and is restored into _cur when alternative mode is
   * turned off.
   */
  private static int _prevCur;// SingleModeOnly
  private Strip.Sort[] _strips = Strip.t.sort();
  private Strip.Sort[] _alt;
  private Strip.Sort[] _ss;
  private boolean _isAltRR;

  int oneGetOff( int c){ return _ss[c]._off;}
  int prevCur(){ return _prevCur;}
  Strip.Sort[] ss(){ return _ss;}
  
  SavedStripsPanel( Mdi parent, SavedStripsBar bar){
    super( parent, 3, 4);
    _bar = bar;
    _bar.setPane(this);
    Off._cur.set(Beat.beatInstance.beatLe(Off._cur));
    if( SavedStripsView.isAltern()){
      // Clamps the saved index into 0..length-1 before it is used to look up alternatives.
      _cur = S.range( 0, _strips.length-1, _prevCur);
      setAltern();
    }else setExpand();
  }

  void setAltern(){// FROM Bar only, ON/OFF
    if( SavedStripsView.isAltern()){
      _prevCur = _cur;
      // When the current strip has no alternatives, the mode is switched off and the normal view
      // is built instead.
      if( (_alt = Strip.t.getAlts(_strips[_cur]._altInd)) == null){ 
        SavedStripsView.setAltern( false);
        _bar.setAlternButtons( _strips[_cur]._desc);
        setExpand();
        return;
      }
      // Remembered so that manyGetOff adds the alternative RR interval to each grid label.
      _isAltRR = _strips[_cur].isMinRr() || _strips[_cur].isMaxRr();
    }else{
      _cur = _prevCur;
      Off._cur.set( _strips[_cur]._off);
    }    
    _bar.setAlternButtons( _strips[_cur]._desc);
    setExpand();
    _bar.getHrStBoth().setVisible(!SavedStripsView.isAltern());
  }

  void setExpand(){
    final JScrollBar scr = SavedStripsView.t.scroll();
    // Alternative mode always uses the grid, whatever expand() returns.
    _isMany = !expand() || SavedStripsView.isAltern();
    _m._select = _isMany && !SavedStripsView.isAltern();
    _m._rows = SavedStripsView.isAltern() ? 2: 3;
    _ss = SavedStripsView.isAltern()? _alt: _strips;
    _obj = _ss;
    sync();
    if( _isMany){
      manySetup();
    }else if( _manyLayout != null) manyClose();
    scr.setMaximum( _ss.length);
    // In the grid one scroll step moves a whole page of rows*cols strips; in single view a unit is
    // one strip and a block is five.
    scr.setUnitIncrement( _isMany? _m._rows* _m._cols: 1);
    scr.setBlockIncrement(_isMany? _m._rows* _m._cols: 5);    
    _bar.visSecs( _bar.expand());
    _bar.expandOneMany();
  }

  void paintImpl(Graphics2D gr) {// MainPanel, text OnlyInSingle
    if( old()){
      _bar.update();
      _ss[_cur].chanMask2off(_chOff);
      _parent.scrollSet();
      draw();
      drawText1();
    }
    drawClip();
    drawCalipers();
  }

  void drawText1() {// only single
    if( _isMany) return;
    Strip.Sort rec = _ss[_cur];
    final String buf = rec.desc();
    boolean isDel = rec.isDeleted();
    final boolean isEq = buf.equals(_labelText);
    Beat.beatInstance.beat(rec._off);
    final boolean isPause =
        Templ.pause( Beat.beatInstance.r()._templateNo);
    _graphics.setFont(E.FontLabel);
    _graphics.setColor( isDel?
        Color.red: Patient.patientSingleton.cRRText());
    _graphics.drawString( rec.desc(), 0, _yLabel0);
    // One label line when the description equals _labelText or does not start with '*'; otherwise
    // _labelText takes the second line and the run or pause text moves to the third.
    if( isEq || (buf.length()> 0 && buf.charAt(0) != '*')){// one line 
      if( _runText != null)_graphics.drawString( _runText, 0, _yLabel1);
      else if( isPause)_graphics.drawString(pauseLength(rec._off),0,_yLabel1);
    }else{// two lines
      _graphics.drawString( _labelText, 0, _yLabel1);
      if( _runText != null)_graphics.drawString( _runText, 0, _yLabel2);
      else if( rec.isMinRr() || rec.isMaxRr() || isPause)
        _graphics.drawString(pauseLength(rec._off),0,_yLabel2);
    }
  }

  private String pauseLength(int off) {
    Beat.beatInstance.beat(off);
    String result = E.off2ms(Beat.beatInstance.pauseLength(
                                   Beat.beatInstance.r()._recNo)) 
                               +" "+E.Ms;
    // Moves the beat cursor back to off after pauseLength, so later reads of r() refer to this
    // strip's beat.
    Beat.beatInstance.beat(off);
    return result;
  }

  void sync() {
    if( SavedStripsView.isAltern()){
      // Searches backward for an exact offset match and stops at index 0 if none is found.
      _cur = _alt.length-1;
      while( _cur>0 && _alt[_cur]._off != Off._cur._v) _cur--;
    }else if( _strips[_cur]._offLe != Off._cur._v){
      _cur = _strips.length-1;
      while( _cur>0 && _strips[_cur]._off != Off._cur._v) _cur--;
      // With no exact match, takes the last uns entry whose _offLe is at or before the offset. It
      // then finds the strip with the same _index in the sorted array. The outer loop ends after
      // the first such entry.
      if( _strips[_cur]._off != Off._cur._v){// финт с Le
        Strip.Sort[] uns = Strip.t.uns();
        loop:for( int i=uns.length-1; i>0; i--){
          if(uns[i]._offLe <= Off._cur._v){
            for( int j=0; j<_strips.length; j++){
              if( _strips[j]._index == uns[i]._index){ _cur = j; break loop;}
            }
            break;
          }
        }//loop
      }
    }
    // Writes the chosen strip's offset back, so the shared offset always names a real strip.
    Off._cur.set( _ss[_cur]._off); 
    setOld();
  }

  int manyGetOff(int ind, int offInd) {
    final Ecg m = _many[ind];
    final Strip.Sort strip = _ss[offInd];
    m._m._color = Patient.patientSingleton.cManyLabel();
    if( SavedStripsView.isAltern()){
      m._m._label = E.dhms(strip._off) +"  "+ strip._hr;
      if( _isAltRR) m._m._label += "  " + E.off2ms(strip._altRr) +" "+ E.Ms;
      if( !H.isArtHr(strip._hr2)) m._m._label += "  (" + strip._hr2 +")";
      // Marks the alternative with order 0 with asterisks.
      if( strip._altOrd == 0) m._m._label = "*** " + m._m._label + " ***";
    }else{
      Beat.beatInstance.beat(strip._off);
      m._m._label = strip.desc() +"  "+ E.dhms(strip._off);
      if( strip.isMaxRr() || strip.isMinRr() 
          || Templ.pause(Beat.beatInstance.r()._templateNo))
        m._m._label += "  " + pauseLength(strip._off); // add pause
      if( strip.isDeleted()) m._m._color = Color.red;
      strip.chanMask2off(m._chOff);
    }
    return strip._off; //last
  }

  void manyUpdate() {// sync all (one select)
    Strip.Sort strip = _ss[_m._beg + _m._cur];
    Off._cur.set(strip._off);
    _bar.update();    
  }

  void del( final boolean all) {
    if( _isMany){
      if( all){
        // If any strip on the visible page is deleted, all of them are undeleted, otherwise all
        // are deleted. For example, a page of 12 with one deleted strip gets all 12 restored.
        boolean del = true;
        // Bounded by both the page size and the array end, so a short last page is handled.
        for( int i=0; i<_many.length && i+_m._beg<_ss.length; i++){
          if(_ss[_m._beg+i].isDeleted()){del=false; break;}
        }
        for( int i=0; i<_many.length && i+_m._beg<_ss.length; i++){
          _ss[_m._beg+i].delete(del);
        }
      }else{
        for( int i=0; i<_many.length && i+_m._beg<_ss.length; i++){
          if( _many[i]._m._select) _ss[_m._beg+i].deleteXOR();
        }
      }
      manySelSet( false);      
    }else{
      _ss[_cur].deleteXOR();
    }
    setOld(); //all.and.NotSync()
  }
  

}
//------------------------------------------------------------------------
