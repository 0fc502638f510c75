/*
 * Builds and runs the main application window, and holds most program-wide functions. The
 * constructor parses the command line, bootstraps settings, licensing, menu, toolbar and status
 * bar, optionally asks for a login, then shows the window. Static fields hold process-wide state
 * that other classes read: the single frame instance, the version strings, and the print-mode
 * flags. Key presses and right-button releases are forwarded to Root, and closing the window goes
 * through exit. Printing sets the print and black-and-white flags, runs a one-page job whose
 * Printable is this frame, and printCleanup resets the flags afterwards.
 */
package com.prinodex.h4j;

import com.prinodex.share.BuildInfo;
import com.prinodex.share.CommandLineError;
import com.prinodex.share.CommandLineProcessor;
import com.prinodex.share.Feature;
import com.prinodex.share.InfoFile;
import com.prinodex.share.JComboTA;
import com.prinodex.share.MDate;
import com.prinodex.share.MDialog;
import com.prinodex.share.MText;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Morph;
import com.prinodex.share.NEMDialogBase;
import com.prinodex.share.NEMMainFrame;
import com.prinodex.share.NMLogger;
import com.prinodex.share.Nms;
import com.prinodex.share.ReportCharacteristicEvaluator;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.TeeOutputStream;
import com.prinodex.share.User;
import com.prinodex.share.UserDatabase;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * H4J main frame (window).
 * Also most of the basic program functions.
 * Menu, Toolbar, and Status bars.
 * The P inner class holds the toolbar at the top of the content pane.
 */
public class H4JFrame extends NEMMainFrame implements KeyListener, Printable {
  // Version constants //////////////////////////////////////////////////////
  static NMLogger logger = new NMLogger(H4JFrame.class);
  /**
   * Ver, Date and Version are filled by getVersion; Version is Ver plus an alpha or beta warning
   * block when one applies.
   */
  static String Ver;
  static String Date;
  static String Version;
  static boolean _isAlpha;
  static boolean _isBeta = false;
  /**
   * _isBW and _isPrint are true only while a print job is being set up or run; printCleanup clears
   * both, and rendering code reads them through isBW and isPrint.
   */
  private static boolean _isBW;
  private static boolean _isPrint;
  private static UserDatabase userDB;
  /**
   * Screen snapshot taken by printDialogMany; while it is non-null, print(Graphics,...) draws this
   * image instead of painting the frame.
   */
  static BufferedImage _bi = null;
  /**
   * Set first thing in the constructor; the Pageable built in print() returns it as the page's
   * Printable.
   */
  static H4JFrame h4jSingleton = null;
  static Container _cont;
  static P _p;
  static String _title = "Holter 5";
  public static boolean inTestingMode = false;
  /**
   * Stays UNKNOWN unless the -login option is given, in which case it is replaced by the user the
   * login dialog returns.
   */
  public User currentUser = User.UNKNOWN;
    
  @Override
  public void keyPressed (KeyEvent k) {
    // Every key press goes straight to Root; typed and released events are ignored.
    Root.key(k);
  }
  
  @Override
  public void keyTyped(KeyEvent k) {
  }
  
  @Override
  public void keyReleased(KeyEvent k) {
  }
  
  static boolean isPrint() {
    return _isPrint;
  }
  
  static boolean isBW() {
    return _isBW;
  }
  
  /**
   * Notified of patient open, close and write events; patientUIAdapter is added by inits and an
   * audit listener is added in login mode.
   */
  Collection<PatientListener> listeners = new ArrayList<PatientListener>();
  PatientUIAdapter patientUIAdapter;
  
  /**
   * Default constructor
   */
  public H4JFrame() {
    // An empty argument array means every command-line option takes its default.
    this(new String[0]);
  }
    
