/*
 * Shows a window of lead records as a 3D surface chart: the twelve leads run along X, records in
 * time order along Y, and the scaled ST reading gives the height. setDynamic is the central
 * refresh. It applies the rotation from the L3B bar, and when new data is wanted it calls getData,
 * which picks the window from Off._cur, the bar's hour count and the patient total, then fills _y,
 * _z and the time labels before a new grid data source is installed. Mouse picks, page moves and
 * scrolling all move Off._cur and the selected record _cur, then push them to the bar and the
 * parent's scroll control. shutdown keeps the window bounds in static fields so a later load
 * flagged by Root.wasMouseRight() can restore them.
 */
package com.prinodex.h4j;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.JCAxis;
import com.klg.jclass.chart3d.JCChart3dArea;
import com.klg.jclass.chart3d.JCChart3dLegend;
import com.klg.jclass.chart3d.JCContourLevels;
import com.klg.jclass.chart3d.JCData3dGridIndex;
import com.klg.jclass.chart3d.JCData3dIndex;
import com.klg.jclass.chart3d.JCGridLines;
import com.klg.jclass.chart3d.JCPlotCube;
import com.klg.jclass.chart3d.JCValueLabel;
import com.klg.jclass.chart3d.JCView3d;
import com.klg.jclass.chart3d.MouseActionInitiator;
import com.klg.jclass.chart3d.data.JCEditable3dGridDataSource;
import com.klg.jclass.chart3d.j2d.JCChart3dJava2d;
import com.prinodex.share.MText;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.StrList;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.vecmath.Point3d;

public class L3P extends Graph {
  /**
   * Equals Double.MAX_VALUE, the value getData stores for missing or skipped readings and that
   * isValidLocation treats as no point.
   */
  static final double HoleValue = 1.7976931348623157E308D;
  /**
   * Sixteen level bounds given to the contour levels in setFixed, in the same units as the _z
   * heights.
   */
  static final double[] Distn = { -3.5D, -3.0D, -2.5D, -2.0D, -1.5D, -1.0D, -0.5D, 1e-05D, 0.5D, 1.0D, 1.5D, 2.0D, 2.5D, 3.0D, 3.5D, 4.0D };

  /**
   * Window saved by shutdown and reused by getData; after reset both are -1, so the restore test
   * fails for any current offset above -1.
   */
  static int _pBeg, _pEnd;
  static void reset() {
    _pEnd = _pBeg = -1; }

  final int BufMax = Lead.t.recordCount();
  final int _timeUnit = Lead.t._timeUnit;
  final Lead.LeadRecord[] _big = Lead.t._records;
  final Off _end = new Off(0.0);
  /**
   * Maps each chart column to an index into a record's _stValue and into Lead.L3.
   */
  final int[] _l3i = TwelveLeadGraph._l3i;
  final L3B _bar;
  final Color _highColor = new Color(32, 178, 170);
  final StrList _times = new StrList();
  /**
   * Column positions 1..12, one per lead; the X value labels in setFixed use the same positions.
   */
  final double[] _x = new double[12];
  /**
   * Each getData reallocates these: _y holds rows 1.._bufCnt and _z is indexed [lead][row].
   */
  double[] _y;
  double[][] _z;
  double _lo;
  double _hi;

  Off end() { return this._end; }

  Lead.LeadRecord cur() { return this._cur; }


  L3P(Mdi parent, L3B bar) {
    super(parent);
    this._area = this._c3d.getChart3dArea();
    this._pc = this._area.getPlotCube();
    this._bar = bar;
    this._bar.setPane(this);

    int i;
    for (i = 0; i < this._x.length; i++)
      this._x[i] = (i + 1);

    // Runs after _x is filled, because setFixed ends in setDynamic(true) and getData sizes _z from
    // _x.length.
    sync();
    setFixed();
    setLayout(new GridLayout(1, 1));
    add(this._c3d);
  }

  public void paint(Graphics g) {
    paint1(g);
    paintImpl(this._graphics);
  }

  /**
   * Stores the current window so a later getData can restore it.
   */
  void shutdown() { _pBeg = _beg._v;
    _pEnd = this._end._v; }

