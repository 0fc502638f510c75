/*
 * Builds and drives the trend window: a top bar, a trend panel (Basic, Enhanced, Enhanced Plus or
 * Pro, chosen from Opt and Variation), a NewTrendECG component beside it and, when sleep apnea
 * data is available, an apnea graph and AHI display beneath. init loads the static colors and the
 * starting Type once from the h.Trend section, and every color accessor returns black instead in
 * black and white mode. The scroll bar calls scrolling, which moves the shared Off._cur offset and
 * asks the panel to scroll, redraw, resync or page. Selections in the apnea graph enable the sleep
 * buttons, which mark 30 second slices as sleep or not. Globals notifications about the trend type
 * switch the apnea widgets' visibility.
 */
package com.prinodex.h4j;

import com.prinodex.share.BackgroundOperation;
import com.prinodex.share.BackgroundProcessOperation;
import com.prinodex.share.Feature;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Listens to apnea graph selections to drive the sleep buttons, and observes Globals to react to
 * trend type changes.
 */
public class TrendWindow extends Mdi implements SelectionChangeListener, Observer{
  static TrendWindow t;
  
  /**
   * Possible views on the Trend panel
   * <ul>
   * <li>Arrhythmia:  Shows arrhythmia info
   * <li>STLevel:  Shows ST level info
   * <li>Oxy:  Shows Oximeter data
   * </ul>
   */
  public enum Type {
    Arrhythmia,
    STLevel,
    Oxy;

    /**
     * Cached per enum constant on the first toString call, so the symbol lookup runs once per Type
     * and every later use of that constant shares it.
     */
    Symbol symbol = null;

    public @Override  String toString () {
      if (symbol == null)
        symbol = Symbol.ensureSymbol("Trend.Type." + name());
      return symbol.getText();
    }
  }
  
  /**
   * The current Type lives in Globals rather than here; this window observes Globals in update to
   * follow changes to it.
   */
  static Type type () {return Globals.getInstance().getTrendWindowType();}

  static void type (Type val) {Globals.getInstance().setTrendWindowType(val);}

  
  /**
   * All color fields stay null until init runs; outside black and white mode the accessors return
   * them unchanged.
   */
  private static Color _stBaseLine;
  private static Color _stEvent;
  private static Color _grid;
  private static Color _text;
  private static Color _hr;
  private static Color _rr;
  private static Color _st1;
  private static Color _st2;
  private static Color _drag;


  /**
   * The color of ST baseline (black in black and white mode)
   * @return _stBaseLine
   */
  static Color stBaseLineColor() {return H4JFrame.isBW()? Color.black: _stBaseLine;}

  /**
   * The color of ST events (black in black and white mode)
   * @return _stEvent
   */
  static Color stEventColor() {return H4JFrame.isBW()? Color.black: _stEvent;}
  
  /**
   * The color of grids (black in black and white mode)
   * @return _grid
   */
  static Color gridColor() {return H4JFrame.isBW()? Color.black: _grid;}
  
  /**
   * The color of texts (black in black and white mode)
   * @return _text
   */
  static Color textColor() {return H4JFrame.isBW()? Color.black: _text;}
  
  /**
   * The color of HR plot (black in black and white mode)
   * @return _hr
   */
  static Color hrPlotColor() {return H4JFrame.isBW()? Color.black: _hr;}

  /**
   * The color of R-R plot (black in black and white mode)
   * @return _rr
   */
  static Color rrPlotColor() {return H4JFrame.isBW()? Color.black: _rr;}

  /**
   * The color of ST plot of lead #1 (black in black and white mode)
   * @return _st1
   */
  static Color st1Color() {return H4JFrame.isBW()? Color.black: _st1;}

  /**
   * The color of ST plot of lead #2 (black in black and white mode)
   * @return _st2
   */
  static Color st2Color() {return H4JFrame.isBW()? Color.black: _st2;}

  /**
   * The drag color (black in black and white mode)
   * @return _drag
   */
  static Color dragColor() {return H4JFrame.isBW()? Color.black: _drag;}