  /**
   * Constructor taking the command line arguments
   */
  H4JFrame(String[] argv) {
    // Parsing comes first, so a bad command line ends the program through S.fatal before any other
    // setup runs.
    CommandLineProcessor cmdLine = buildCommandLineProcessor(argv);
    // Set before any initialisation so code run during startup can already reach this frame.
    H4JFrame.h4jSingleton = this;
    S.setTopFrame(this);
    S.init0(argv);
    // When the INI file is missing or the .newInstall marker exists, control is handed to util.jar
    // and the process exits without building the window.
    if (!S.isFile(S.iniFname()) || S.isFile(S.dirWork(), ".newInstall")) {
      if (S.isFile(S.dirWork()+"util.jar")) {
        S.jexec("util", false, null);
      } else {
        S.err("Not found: "+S.normalizePathSeparators(S.dirWork()+"util.jar"));
      }
      System.exit(0);
    }
    S.init1("h4j", "ids.ini", "help.ini");
    inits(S.getWorkingDir());
    BuildInfo bi = BuildInfo.getInstance();
    logger.info("Starting H4J version " + bi.getBuildID() + " " + bi.getBuildNumber());
    logger.info("Dongle # " + Opt.t.dongleSn());
    // An unlicensed variation ends the program here, before the menu or window is built.
    if (Opt.t.getVariation() == Variation.UNLICENSED) {
      String message = Symbol.No_Valid_License.getText();
      S.fatal(message);
    }
    
    new Menu(Cmd.cmdInstance, Opt.optInstance.getMenuIniFileName());
    Opt.optInstance.setMenuOptions(Menu.menuInstance);
    _cont = this.getContentPane();
    _cont.add(_p = new P(),"North");
    _cont.add(StatusBar.t,"South");
    // Closing must not dispose the frame directly; the window listener below routes it to exit,
    // which may only close the current view.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addRightButton(this);
    this.addKeyListener(this);
    this.getRootPane().setJMenuBar(Menu.menuInstance);
    this.setContentPane(_cont);
    setVisible(true);
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) { exit(); }
      });

    File userDBFile = new File(new File(S.dirWork()), "user.db");
    Cmd.cmdInstance._ready = true;
    try {
      userDB = new UserDatabase(userDBFile);
    } catch (IOException e) {
      S.fatal("Cannot acces user database " + userDBFile.getAbsolutePath());
    }
    // The option value is compared with Boolean true, so the login dialog appears only when -login
    // is given.
    if (cmdLine.getOption("login").getValue().equals(true)) {
      LoginDialog dialog = new LoginDialog(this, userDB);
      // TODO Read this from somewhere
      dialog.setRegisterNewUsers(true);
      dialog.setVisible(true);
      // A null user means the dialog closed without a login, which ends the program.
      currentUser = dialog.getUser();
      if (currentUser == null) {
        S.fatal("Login required");
      }
        // In login mode each opened patient gets a PatientAuditRecorder.
        addListener(new PatientListener() {
          public void patientOpened(Patient pat) {
            new PatientAuditRecorder(pat);
          }
          public void patientClosing(Patient pat) {
          }
          public void patientFileWritten(Patient pat) {
          }
      });
    }
    // Run last, once Ini, Opt and Cmd all exist: the alpha/beta banner, the date format, and
    // Ini.testOpen.
    testVersionToShowAboutBox();
    Ini.iniSingleton.setDateFormat();
    Ini.iniSingleton.testOpen();
  }

  /**
   * Define command line arguments and initialize
   */
  private CommandLineProcessor buildCommandLineProcessor(String[] argv) {
    // Option defaults: lang is "en", the other string options are null.
    CommandLineProcessor proc = new CommandLineProcessor();
    // TODO add proper descriptions to these
    proc.addBoolean("flash", "enable flash");
    proc.addBoolean("data", "enable flash");
    proc.addBoolean("log", "enable debugging log");
    proc.addString("pat", "open the given patient number", null);
    proc.addBoolean("h", "Show help");
    proc.addBoolean("le", "run in basic level");
    proc.addBoolean("le+", "run in Enhanced level");
    proc.addBoolean("le++", "run in Enhanced Plus level");
    proc.addString("work", "working directory", null);
    proc.addString("jfn", "jar file name", null);
    proc.addString("ini", "INI file name", null);
    proc.addString("lang", "language to use", "en");
    proc.addBoolean("log-unknown", "log unknown symbols");
    proc.addBoolean("use-symbol-names", "use symbol names instead of values");
    proc.addString("res", "res file directory", null);
    proc.addString("debug", "debugging level", null);
    proc.addBoolean("login", "prompt for user log in information");
    try {
      proc.parse(argv);
    } catch (CommandLineError e) {
      // TODO Specific info to help users fix the problem
      S.fatal("Error processing command line");
    }
    return proc;
  }
  
  private void initEncryption() {
    String encryptionField = Ini.iniSingleton.f("Settings/UseEncryption");
    // The value counts as on if it contains "1", "on" or "true" anywhere; for example "on", "10"
    // and "true" all activate encrypted export files.
    if (encryptionField != null && (encryptionField.contains("1") || encryptionField.contains("on") || encryptionField.contains("true"))) {
      Feature.ENCRYPTED_EXPORT_FILES.setActive(true);
    }
  }
  
  /**
   * Order matters here: Ini must exist before getVersion, initEncryption and initLogging read
   * settings, and Nms is initialised with the INI file name before registration, date and time
   * calls.
   */
  private void inits(File workDir) {
    MText._selectAll = true;
    JComboTA._ignoreCase = false;
    ReportCharacteristicEvaluator.evaluator = new H4JReportCharacteristicEvaluator();
    patientUIAdapter = new PatientUIAdapter();
    addListener(patientUIAdapter);
    new StatusBar();
    new Ini(workDir);
    getVersion();
    new Patient();
    new Cmd();
    new IniJput();
    initEncryption();
    initLogging();
    // The open-instance lock file is skipped in testing mode or when the "mi" setting is true;
    // exit unlocks under the same "mi" test.
    if (!inTestingMode && ! Ini.iniSingleton.set().
        booleanValue("mi",Sect.EFieldReturnBehavior.Fake))
      Nms.lockFile(".h4j.open");
    Nms.init(S.dirWork(), Ini.iniSingleton.fname());
    Nms.reg(Opt.optInstance.reg(), Opt.optInstance.network(),
            Opt.optInstance.regBits());
    Nms.date();
    Nms.time(Ini.iniSingleton.set().fieldValue("override24",
        Sect.EFieldReturnBehavior.Null));
    // Window placement: saved coordinates if they are real and at least 10 wide; in flash mode a
    // fixed 50-label-wide strip; otherwise centred, then maximised.
    if (!Ini.iniSingleton._coord._faked && Ini.iniSingleton._coord.width >= 10) {
      this.setBounds(Ini.iniSingleton._coord);
    }
    else if (Opt.optInstance.isFlash())
      this.setBounds(0, S.hl(5), S.labelWidth(50), S.hl(30));
    else {
      S.centerWin(this, S.w()-S.labelWidth(10), S.h()-S.hl(10));
      this.setExtendedState (Frame.MAXIMIZED_BOTH);
    }
    startTick();
  }
    
  private void startTick() {
    // Calls Nms.tickCount every 15 seconds for the life of the program; an UnsatisfiedLinkError
    // ends the loop with a message on stderr.
    Thread timerThread = new Thread() {
        public void run() {
          try {
            while(true) {
              Nms.tickCount();
              try {
                Thread.sleep(15000);
              } catch(InterruptedException ie) {
                // do nothing
              }
            }
          } catch (UnsatisfiedLinkError e) {
            System.err.println("Using old version of jnms.dll.  Please update to newer version.");
          }
        }
      };
    // Daemon so this endless loop does not keep the JVM running after the window exits.
    timerThread.setDaemon(true);
    timerThread.start();
  }

  private void initLogging() {
    String loggingField = Ini.iniSingleton.f("Settings/DebugLogging");
    if (loggingField != null && (loggingField.contains("1") || loggingField.contains("on") || loggingField.contains("true"))) {
      Feature.DEBUG_LOGGING.setActive(true);
    }
    if (!Feature.DEBUG_LOGGING.isActive())
      return;

    LogManager manager = LogManager.getLogManager();
    Logger prinodexLogger = Logger.getLogger("com.prinodex");
    // If the com.prinodex logger already logs INFO, for example from an external configuration,
    // that configuration is kept.
    if (prinodexLogger.isLoggable(Level.INFO))
      return;
    try {
      // readConfiguration replaces the whole LogManager configuration with the bundled
      // debug-logging.properties resource.
      manager.readConfiguration(this.getClass().
                getResourceAsStream("debug-logging.properties"));
      Logger.getLogger("com.prinodex").info("Loging turned on from debug file at "
          +new Date());
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
      S.err("Error initializing logging");
    }
  }
  
  /**
   * Program entry point
   */
  public static void main(String[] argv) {
    // Output is captured before the frame is built, so startup messages also reach the log files.
    captureOutput();
    new H4JFrame(argv);
  }
  
  private static void captureOutput() {
    FileOutputStream fos;
    try {
      // Both files are created in the current directory and overwritten at each start; if one
      // cannot be opened, that stream stays unchanged.
      fos = new FileOutputStream("holter-stdout.txt");
      System.setOut(new TeeOutputStream(System.out, fos));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    try {
      fos = new FileOutputStream("holter-stderr.txt");
      System.setErr(new TeeOutputStream(System.err, fos));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }
  
  //----------------------------------------------------------------------
  // E X I T [x]
  //----------------------------------------------------------------------
    
  /**
   * Write out files and exit
   */
  void exit() {
    // With a view open and debug off, closing only removes that view; otherwise the full shutdown
    // runs: unlock, save Ini, close patient and files, end Nms, then saveAndExit.
    if(Root.cur() != null && !Ini.iniSingleton.isDebug())
      Root.remove();
    else { // stop now
      if(! Ini.iniSingleton.set().
          booleanValue("mi",Sect.EFieldReturnBehavior.Fake))
        Nms.unlock();
      Ini.iniSingleton.exit();
      Patient.patientSingleton.close();
      Files.closeAll();
      Nms.exit();
      // The util jar is run quietly only when iText.jar is present in the Java extension
      // directory.
      if(S.isFile(S.javaExtDir(), "iText.jar"))
    	  S.jexec("util",false, "-quiet");
      S.saveAndExit();
    }
  }
  
  /**
   * General right button support
   *
   * @param c Sub-class of Component
   */
  void addRightButton(Component c) {
    // A mouse release that Graph.mouseR accepts is treated as a right-button action on the current
    // Root view.
    c.addMouseListener(new MouseListener() {
        public void mouseClicked(MouseEvent e)  {}
        public void mouseEntered(MouseEvent e)  {}
        public void mouseExited(MouseEvent e)   {}
        public void mousePressed(MouseEvent e)  {}
        public void mouseReleased(MouseEvent e) {
          if(Graph.mouseR(e))
            Root.mouseRight();
        }});
    // right button keys
    final int keys[] = { KeyEvent.VK_MINUS, KeyEvent.VK_EQUALS, // 45 61
                         KeyEvent.VK_A, KeyEvent.VK_Q, KeyEvent.VK_W, // 65 81 87
                         KeyEvent.VK_NUMPAD0, KeyEvent.VK_NUMPAD1, // 96-105
                         KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD3,
                         KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD5,
                         KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7,
                         KeyEvent.VK_NUMPAD8, KeyEvent.VK_NUMPAD9, // 105
                         KeyEvent.VK_ADD, KeyEvent.VK_CLEAR, // 107 12
                         KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_HOME,
                         KeyEvent.VK_INSERT, KeyEvent.VK_LEFT,
                         KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP,
                         KeyEvent.VK_RIGHT, KeyEvent.VK_SPACE,
                         KeyEvent.VK_SUBTRACT, KeyEvent.VK_UP,
                         KeyEvent.VK_F12, // 123
                       };
    // Each key is registered WHEN_IN_FOCUSED_WINDOW so it reaches Root.key whichever child
    // component has focus.
    ActionListener event;
    JRootPane root = this.getRootPane();
    _root: // right or mouse [3]
    for(int i=0; i<keys.length; i++) {
	  final int key = keys[i];
      // F12 is bound only with Alt held; every other key is bound unmodified.
      final int mask = key==KeyEvent.VK_F12? KeyEvent.ALT_MASK : 0;
      event = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	          // The modifiers of the action event are passed on, so Root can tell Ctrl or Alt
	          // variants from the plain key.
	          Root.key(key,e.getModifiers());
	}
      };
      root.registerKeyboardAction(event,KeyStroke.getKeyStroke(key,mask),
				  JComponent.WHEN_IN_FOCUSED_WINDOW);
      // other weird workarounds
      _default: {
	// Ctrl+Home and Ctrl+End get the same listener as plain Home and End.
	if(key == KeyEvent.VK_END || key == KeyEvent.VK_HOME)
	  root.registerKeyboardAction(event,
	        KeyStroke.getKeyStroke(key,KeyEvent.CTRL_MASK),
		JComponent.WHEN_IN_FOCUSED_WINDOW); }
      _default: {
	// Alt+Left and Alt+Right likewise reuse the plain arrow listener.
	if(key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT)
	  root.registerKeyboardAction(event,
	        KeyStroke.getKeyStroke(key, KeyEvent.ALT_MASK),
		JComponent.WHEN_IN_FOCUSED_WINDOW); }
    }
  }
  
  //----------------------------------------------------------------------
  // C L A S S P: ]                                                     [P
  //----------------------------------------------------------------------
  /**
   * Top panel of this frame holding the tool bar
   */
  class P extends JPanel {
    /**
     * Constructor
     */
    P() {
      // The toolbar sits at the north edge of this panel, which itself is at the north of the
      // content pane.
      this.setLayout(new BorderLayout());
      this.add(new Tool(),"North");
    }

    //----------------------------------------------------------------------
    // P R I N T [r]
    //----------------------------------------------------------------------

    /**
     * Print Image
     */
  }

  /**
   * Sets up a single page whose imageable area is the whole paper, with this frame as its
   * Printable, then picks the dialog to run by the current view.
   */
  public int print() {
    PrinterJob pj = PrinterJob.getPrinterJob();
    PageFormat pf = pj.defaultPage();
    final double h = 0;
    // define printable area, all of it
    Paper pp = pf.getPaper();
    // h is 0, so the imageable area starts at the top edge of the paper.
    pp.setImageableArea(0,h,pp.getWidth(),pp.getHeight());
    pj.setPrintable(this);
    pf.setPaper(pp);
    final PageFormat fpf = pf; // must be final for anonymous class
    pj.setPageable(new Pageable() {
        public int getNumberOfPages() { return 1; }
        public Printable getPrintable(int pi) throws IndexOutOfBoundsException {
          return h4jSingleton; }
        public PageFormat getPageFormat(int pi)
          throws IndexOutOfBoundsException { return fpf; }
      });
    _isPrint = true;
    // Black-and-white unless the PrintColor setting is true; Morph is told so drawing code follows
    // the same mode.
    _isBW = !Ini.iniSingleton.set().
                              booleanValue("PrintColor",Sect.EFieldReturnBehavior.Fake);
    Morph.setBW(_isBW);
    // For an Mdi view the graphs are marked dirty and old so they redraw for print; if either pane
    // shows many ECGs, the snapshot-based dialog is used.
    if(Root.cur() instanceof Mdi) { // top near ECG
      Mdi mdi = (Mdi)Root.cur();
      Graph graph  = mdi.panex();
      Graph graph1 = mdi.panex1();
      DC.t.setDirty();
      graph.setOld(); // print with B&W bitmap every time
      if((graph instanceof Ecg && ((Ecg)graph).isMany()) ||
         (graph1 instanceof Ecg && ((Ecg)graph1).isMany())) {
        printDialogMany(pj,mdi);
      } else {
        printDialog(pj,mdi);
      }
    } else {
      printDialog(pj,null);
    }
    return 0;
  }

  /**
   * Do print dialog, hide, show and restore boolean
   */
  void printDialog(PrinterJob pj,Mdi mdi) {
    // The job prints only when the user confirms the dialog; double buffering is off while
    // printing, and any exception is shown with S.ok.
    if(pj.printDialog()) {
      // no update in print mode
      RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
      try { pj.print(); } catch(Exception e) {
        S.ok(e.toString()); } // cause repaint not desired
      RepaintManager.currentManager(this).setDoubleBufferingEnabled(true);
    }
    // Cleanup runs even when the dialog is cancelled, so the print flags never stay set.
    printCleanup(mdi);
  }

  /**
   * Reset repaint stuff
   */
  void printCleanup(Mdi mdi) {
    // Resets every print-mode flag and the snapshot, and redraws the Mdi graph in normal colour.
    this.requestFocus(); // repaint
    _isPrint = false;
    _isBW = false;
    _bi = null;
    Morph.setBW(false);
    if(mdi != null) {
      DC.t.setDirty();
      mdi.panex().setOld(); // exit black and white mode
    }
  }

  /**
   * Do multiple ECG print dialog, hide, show and restore boolean
   */
  void printDialogMany(final PrinterJob pj,final Mdi mdi) {
    // Double buffering stays off until the deferred print below finishes.
    RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
    Graph graph  = mdi.panex();
    Graph graph1 = mdi.panex1();
    Ecg many[];
    // Takes the ECG list from whichever pane is an Ecg; print() only gets here when one of them
    // is.
    if(graph instanceof Ecg) {
      many = ((Ecg)graph).many();
    } else {
      many = ((Ecg)graph1).many();
      graph1.setOld();
    }
    for(int i=0; i<many.length; i++) {
      // Only non-hidden ECGs are marked for redraw.
      if(!many[i]._m._hide) many[i].setOld();
    }
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Runs after events already queued, so the snapshot reflects the redraws requested
          // above; it is then printed by print(Graphics,...).
          _bi = getSnap(); // hide ECGs
          try {
            if(pj.printDialog()) { pj.print(); }
          } catch(Exception e) { S.ok(e.toString()); } // cause repaint not desired
          RepaintManager.currentManager(H4JFrame.this).setDoubleBufferingEnabled(true);
          printCleanup(mdi);
        }
      });
  }

  /**
   * Actual Page printing
   *
   * @param g Java  Graphics
   * @param pf PageFormat
   * @param pageIndex Page number (usually 0)
   * @return PAGE_EXISTS for OK or NO_SUCH_PAGE
   */
  public int print(Graphics g,PageFormat pf,int pageIndex)
    throws PrinterException {
    // Only page 0 exists; any higher index ends the job.
    if(pageIndex >= 1) return Printable.NO_SUCH_PAGE;
    Graphics2D g2 = (Graphics2D)g;
    // page
    Component cur = Root.cur();
    // 54 points is three quarters of an inch at 72 points per inch.
    final double margin = 54; // inches * 72
    double scale = 1.0;
    final double pw = pf.getImageableWidth() - (margin*2);
    double w = getWidth();
    NEMDialogBase mdlg = null;
    if(PatientDialog.isUp())
      mdlg = PatientDialog.patDlgSingleton;
    else if(cur instanceof MDialog)
      mdlg = (NEMDialogBase)cur;
    else if(mdlg != null) {
      w = mdlg.getWidth();
    }
    // Shrinks only, never enlarges: with a 612-point imageable width, pw is 612 - 108 = 504, so a
    // 1008-pixel frame prints at scale 0.5 and a 400-pixel one at 1.0.
    if(w > pw) scale = pw / w;
    g2.translate(margin,margin);
    g2.scale(scale,scale);
    // A dialog prints itself; otherwise a header line with patient name, ID and print date and
    // time is drawn at the top, then the snapshot 18 units below it or the frame painted directly.
    if(mdlg != null) {
      mdlg.print(g2);
    } else {
      Symbol labelSymbol = Symbol.ensureSymbol(".PatientName");
      Symbol idSym = Symbol.ensureSymbol(".IdNo");
      g2.setFont(E.Font20);
      g2.drawString(labelSymbol.getText()+": "+
                    Patient.patientSingleton.patName()+"     "+
		    idSym.getText()+": "+
                    Patient.patientSingleton.sectionZero().
                      fieldValue("IdNo")+"     "+
                    E.Print_Date +
                    " " + MDate.iso() + "  " +MTimeUtils.iso(), 0, 0);
      if(_bi != null)
        g2.drawImage(_bi,0, 18, this); // already in RGB
      else
        print(g2);
      }
    return Printable.PAGE_EXISTS; // 0
  }
  
  /**
   * Image of all components on screen
   *
   * @return BufferedImage of Frame
   */
  BufferedImage getSnap() {
    BufferedImage bi = null;
    try {
      // Captures the frame's on-screen rectangle; on failure the error is logged and null is
      // returned, so printing falls back to painting the frame.
      Robot rob = new Robot();
      Rectangle rect = this.getBounds();
      bi = rob.createScreenCapture(rect);
    }
    catch(Exception e) {
      S.debug(e.toString());
    }
    return bi;
  }
  
  /**
   * Position below tool bar
   *
   * @param dlg JDialog
   */
  void centerBelowToolbar(JDialog dlg) {
    int y;
    // Places the dialog just below the visible toolbar, or at the top of the toolbar panel if it
    // is hidden, plus half a line height; x is left unchanged.
    if(Tool.t != null && Tool.t.isVisible())
      y = Tool.t.getLocationOnScreen().y + Tool.t.getBounds().height;
    else
      y = _p.getLocationOnScreen().y;
    dlg.setLocation(dlg.getBounds().x,y+S.hl(0.5));
  }
  
  /**
   * Show the About dialog for alpha or beta versions
   */
  void testVersionToShowAboutBox() {
    // For alpha or beta builds outside anno and flash modes, an alpha or beta marker file is
    // touched and the About box shown unless the nobanner debug flag is set; otherwise both
    // markers are removed.
    if(!Opt.optInstance.isAnno() && !Opt.optInstance.isFlash() &&
       (_isAlpha || _isBeta)) { // always *.beta or *.alpha
      S.touch(S.dirWork((_isAlpha ? "alpha" : "beta")));
      if(!Ini.iniSingleton.debugB("nobanner"))
        Cmd.cmdInstance.cmd(ECmd.CmdAbout);
    } else {
      S.rm(S.dirWork("alpha"));
      S.rm(S.dirWork("beta"));
    }
  }

  /**
   * Builds the version strings
   */
  void getVersion() {
    // Ver combines the version string, variation name and info string on two lines; Version adds
    // the release warning.
    BuildInfo info = BuildInfo.getInstance();
    _isAlpha = info.isAlpha();
    Ver = info.getVersionString() + " " + Opt.optInstance.getVariation().getName();
    Ver += "\n" + info.getInfoString();
    Date = info.getBuildTimeStampString();
    Version = Ver;
    if(_isAlpha)
      Version += "\nALPHA RELEASE\nNOT VALIDATED FOR CLINICAL USE"+
                 "\nCAVEAT EMPTOR !!!";
    else if(_isBeta)
      Version += "\nBETA RELEASE\nVALIDATED FOR CLINICAL USE";
  }

  /**
   * Getter for title
   */
  public static String get_title() {
    return _title; }
    
  public void addListener(PatientListener listener) {
    listeners.add(listener);
  }
  
  public void removeListener(PatientListener listener) {
    listeners.remove(listener);
  }

  private InfoFile _info = null;
  /**
   * Created on first call and reused afterwards.
   */
  public InfoFile getInfo() {
    if(null == _info)
      _info = new InfoFile(S.dirWork());
    return _info;
  }
}
