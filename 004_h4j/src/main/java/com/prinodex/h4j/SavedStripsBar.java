/*
 * Builds the two-row toolbar of the saved-strips view and turns its controls into edits on the
 * strips in Strip.t and calls on the panel. The top row holds time, the strip counter, sort, list,
 * edit, delete and alternation controls; the bottom row holds heart-rate fields, one checkbox per
 * channel and print. Both rows forward their events to this bar's action, which dispatches by
 * source. setPane must be called before any action or update, because nearly every handler goes
 * through _pane. In alternation mode the components gathered in _altOnOff are hidden and the
 * cancel and save controls are shown.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Int;
import com.prinodex.share.MDialog;
import com.prinodex.share.Off;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.StrList;
import com.prinodex.share.UIDescription;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

//------------------------------------------------------------------------
public class SavedStripsBar extends Br {
  private boolean _resort;
  /**
   * Lets the anonymous Br rows below reach this bar's action instead of their own.
   */
  private Br t = this;
  private Br _top, _bot;
  private JComponent[] _altOnOff;// кнопки, скрываемые в режиме Altern
  private SavedStripsPanel _pane;
  private JCheckBox[] _chMask;
  private Bar.Combo _sort;
  private JButton _list, _edit, _del, _altern, _delAll, _altCancel
      ,_altSave, _print, _allOnOff;
  private JTextField _sNum, _hr, _hr2;
  private JLabel _altLabel, _altText;

  void setPane(Object obj) { _pane = (SavedStripsPanel) obj;}
  SavedStripsBar(Mdi parent) {
    super(parent);
    setLayout(new BorderLayout());
    JLabel labelChannel
        = new JLabel(Symbol.Bar_Ss_Channel.getText(),JLabel.LEFT);

    //  +++++++++++++++++++++++++++++++++++++++  2 bars 
    int recCnt = Math.max( Strip.t.recordCount(),
                           Patient.patientSingleton.sectionZero().
                           intValue("SingleEventMax"));
    // Width fits "n/m" text: twice the digit count plus one for the slash, so 3-digit counts give
    // 7 nines, enough for "250/250".
    String sNumPic = S.strSet('9', S.numDigits(recCnt)*2+1);// 1/16
    // Each row forwards to t.action, so a single dispatcher serves both rows.
    _top = new Br(parent){void action(ActionEvent e, Object o){t.action(e,o);}};
    _bot = new Br(parent){void action(ActionEvent e, Object o){t.action(e,o);}};
    
    // Both rows share this bar's _i.
    _bot._i = _top._i = _i;
    // Checkbox i stands for bit i of a strip's _chanMask.
    _chMask = new JCheckBox[DC.t.nChansSt()];
    Bar.set(_top);
    _top.add( _time = Bar.time(true));
    _top.add( _sNum = Bar.readOnly(sNumPic, "Bar.Ss.Strip"));
    _top.add( _sort = Bar.combo( "Set.Settings.StripSort",  "Bar.Ss.Sort",
                                      SavedStripsView.sort()));
    
    if( !Opt.optInstance.isBasic()){
      // Outside basic mode the scan button is added but starts hidden; in basic mode _scan is
      // never built here, so it may be null when it is added to onOff below.
      _top.add( scanButton()); _scan.setVisible(false);
    }

    _top.add(expandButton());
    _top.add( _list  = Bar.button("Bar.Ss.List"));
    _edit   = Bar.button("Bar.Ss.Edit");
    _del    = Bar.button("Bar.Ss.Del");
    _delAll = Bar.button("Bar.Ss.DelAll");
    // Edit and delete buttons are always created, so dispatch and onOff can refer to them, but
    // they are placed on the bar only for an unlocked patient.
    if( !Patient.patientSingleton.isLock()){
      _top.add( _edit);
      _top.add( _del);
      _top.add( _delAll);
    }

    // Alternance buttons (shown via OnOff)
    _top.add( _altCancel = Bar.button("Bar.Ss.Altern.Cancel"));
    _top.add( _altSave   = Bar.button("Bar.Ss.Altern.Save" ));
    _top.add( _altern    = Bar.button("Bar.Ss.Altern"      ));
    _top.add( _altText = new JLabel( S.ifAnd("Bar.Ss.Altern")));
    _altText.setFont(E.FontBig);

    //  ================================================  channels
    Bar.set(_bot);
    _bot.add( _hr   = Bar.readOnly("999", "Bar.Ss.HR"  ));
    _bot.add( _hr2  = Bar.readOnly("999", "Bar.Ss.HR2" ));
    _bot.add( new JSeparator());
    if( Opt.optInstance.isBasic()){
      _hr2.setVisible(false);
      Bar.labelText().setVisible(false);
    }

    _bot.newBorder();
    _bot._border.add(labelChannel);
    // Checkboxes are labelled "1".."n", and action relies on those numeric commands to recognise a
    // mask click; they are disabled for a locked patient.
    for( int i=0; i<_chMask.length; i++){
      _bot._border.add(_chMask[i] = Bar.check(S.ltoa(i+1), false, false));
      _chMask[i].setToolTipText(S.help("Bar.SS.Chan." + (i+1)));
      if( Patient.patientSingleton.isLock()) _chMask[i].setEnabled(false);
    }
    _bot._border.add( _allOnOff = Bar.button("Bar.SS.AllOnOff"));
    _bot._border.add( _altLabel = new JLabel(S.strSet('M', 20)));
    
    _bot.addBorder();
    _bot.add( addHrStBoth());
    _bot.addOxi();
    _bot.add( _print = Bar.button( "Bar.Exp.Print"));
    // Pushes the stored sort index to Strip.t and the patient; the view itself is re-sorted only
    // once isReady holds.
    setSort();

    //  *******************************************
    add( _top,BorderLayout.NORTH);
    add( _bot,BorderLayout.SOUTH);
    //  ++++++++++++++++++++++++++++++++++++++  onOff (for Altern)
    List<JComponent> onOff = new ArrayList<JComponent>();
    onOff.add( _allOnOff);
    onOff.add(_delAll); onOff.add(_altern );
    onOff.add(_scan   );
    onOff.add(_edit   );
    onOff.add(_expand );
    onOff.add(_list   );
    if( !Patient.patientSingleton.isLock()) onOff.add(_del    );
    onOff.add(_sort);
    onOff.add(labelChannel);
    onOff.add(_sort._label);
    for( int i=0; i<_chMask.length; i++){
      onOff.add(_chMask[i]);
    }
    _altOnOff = onOff.toArray(new JComponent[onOff.size()]);
    // Starts outside alternation, with only the normal controls visible.
    altVisible(false);
  }

  void action(ActionEvent e, Object src) {
    // Bar.event gets the first chance; when it handles the event, nothing else runs.
    if( Bar.event(e)) return;
    if( src == _expand)       {setExpand();
    }else if( src == _allOnOff)  {allOnOff();
    }else if( src == _del    ){ _pane.del(false);
    }else if( src == _secs)  {setSecs();     // from Br
    }else if( src == _sort)  {setSort();
    }else if( src == _altern){ setAltern();
    }else if( src == _delAll){ _pane.del(true);
    }else if( src == _scan ) { Graph.setAuto(_scan, _pane);
    }else if( src == _list)  { showList();
    }else if( src == _edit)  { showEdit();
    }else if( src == _altCancel){ setAltern();
    }else if( src == _altSave)  { altSave();
    }else if( src == _print) { Root.printReview();
    }else if( S.isNumber(e.getActionCommand()) ){// set Mask
      // When expanded, only the current strip gets the mask; otherwise every selected thumbnail
      // does, with indices offset by _pane._m._beg.
      if( expand()){ setMask(_pane.cur()); _pane.setOld();
      }else{
        int beg = _pane._m._beg;
        final int[] list = _pane.manySelGet();
        if( list.length < 1) return;
        for( int i=0; i<list.length; i++)setMask(beg + list[i]);
        _pane.setOld();
        // Re-marks the thumbnails as selected after the events already queued have run, then marks
        // the panel dirty so it redraws.
        SwingUtilities.invokeLater(
          new Runnable(){ public void run(){
            for( int i=0; i<list.length; i++){
              _pane._many[list[i]]._m._select = true; // reset
            }
            _pane.setDirty(); // + redraw
          }}
        );
      }
    }
  }

  /**
   * Builds the mask from the checkboxes; with boxes 1 and 3 ticked it is 0b101 = 5.
   */
  void setMask(int cur) {
    Strip.Sort strip = _pane.ss()[cur];
    int mask = 0;
    for( int i=0; i<_chMask.length; i++){
      mask |= _chMask[i].isSelected()? (1 << i) : 0;
    }
    // ничего не выбрано: включить все
    if( mask == 0) for( int i=0; i<_chMask.length; i++){
      _chMask[i].setSelected(true);
    }
    // An empty mask is still stored as 0, which update reads back as 0xFF, so all channels show;
    // the strip is written only when its mask changes.
    if( mask != strip._chanMask){ // change mask
      strip._chanMask = (short) mask;
      Strip.t.put( strip._index, strip);
    }
  }

  void setAltern(){ // OnOff
    SavedStripsView.setAltern( !SavedStripsView.isAltern());
    _pane.setAltern();
  }

  /**
   * Only for an unlocked patient: stores the current and previous strips as an alternate pair,
   * sets _resort so shutdown re-sorts Strip.t, then toggles alternation off.
   */
  private void altSave(){
    if( !Patient.patientSingleton.isLock()){
      _resort = true;
      Patient.patientSingleton.resetCommentAndReportFiles();
      Strip.t.putAlt( _pane.cur(), _pane.prevCur());
      setAltern();
    }
  }

  void setExpand() {
    expandXOR();
    _pane.setExpand();
  }

  private void setSort() {
    int ind = _sort.getSelectedIndex();
    Strip.t.getSort( ind);
    Patient.patientSingleton.setStripSort( ind);
    if( isReady()){
      SavedStripsView.sort( ind);
      _pane.sync();
    }
  }

  /**
   * Refills the fields from the current strip, with _ready false while the widgets are being set.
   */
  void update() {// after sync()
    int cur = _pane.cur();
    Strip.Sort strip = _pane.ss()[cur];
    _ready = false;
    // A zero mask means all channels: 0xFF sets bits 0 to 7.
    int mask = strip._chanMask == 0? 0xFF: strip._chanMask;
    setTime();
    for( int i=0; i<_chMask.length; i++){
      _chMask[i].setSelected( (mask & (1 << i)) != 0);
    }
    // 1-based position, e.g. the third of 12 strips shows "3/12".
    _sNum.setText( S.ltoa(cur+1) + "/" + _pane.ss().length);
    _hr.setText( E.hr2a(strip._hr));
    _hr2.setText( E.hr2a(strip._hr2));
    // The alternate button appears only when the strip has an alternate (_altInd > -1) and
    // alternation is off.
    _altern.setVisible( strip._altInd > -1 && !SavedStripsView.isAltern());
    if( !Patient.patientSingleton.isLock()){
      _delAll.setVisible( _pane.isMany() && !SavedStripsView.isAltern());
    }
    _ready = true;
  }

  void setAlternButtons(String altLabel) {// changes up and down
    // on is true outside alternation: the normal controls are shown and the alternation controls
    // hidden.
    boolean on = !SavedStripsView.isAltern();
    for( int i=0; i<_altOnOff.length; i++){
      if( _altOnOff[i] != null) _altOnOff[i].setVisible(on);
    }
    if( !on) _altLabel.setText(altLabel);
    altVisible(!on);
  }

  private void altVisible(boolean isVis) {// altern only
    _altText.setVisible(isVis);
    _altCancel.setVisible(isVis);
    _altLabel.setVisible(isVis);
    _altSave.setVisible(isVis && !Patient.patientSingleton.isLock());
  }

  /**
   * Lists all strips in Strip.t.sort() order in a modal dialog; after OK it moves to the chosen
   * strip and syncs the panel.
   */
  private void showList() {
    Strip.Sort[] strips = Strip.t.sort();
    StrList list = new StrList(strips.length);
    // Columns: 1-based number, time, both heart rates, description.
    String fmt = "%7d %-15s %3s %3s  %-30s";
    Int cur = new Int(_pane.cur());
    for( int i=0; i<strips.length; i++){
      Strip.Sort strip = strips[i];
      String buf = Format.sprintf(fmt, new Parameters()
          .add(i+1)
          .add(E.barTime(strip._off))
          .add(E.hr2a(strip._hr))
          .add(E.hr2a(strip._hr2))
          .add(strip.desc()));
      list.add( buf);
    }
    new ListF( list, cur);
    if( MDialog.saved()){
      Off._cur.set( strips[cur.value()]._offLe); // always LE!!!
      _pane.sync();
    }
  }

  /**
   * Keep edits the strip in place; on save the strip is written back, and alternates also refresh
   * their pairing through putAlt.
   */
  private void showEdit(){// fields: Ecg (Off) + text (Label, Comment)
    Strip.Sort strip = _pane.ss()[_pane.cur()];
    new Keep(strip);
    if( MDialog.saved()){
      Patient.patientSingleton.resetCommentAndReportFiles();
      Strip.t.put( strip._index, strip);
      _pane.setOld(); // not _pane.sync();
      if( strip.isAlt()){ // need update ListSort
        Strip.t.putAlt( strip);
      }
    }
  }

  /**
   * Re-sorts the strip store only when altSave has run during this session.
   */
  void shutdown(){ if( _resort) Strip.t.resort(); }

  private void allOnOff(){// Применяет текущую маску каналов ко всем полосам.
    // Asks for confirmation first; unlike setMask, an empty mask is stored as-is, which update
    // then shows as all channels.
    if( !YesOrNoDialog.ask("$YN.SS.AllOnOff")) return;
    int mask = 0;
    Strip.Sort[] strips = Strip.t.sort();
    for( int i=0; i<_chMask.length; i++){
      mask |= _chMask[i].isSelected()? (1 << i) : 0;
    }
    for( int i=0; i<strips.length; i++){
      Strip.Sort strip = strips[i];
      strip._chanMask = (short) mask;
      Strip.t.put( strip._index, strip);
    }
    _pane.setOld();// redraw (not reset select)
  }

  // ==================================================================
  public class ListF extends MDialog {
    StrList _rows;
    JList _list;
    Int _cur;
    public ListF( StrList rows, Int cur) {
      _rows = rows; _cur = cur; setModal(true); panels(); setVisible(true);
    }
    public void save(){ _cur.setValue( _list.getSelectedIndex());}
    void panels() {
      JPanel pane = new JPanel( new BorderLayout());
      final int h = S.h();
      // Visible rows follow S.h(): 16 up to 768, 27 from 769 to 1199, and 40 from 1200.
      int rows = h > 768 ?(h >= 1200 ? 40: 27) :16;
      String fld = "Strip.List";
      String[] list = {
          "Title = Title.Strip.List",
          "Field =   3 1.75"+"  35"+"  1.5         Label  $    $"+fld+" left",
          "Field =   3  +1"  +"   50"+" "+rows+" Listv  $   -",
          "Field =   0 +1.5" + "   e"+"  2.5  \t   Border -   -",
          "Field =  33 --.20"+" 10"+"  1    \t   Button Ok  $Text.Ok",
          "Field = +.5 +0  " + "  10"+"  1    \t   Button Can $Text.Cancel",
      };
      // The "Strip.List" name ties the list row of the description to the listV call and the label
      // lookup below.
      _res = new Res( this, new UIDescription(list));
      _list = _res.listV(fld, _rows, _cur.value(), true);
      _list.setFont(E.FontFixed);
      _res.findLabelControl(fld).setFont(E.FontFixed);

      _list.addMouseListener(
          new MouseAdapter(){public void mouseClicked(MouseEvent e){
            // A double click confirms, just like the Ok button.
            if( e.getClickCount() == 2) ok();
          }}
      );
      _res.layoutAndFocus(pane);
      _res.center();
      getContentPane().add(pane, BorderLayout.CENTER);
    }
  }
}
//------------------------------------------------------------------------