  private static Color _oxi;
  private static Color _oxiEvent;
  private static Color _oxiHr;
  static Color oxiColor() {
    return H4JFrame.isBW() ? Color.black : _oxi;
  }

  static Color oxiEventColor() {
    return H4JFrame.isBW() ? Color.black : _oxiEvent;
  }

  static Color oxiHrColor() {
    return H4JFrame.isBW() ? Color.black : _oxiHr;
  }

  TrendBar bar () {return _trendBar;}
  private TrendBar _trendBar;
  TrendPanel pane () {return _trendPanel;}
  private TrendPanel _trendPanel;
  @Override Br barx () {return _trendBar;}
  @Override Graph panex () {return _trendPanel;}
  
  
  /**
   * Rows of internalPanel: trend panel at (0,0) and NewTrendECG at (1,0); apnea graph at (0,1) and
   * AHI display at (0,2) only when apnea data exists. Only in that case is the window registered
   * as a Globals observer.
   */
  TrendWindow () {
    JPanel internalPanel = new BlackPanel();
    internalPanel.setBackground(Patient.patientSingleton.cBack());
    setBackground(Patient.patientSingleton.cBack());
    
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    
    internalPanel.setLayout(new GridBagLayout());
    
    setBackground(Patient.patientSingleton.cBack());
    internalPanel.setBackground(Patient.patientSingleton.cBack());
    if (hasApneaData()) {
      apneaData = Patient.patientSingleton.getApneaData();
      apneaGraph = new TrendApneaGraph(apneaData);
      apneaGraph.addSelectionChangeListener(this);
      ahiDisplay = new TrendAHIDisplay(apneaData);
      
      // The constraints object keeps its last values, so the AHI display added below also gets
      // weighty 0.1. Reusing c works because GridBagLayout copies the constraints on each add.
      c.gridx = 0;
      c.gridy = 1;
      c.weighty = .1;
      internalPanel.add(apneaGraph, c);
      
      c.gridx = 0;
      c.gridy = 2;
      internalPanel.add(ahiDisplay, c);
    
      Globals.getInstance().addObserver(this);
      
    }
    
    _trendBar = new TrendBar(this);

    TrendData td = new TrendData();
    // The panel is built after the bar because it is constructed with the bar.
    _trendPanel = getTrendWindow(td, _trendBar);
    _trendPanel.addSelectionChangeListener(new SelectionChangeListener(){
      @Override
      public void selectionChanged (SelectionSource source) {
        _trendBar.setSelectionAvailable(source.hasSelection());
      }
    });
    
    final Globals globals = Globals.getInstance();
    _trendPanel.addComponentListener(new ComponentAdapter()
    {  
      @Override
      public void componentResized(ComponentEvent e)
      {  
        // Each resize of the trend panel stores its new width in Globals.
        globals.setTrendWindowWidth(_trendPanel.getWidth());
      }
    });

    // _north already exists here because field initializers run before the constructor body, even
    // though it is declared further down.
    _north.add(_trendBar, BorderLayout.NORTH);
    
    if (_trendBar.dataPanel() != null) {
      _north.add(_trendBar.dataPanel(), BorderLayout.CENTER);
    }
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.5;
    c.weighty = 0.5;
    internalPanel.add(_trendPanel, c);
    
    JComponent newECG = new NewTrendECG(23, 23, 49, 75);
    JPanel ecgPanel = new BlackPanel();
    ecgPanel.setLayout(new BorderLayout());
    ecgPanel.add(newECG, BorderLayout.EAST);
    
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 0.1;
        c.weighty = 0.0;
    internalPanel.add(ecgPanel, c);
    
    // Mdi frame
    add(_north, BorderLayout.NORTH);
    add(internalPanel, BorderLayout.CENTER);
    add(_scroll, BorderLayout.EAST);

    // Applies the starting Type's visibility to the apnea widgets before the window is marked
    // ready.
    setCorrectVisability();
    
    setReady();
  }
  