  /**
   * The window length comes from the bar, for example 2 hours gives _mins of 120.
   */
  void paintInit() { this._hours = this._bar.getHours();
    this._mins = (60 * this._hours); }

  /**
   * Snaps Off._cur to the offset of the record that find returns for it.
   */
  void sync() { Lead.LeadRecord r = Lead.t.find(Off._cur._v, false);
    Off._cur.set(r.toOff());
  }




  final JCChart3dJava2d _c3d = new JCChart3dJava2d();
  final JCChart3dArea _area;
  final Chart3dDataView _dview = this._c3d.getDataView(0);
  final JCPlotCube _pc;


  private int _hours; private int _mins;

  public void paintImpl(Graphics2D graphics) {
    this._c3d.update();
    this._bar.update();
    this._parent.scroll().setVal(this._cur._recNo); }


  private Lead.LeadRecord _cur;
  private Lead.LeadRecord _begR;
  void scroll() {
    Lead.LeadRecord r=
      Lead.t.find(Off._cur._v,false);
    this._cur=this._begR=r;
    // If the current offset has left the loaded window, the window restarts at that record and is
    // rebuilt; otherwise only the selection and bar move.
    if(Off._cur._v<_beg._v ||
       Off._cur._v>_end._v) {
      _beg.set(_cur.toOff());
      setDynamic(true);
    } else update();}


  private int _bufCnt;
  private void getData() {
    paintInit();
    // Restore path: the right-mouse flag is consumed and the saved bounds are used only if the
    // current offset lies inside them.
    if(Root.wasMouseRight() && Off._cur._v>=_pBeg && Off._cur._v<=_pEnd) { Root.setMouseRight(false);
      _beg.set(this._pBeg); this._end.set(this._pEnd);
    } else {
      // Holds the start to at most 30 minutes before the patient total; the end is the start plus
      // _mins less one time unit, capped at the total.
      _beg.min(Patient.patientSingleton.tot()._v- Off.mins(30)); _beg.minMax();
      this._end.set(_beg._v+Off.mins(this._mins)-this._timeUnit);
      this._end.min(Patient.patientSingleton.tot()._v); }
    _bufCnt=0;
    int ind=(_begR=Lead.t.find(_beg._v,false))._recNo;
    // Steps forward when find lands before _beg and a next record exists; the statements after
    // ++ind run either way, so _beg always becomes the first loaded record's offset.
    if(_begR.toOff()<_beg._v && ind+1<Lead.t.recordCount())
      ++ind; this._begR=this._big[ind]; _beg._v=_begR.toOff();
    _times.clear(); this._cur=null;
    // Counts records from ind up to _end into _bufCnt and takes as _cur the first one at or after
    // Off._cur, falling back to _begR.
    for(int k=ind,off; k<this._big.length && (off=this._big[k].toOff())<=this._end._v; ++k,_bufCnt++) {
      if(off>=Off._cur._v && _cur==null) this._cur=this._big[k]; }
    if(this._cur==null) this._cur=this._begR;
    this._y=new double[_bufCnt]; this._z=new double[this._x.length][this._y.length];
    // The body ends in break, so it runs at most once. mod spaces the time labels: with 60 records
    // mod is 6, so rows 0, 6, 12 and so on get a time and the rest get a blank.
    for(int j,k,mod=_bufCnt/12+1,recOff;ind<_big.length;) {
      this._lo = -50.0D; this._hi = 50.0D;
      for (int i = 0; i < this._y.length; i++) this._y[i] = (i + 1);
      // Gain 1 halves and gain 3 doubles the TwelveLeadGraph bounds, and other positive gains keep
      // them; a gain of 0 or less leaves -50..50. Example: gain 3 with getLo -20 gives _lo -40.
      if(TwelveLeadGraph.getGain()>0) {
        double mult = 1.0D; switch (TwelveLeadGraph.getGain()) {
          case 0: default: break; case 1: mult = 0.5D; break; case 3: mult = 2.0D; }
        this._lo = mult * TwelveLeadGraph.getLo();
        this._hi = mult * TwelveLeadGraph.getHi(); }
      for(j=0,k=ind; j<_bufCnt && k<_big.length; ++j,++k) {
        Lead.LeadRecord r= this._big[j+ind];
        if((recOff=r.toOff())>this._end._v) break;
          this._times.add((j==0 || j%mod==0)?Off.toStrRel(recOff,14):" ");
          getData(r,j); }
        break; }}


  private void getData(Lead.LeadRecord r,int ind) {
    short[] st=r._stValue; boolean skip=r.isSkip();
    // A raw value of -32768 or a skipped record becomes the MAX_VALUE hole; otherwise
    // Lead.t.scale() times the raw value is passed to S.range with _lo and _hi.
    for(int i=0; i<12; i++)
      this._z[i][ind]=(st[this._l3i[i]]==-32768 || skip)? Double.MAX_VALUE: S.range(this._lo,this._hi,Lead.t.scale()*st[this._l3i[i]]);
  }

 private void setFixed() {
    JCAxis[] xyz={this._area.getAxis(1), this._area.getAxis(2), this._area.getAxis(3)};


    JCChart3dLegend legend=(JCChart3dLegend)this._c3d.getLegend();
    JCContourLevels contour=new JCContourLevels(Distn) { protected int getNFrac() {return 1; } };

    this._c3d.getActionTable().addAllDefaultActions();
    this._c3d.getActionTable().removeMouseAction(new MouseActionInitiator(4,0));
    this._c3d.setBatched(true);
    this._c3d.setBackground(TwelveLeadGraph.color(3));
    this._c3d.setAllowUserChanges(true);
    this._c3d.setForeground(TwelveLeadGraph.color(0));
    this._c3d.setVisible(true);
    this._c3d.setOpaque(true);

    legend.setVisible(true); legend.setOrientation(0);
    legend.setAnchor(32); legend.setDistributionRange(0);

    this._dview.setChartType(0);

    this._dview.getElevation().setMeshed(true);
    this._dview.getElevation().setShaded(true);
    this._dview.getElevation().setTransparent(false);
    this._dview.getContour().setZoned(true);
    this._dview.getContour().setContoured(true);
    this._dview.getContour().setContourLevels(contour);

    this._pc.setBackground(new Color(255,250,205)); this._pc.setForeground(TwelveLeadGraph.color(0));
    this._pc.setXScale(150D); this._pc.setYScale(150D); this._pc.setZScale(50D);

    this._area.setForeground(new Color(102,102,153)); this._area.getView3d().setPerspective(10.0D);

    for(int i=0; i<xyz.length; i++) {
      JCAxis axis=xyz[i];
      JCGridLines gl=axis.getGridLines();

      axis.setAnnoFontCubeSize(20); axis.setAnnoFont(E.Font8);
      axis.setTitleFontCubeSize(30); axis.setTitleFont(E.Font9);
      // Titles come from the symbols L12.L3.Axis.0 to L12.L3.Axis.2.
      axis.setTitle(Symbol.ensureSymbol("L12.L3.Axis."+i).getText());
      gl.setPlaneMask(7);
      gl.getLineStyle().setColor(new Color(94,157,159));
      gl.getLineStyle().setWidth(1);}
    xyz[0].setAnnotationMethod(3);
    xyz[1].setAnnotationMethod(3);
    // Each lead name, taken from Lead.L3 in _l3i order, is placed at positions 1..12 to match _x.
    for(int i=0; i<12; i++) {
      xyz[0].setValueLabels(i,new JCValueLabel(i+1, Lead.L3[this._l3i[i]])); }
    // setDynamic(true) loads the first data, and the mouse listeners are attached last.
    setDynamic(true); this._area.getViewport().setPreviewMethod(2);
    listeners();
  }


 void setDynamic(boolean newData) {
    JCAxis yAxis= this._area.getAxis(2); JCView3d view3d= this._area.getView3d();
    double[] xyzD=this._bar.xyzD();
    this._bar.saveText();
    // Batching wraps the rotation, floor and data changes and is switched off at the end.
    this._c3d.setBatched(true);
    view3d.setXRotation(xyzD[0]); view3d.setYRotation(xyzD[1]); view3d.setZRotation(xyzD[2]);
    this._pc.getFloor().setZoned(TwelveLeadGraph.getView() != 0);
    this._pc.getFloor().setContoured(TwelveLeadGraph.getView() != 0);
    if(newData) { getData();
      for(int i=0; i<this._y.length; i++) {
        String buf=this._times.getS(i);
        // Rows that got a blank label from getData have their label hidden.
        yAxis.setValueLabels(i,new JCValueLabel(i+1,buf)); if(S.isBlank(buf)) yAxis.getValueLabels(i).setLabelDrawn(false); }
      this._dview.setElevationDataSource(new JCEditable3dGridDataSource("Data", this._x, this._y, this._z));
    } ///end newData
    this._c3d.setBatched(false);
  }