  /**
   * Enhanced Plus is considered only when the option level is neither basic nor enhanced; every
   * other case falls through to the Pro panel.
   */
  private TrendPanel getTrendWindow(TrendData td, TrendBar trendBar) {
    if (Opt.optInstance.isBasic())
      return new BasicTrendPanel(this, trendBar, td);
    else if (Opt.optInstance.isEnhanced())
      return new EnhancedTrendPanel(this, trendBar, td);
    else {
      // Check for Enhanced + variation
      if (Variation.ENHANCED_PLUS.isSelected()) 
        return new EnhancedPlusTrendPanel(this, trendBar, td);
      else
    // If not basic or enhanced then it is pro
    return new ProTrendPanel(this, trendBar, td);
    }
  }
  
  public boolean hasApneaData() {
    return  Feature.LX_SLEEP_APNEA.isActive() && Patient.patientSingleton.isOxyPatient();
  }
  
  private JPanel _north = new JPanel(new BorderLayout());
  
  private ApneaGraph apneaGraph;
  private JButton sleepOnButton;
  private JButton sleepOffButton;
  private ApneaData apneaData;
  private JPanel apneaPanel;
  private AHIDisplay ahiDisplay;
  
  
  static void init () {
    Sect section = Patient.patientSingleton.getSection("h.Trend");
    TrendPanel.reset();
    // The stored index is bounded by S.range to 0..2, the three Type constants. It is overridden
    // below to Arrhythmia when OPTION_ZERO_LEGACY is active.
    Globals.getInstance().setTrendWindowType(Type.values()[S.range(0, 2, section.intValue("Type"))]);
    _stBaseLine = section.color("StBaseLine");
    _stEvent = section.color("StEvent");
    _grid = section.color("Grid");
    _text = section.color("Text");
    _hr = section.color("Hr");
    _rr = section.color("RR");
    _st1 = section.color("St1");
    _st2 = section.color("St2");
    _drag = section.color("Drag");
    _oxi = section.color("Oxi");
    _oxiEvent = section.color("OxiEvent");
    _oxiHr = section.color("OxiHr");
    

    
    if (Feature.OPTION_ZERO_LEGACY.isActive())
      Globals.getInstance().setTrendWindowType(Type.Arrhythmia);
    return;
  }

  @Override
  void scrolling (boolean drag, final int val, Off off) {
    // A drag moves the shared current offset to the dragged position and updates the bar's time.
    // It also remembers the value so that the release can compare against it.
    if (drag) {
      Off._cur.set(off);
      Off._cur.setMinBoundary();
      _trendBar.setTime();
      _scroll.setDrag(true);
      _scroll.setPrev(val);
      _trendPanel.scroll();
    } else {
      // After a drag, the panel only needs a redraw if the new offset is still inside its range;
      // otherwise it resyncs. A release without a drag counts as a page click: a value below the
      // previous one pages up, otherwise down.
      if (_scroll.wasDrag()) {
        if (Off._cur.ge(_trendPanel.beg()) && Off._cur.le(_trendPanel.end())) // Only dirty if off is within range
          _trendPanel.setDirty();
        else
          _trendPanel.sync();
      }
      else
        _trendPanel.key (val < _scroll.getPrev() ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN, 0);
      _scroll.setDrag(false);
    }
  }

  /**
   * Selection bounds are divided into 30 second slices; each slice updates the graph and the
   * minute record at slice/2. Example: bounds 95000 and 30000 give start 3 and end 1, which are
   * swapped to 1..3. Minute records 0, 1 and 1 are then written, and graph slices 1 to 3 are
   * updated.
   */
  public void markSleepPeriod(boolean onOrOff) {
    int start = apneaGraph.getFirstSelected();
    int end = apneaGraph.getLastSelected();
    
    // Convert to 30 second slice indices
    start /= 30000;
    end /= 30000;
    if (start < 0)
      start = 0;
    if (start > end) {
      int swap = start;
      start = end;
      end = swap;
    }
    
    Min min = Min.minuteInstance;
    boolean sleepYes = onOrOff;
    for (int i = start; i <= end; i++) {
      // A missing minute record is skipped, but the graph slice is still updated.
      Min.MinuteRecord r = min.getRecord(i/2);
      if (r != null) {
        r.setSleepPeriod(sleepYes);
        min.put(i/2, r);
      }
      apneaGraph.updateSleep(i, sleepYes);
    }
    apneaGraph.clearSelection();
    repaint();
    
  }

  /**
   * Must be called before any selection change reaches selectionChanged, since that method enables
   * and disables these two buttons directly.
   */
  public void setSleepButtons(JButton sleepOnPeriod, JButton sleepOffButton) {
    sleepOnButton = sleepOnPeriod;
    this.sleepOffButton = sleepOffButton;
    disableSleepButtons();
  }

  @Override
  public void selectionChanged(SelectionSource source) {
    if (source.hasSelection())
      enableSleepButtons();
    else
      disableSleepButtons();
  }

  private void disableSleepButtons() {
    sleepOnButton.setEnabled(false);
    sleepOffButton.setEnabled(false);
  }

  private void enableSleepButtons() {
    sleepOnButton.setEnabled(true);
    sleepOffButton.setEnabled(true);
  }

  public void runSleepPeriod() {
    apneaGraph.clearSelection();
    apneaGraph.repaint();
    // Apnea data is reloaded only when the analysis completes; on failure or cancel,
    // runApneaAnalysis has already shown a dialog.
    BackgroundOperation.Result status = runApneaAnalysis(this);
    if (status == BackgroundOperation.Result.COMPLETED)
      apneaData.reload();
  }
  
  /**
   * Runs the analysis executable from the work directory as a background process and waits for its
   * Result. Only COMPLETED marks the patient's apnea data as up to date.
   */
  public static BackgroundOperation.Result runApneaAnalysis(JComponent window) {
    
    String workDir = com.prinodex.share.S.dirWork();
    File exeFile = new File(workDir, "apneanemonmain.exe");
    if (!exeFile.isFile())
      JOptionPane.showMessageDialog(null, "Program does not exist at expected location " + exeFile, "Error", JOptionPane.ERROR_MESSAGE);
    BackgroundOperation apneaAnalysisRun = new BackgroundProcessOperation("Running Sleep Apnea Analysis", exeFile.getPath());
    BackgroundOperation.Result run = apneaAnalysisRun.run();
    switch(run) {
    case COMPLETED:
      Patient.patientSingleton.setApneaUpToDate(true);
      break;
    case FAILED:
      JOptionPane.showMessageDialog(window, "Command '" + exeFile + "' failed with non-zero exit", "Error", JOptionPane.ERROR_MESSAGE);
      break;
    case CANCELED:
      JOptionPane.showMessageDialog(window, "Command canceled", "Warning", JOptionPane.WARNING_MESSAGE);
    }
    return run;
  }
  

  @Override
  public void update(Observable o, Object arg) {
    // Only TrendWindowType changes are handled; other Globals variables and arguments that are not
    // Globals.Variable are ignored.
    if (arg instanceof Globals.Variable) {
      switch((Globals.Variable)arg) {
        case TrendWindowType: {
          setCorrectVisability();
          break;
        }
      }
    }
  }

  /**
   * Apnea widgets are shown only for the Oxy type. When no apnea graph was built, nothing changes,
   * and the apnea panel is handled only if setApneaPanel supplied one.
   */
  private void setCorrectVisability() {
    Type type = Globals.getInstance().getTrendWindowType();
    
    boolean apneaVisible = type == Type.Oxy;
    if (apneaGraph != null) {
      apneaGraph.setVisible(apneaVisible);
      ahiDisplay.setVisible(apneaVisible);
      if (null != apneaPanel)
        apneaPanel.setVisible(apneaVisible);
    }
  }

  public void setApneaPanel(JPanel apneaPanel) {
    this.apneaPanel = apneaPanel;
    
  }
}