  private boolean isValidLocation(Point loc) {
    Point3d p3=this._dview.map(loc.x,loc.y);
    // A null result or any MAX_VALUE coordinate means the point is off the surface or on a hole,
    // so pick returns null.
    if(p3==null || p3.x==Double.MAX_VALUE || p3.y==Double.MAX_VALUE || p3.z==Double.MAX_VALUE) return false;
    return true;}

  // No pick while alt, ctrl or shift is held.
  private JCData3dGridIndex pick(Point loc,int modifier) {
    if((modifier & InputEvent.ALT_MASK)!=0 ||
       (modifier & InputEvent.CTRL_MASK)!=0 ||
       (modifier & InputEvent.SHIFT_MASK)!=0)
      return null;
    if(isValidLocation(loc)) {
      JCData3dIndex idx=this._c3d.pick(loc,this._dview);
      if(idx instanceof JCData3dGridIndex)
        return (JCData3dGridIndex)idx; } return null; }


  private void listeners() {
    MouseMotionListener drag=new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent me) {
          // A ctrl-drag copies the view rotation into the bar's fields, and a plain drag selects
          // the record under the pointer.
          if((me.getModifiers() & InputEvent.CTRL_MASK)!=0) setRot(); else dragClick(me); }};
    MouseListener click=new MouseListener() {
        public void mouseClicked (MouseEvent e) { }
        public void mousePressed (MouseEvent e) { }
        public void mouseReleased(MouseEvent e) {
          // A release routes to Root.mouseRight() when mouseR accepts the event; otherwise it
          // selects the record, as a drag does.
          if(mouseR(e)) {Root.mouseRight();} else dragClick(e); }
        public void mouseEntered (MouseEvent e) { }
        public void mouseExited  (MouseEvent e) { }};
    this._c3d.addMouseMotionListener(drag);
    this._c3d.addMouseListener(click); }

  private void dragClick(MouseEvent me) {
    JCData3dGridIndex idx=pick(me.getPoint(),me.getModifiers());
    if(idx==null) return;
    // Rows are consecutive records from _begR, so with _begR._recNo 500, row 3 selects _big[503];
    // the row is first kept within 0.._bufCnt-1.
    int y=S.range(0,idx.getY(),this._bufCnt-1);
    this._cur=this._big[this._begR._recNo+y];
    update();
    this._parent.scroll().setVal(this._cur._recNo); }

  /**
   * Moves only Off._cur and the bar; the chart data is not rebuilt.
   */
  void update() { int off=this._cur.toOff(); Off._cur.set(off);
    this._bar.update();
  }

  private void setRot() {
    JCView3d view3d= this._area.getView3d();
    // The rotation angles are truncated to int before being shown in the bar's fields.
    int x=(int)(view3d.getXRotation()),
        y=(int)(view3d.getYRotation()),
        z=(int)(view3d.getZRotation());

    MText[] xyz=this._bar.getRot();
    xyz[0].setText(""+x); xyz[1].setText(""+y); xyz[2].setText(""+z); }





  /**
   * Any key only copies the current rotation into the bar.
   */
  void key(int code, int mod) { setRot(); }

  void upDn(int code) {
    int off=this._beg._v;
    // Code 33 moves the start back by _hours hours and any other code moves it forward; a negative
    // result is clamped to 0.
    off +=Off.hours(this._hours*((code==33)?-1:1));
    Off._cur.set(Math.max(0,off));
    this._beg.set(Off._cur);
    // The rebuild comes first so that update and the scroll position use the _cur chosen by
    // getData.
    setDynamic(true); update();
    this._parent.scroll().setVal(this._cur._recNo); }
}
