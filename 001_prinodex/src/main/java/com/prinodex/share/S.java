package com.prinodex.share;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.share.symbol.SymbolSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 *
 * Basic utility methods
 *
 */
public final class S {
	private S() {
	}

	/**
	 * Default handler: logs the message and shows a dialog.
	 */
	static ErrorMessageHandler messageHandler = new ErrorMessageHandler() {
		// The handler reads logger only when called, so it does not matter that logger is declared
		// after this field.
		public void fatal(IOException e, String message) {
			if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'fatal'");
			logger.severe(message, e);
			ErrorDialog.fatalDialog(S.getTopFrame(), message, e);
		}

		public void warning(String message) {
			if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'warning'");
			logger.warning(message);
			JOptionPane.showMessageDialog(S.getTopFrame(), message, "Error", JOptionPane.WARNING_MESSAGE);
		}

		public void fatal(String msg, String origMsg, Exception stack) {
			if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'fatal'");
			logger.severe(msg, stack);
			ErrorDialog.fatalDialog(S.getTopFrame(), msg, stack);
		}
	};

	public static void setMessageHandler(ErrorMessageHandler handler) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'setMessageHandler'");
		// fatal and warn always call the current handler, so it must not be null.
		messageHandler = handler;
	}

	/**
	 * Logger for this class.
	 */
	public final static NMLogger logger = new NMLogger(S.class);

	/**
	 * Digits 0-9
	 */
	public final static String Digits = "01234567890";

	/**
	 * Whitespace
	 */
	public final static String SP = " \t\n\r\f";

	/**
	 * Maker notice
	 */
	public static final String NEM = "Example Medical Co.\nManufactured by Sample Devices for Example";

	/**
	 * Symbol for error
	 */
	public final static String ErrTitle = "Title.Err";

	/**
	 * Symbol for "working"
	 */
	public final static String TextWorking = "Text.Working";

	/**
	 * Symbol for "File not found"
	 */
	public final static String ErrFileNotFound = "Err.FileNotFound";

	/**
	 * Symbol for error "Directory not found"
	 */
	public final static String ErrDirNotFound = "Err.DirNotFound";

	/**
	 * English in ISO_639
	 */
	public final static String English = Locale.ENGLISH.getLanguage();

	/**
	 * File containing language
	 */
	public final static String LangFname = ".language";


	/**
	 * minimum dpi for hi-quality
	 */
	public final static int HiDPI = 120;

	/**
	 * minimum width for hi-quality
	 */
	public final static int HiW = 1024;

	/**
	 * log10(e)
	 */
	public final static double Log10e = .434294481903252;

	/**
	 * Decimal point as a character
	 */
	public final static char DecimalPt;

	/**
	 * Decimal point as a string
	 */
	public final static String DecimalPtStr;

	/**
	 * true if Java version >= 1.4; false otherwise
	 */
	public final static boolean Is1P4;

	/**
	 * True for local usage: enables console output and error/warning files
	 */
	private static boolean _local = true;

	/**
	 * Name of the app being run
	 */
	private static String _app = "";

	/**
	 * Command line used to launch this app
	 */
	private static String _argv;

	/**
	 * Version of command line passed to app
	 */
	private static String[] _argv0;

	/**
	 * Did the most recent atoi, atol, or atod return garbage data
	 */
	private static boolean _atoErr = false;

	/**
	 * Most recently tested file, or null if none tested, or most recent didn't
	 * exist
	 */
	private static File _lastIsFile;

	/**
	 * Most recently tested file name, or null if none tested, or most recent
	 * didn't exist
	 */
	private static String _lastIsFname;

	/**
	 * Language to display
	 */
	private static String _lang = null;

	/**
	 * Work directory with trailing slash
	 */
	private static String _dirWork = ".";

	/**
	 * Directory with basic resource files, with trailing slash
	 */
	private static String _dirRes = "res";

	/**
	 * Directory with shared resources like fonts, with trailing slash
	 */
	private static String _dirShare = null;

	/**
	 * Directory with shared for all, with trailing slash
	 */
	private static String _dirShareAll = null;

	/**
	 * Initial application directory, with trailing slash
	 */
	private static String _dirApp = null;

	/**
	 * Initial application/language directory, with trailing slash
	 */
	private static String _dirAppLang = null;

	/**
	 * To get resources from a jar file
	 */
	private static String _resourceLocator;

	/**
	 * Name of the .ini file
	 */
	private static String _iniFname = "h4w.ini";

	/**
	 * Last error, if any
	 */
	private static String _errLast = null;

	/**
	 * Debug level set by the "-debug" option.
	 */
	private static int _debug = 0;

	/**
	 * Number of warns issued
	 */
	private static int _warnCnt = 0;

	/**
	 * Height in pixels of a button
	 */
	private static int _buttonLineHeight;

	/**
	 * Height in pixels of a line of text
	 */
	private static int _labelLineHeight;

	/**
	 * Width in pixels of EM
	 */
	private static int _labelWidthEM;

	/**
	 * Top of hierarchy of frames in this app.
	 */
	private static JFrame _top = null;

	/**
	 * Toolkit used to get stuff like screen size
	 */
	private static Toolkit _tk;

	/**
	 * "working ..." dialog
	 */
	private static JDialog _working = null;

	/**
	 * "Saved ..." dialog
	 */
	private static JDialog _saved = null;

	/**
	 * True if running from jar file
	 */
	private static boolean _useJar = true;

	/**
	 * True if recursion on "fatal" at onset of system exit
	 */
	private static boolean _fatalRecurse = false;

	/**
	 * true if an explicit "-res" directory option was found in command line
	 */
	private static boolean _isResOpt = false;

	/**
	 * Message displayed by working(true) or working(true, Component);
	 */
	private static String _workingStr = null;

	/**
	 * Parent for message displayed by working(true) or working(true,
	 * Component);
	 */
	private static Component _workingParent = null;

	/**
	 * For timer()
	 */
	private static long _timer0 = 0L;

	/**
	 * Contents of the .language file read at startup.
	 */
	private static String _langRead = null;

	/**
	 * Override message displayed by working(true) or working(true, Component);
	 */
	private static String _workingStrOverride = null;

	/**
	 * Measures UI metrics and reads locale settings.
	 */
	static {
		// Measured once from the default "M" label and button; hl, hb and labelWidth multiply
		// these values, so later font or look-and-feel changes are not reflected.
		Dimension dL = new JLabel("M").getPreferredSize();
		_labelWidthEM = dL.width;
		_labelLineHeight = dL.height;
		_buttonLineHeight = new JButton("M").getPreferredSize().height;
		_tk = Toolkit.getDefaultToolkit();
		// Read once from the default locale at class load; lang() does not change it later.
		DecimalPt = new DecimalFormatSymbols().getDecimalSeparator();
		DecimalPtStr = String.valueOf(DecimalPt);
		// Lexicographic as well: "1.8.0" and "11" both count as at least "1.4".
		Is1P4 = javaVersion().compareTo("1.4") >= 0;
	}

	/**
	 * Returns the name of the application.
	 */
	public static String app() {
		return _app;
	}

	/**
	 * Returns the original command line passed to app.
	 */
	public static String argv() {
		return _argv;
	}

	/**
	 * Returns the array representing the original command line passed to app.
	 */
	public static String[] argv0() {
		return _argv0;
	}

	/**
	 * Converts a char array to an integer. You can use either a leading 0x to
	 * force a hex value, otherwise decimal is assumed.
	 */
	public static int atoi(char[] buf) {
		return atoi(String.valueOf(buf));
	}

	/**
	 * Returns true if the most recent atoi, atol, or atod return garbage data.
	 */
	public static boolean atoErr() {
		return _atoErr;
	}

	/**
	 * Generates beep.
	 */
	public static void beep() {
		java.awt.Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Returns the current localized decimal point character
	 */
	public static char decimalPt() {
		return DecimalPt;
	}

	/**
	 * Returns the current localized decimal point character converted to a
	 * string
	 */
	public static String decimalPtStr() {
		return DecimalPtStr;
	}

	/**
	 * Converts a long to a string with 2 implied decimal places (see dectoa()).
	 */
	public static String dectoa(long val) {
		return dectoa(val, 2, false);
	}

	/**
	 * The original application directory, with trailing slash
	 */
	public static String dirApp() {
		return _dirApp;
	}

	/**
	 * The original application/language directory, with trailing slash
	 */
	public static String dirAppLang() {
		return _dirAppLang;
	}

	/**
	 * Returns the current "resource locator": the path to look for resources.
	 * "/" separates paths.
	 */
	public static String getResourceLocator() {
		return _resourceLocator;
	}

	/**
	 * Convenience: the current "resource locator" with trailing "/" and append
	 * resource parameter. "/" separates paths.
	 */
	public static String getResourceLocator(String resource) {
		return _resourceLocator + "/" + resource;
	}

	/**
	 * Returns the directory where resources are found, with trailing slash.
	 */
	public static String dirRes() {
		return _dirRes;
	}

	/**
	 * Returns the directory where shared resources are found, with trailing
	 * slash
	 */
	public static String dirShare() {
		return _dirShare;
	}

	/**
	 * Returns the directory where files are shared for all, with trailing slash
	 */
	public static String dirShareAll() {
		return _dirShareAll;
	}

	/**
	 * Returns the "jars" directory in the work directory.
	 */
	public static String dirJars() {
		return dirWork("jars");
	}

	/**
	 * Returns the work directory, with trailing slash.
	 * 
	 * @see com.prinodex.share.S#getWorkingDir()
	 */
	public static String dirWork() {
		return _dirWork;
	}

	/**
	 * Returns the current language directory.
	 * 
	 * @return Language directory
	 */
	public static File getLanguageDir() {
		return new File(getWorkingDir(), "lang");
	}

	/**
	 * Returns the work directory.
	 * 
	 * @return Current work directory.
	 */
	public static File getWorkingDir() {
		return new File(_dirWork);
	}

	/**
	 * Returns the settings directory.
	 * 
	 * @return Current settings directory.
	 */
	public static File getSettingsDir() {
		return new File(getWorkingDir(), "set");
	}

	/**
	 * Prefixes work directory to file name, returns result.
	 */
	public static String dirWork(String fname) {
		return buildFileName(_dirWork, fname);
	}

	/**
	 * Returns the screen dpi.
	 */
	public static int dpi() {
		return _tk.getScreenResolution();
	}

	/**
	 * Converts a double to a string (see dtoa()): width=0, ndec=2
	 */
	public static String dtoa(double val) {
		return dtoa(val, 2, 0);
	}

	/**
	 * Converts a double to a string (see dtoa()): width=0, ndec=ndec
	 */
	public static String dtoa(double val, int dec) {
		return dtoa(val, dec, 0);
	}

	/**
	 * Converts the byte array to a string, prints it to the PrintStream and
	 * returns the string.
	 */
	public static String dump(PrintStream pw, byte[] bytes) {
		return dump(pw, bytes, 0, bytes.length);
	}

	/**
	 * Converts the byte array to a string, prints it to System.out, and returns
	 * the string.
	 */
	public static String dump(byte[] bytes) {
		return dump(bytes, 0, bytes.length);
	}

	/**
	 * Converts the byte array to a string and prints it to System.out. Output
	 * is 16 columns.
	 * 
	 * @param bytes
	 *            Array to dump
	 * @param beg
	 *            Starting position in array
	 * @param len
	 *            Number of bytes to dump
	 * @return String form of dumped array
	 */
	public static String dump(byte[] bytes, int beg, int len) {
		return dump(System.out, bytes, beg, len);
	}

	/**
	 * Call err with error message for failure to open a file with opening name
	 * and text of embedded error message.
	 */
	public static void errFileOpen(String fname, String e) {
		err(Symbol.Err_FileCantOpen.getText() + fname + (e == null ? "" : e));
	}

	/**
	 * @see com.prinodex.share.S#setErrLast(java.lang.String)
	 */
	public static String errLast() {
		return _errLast;
	}

	/**
	 * Invokes executable 'exe', optionally waiting until it's done.
	 */
	public static int exec(String exe, boolean wait) {
		return exec(exe, wait, null);
	}

	/**
	 * Screen height in pixels.
	 */
	public static int h() {
		return _tk.getScreenSize().height;
	}

	/**
	 * Height in pixels of a button.
	 */
	public static int hb() {
		return _buttonLineHeight;
	}

	/**
	 * Height in pixels of 'rows' buttons.
	 */
	public static int hb(int rows) {
		return _buttonLineHeight * rows;
	}

	/**
	 * Height in pixels of a label.
	 */
	public static int hl() {
		return _labelLineHeight;
	}

	/**
	 * Height in pixels of 'rows' labels.
	 */
	public static int hl(double rows) {
		// The fractional result is truncated: 1.5 rows of 17 px give 25.
		return (int) (rows * _labelLineHeight);
	}

	/**
	 * Height in pixels of 'rows' labels.
	 */
	public static int hl(int rows) {
		return _labelLineHeight * rows;
	}

	/**
	 * Converts a long to an upper case hex string with no leading "0x". Width
	 * minimum is 0.
	 */
	public static String htoa(long val) {
		return htoa(val, 0, false);
	}

	/**
	 * Converts a long to an upper case hex string. Width is minimum.
	 */
	public static String htoa(long val, int width) {
		return htoa(val, width, false);
	}

	/**
	 * Name of .ini file for this session
	 */
	public static String iniFname() {
		return _iniFname;
	}

	/**
	 * Name of .ini file for this session as a file
	 */
	public static File iniFile() {
		return new File(iniFname());
	}

	/**
	 * Return the position of a String within an array of Strings. Return value
	 * is "index" of val within array, or -1 if not found. Ignores case.
	 */
	public static int inStr(String val, String[] array) {
		return inStr(val, array, true);
	}

	/**
	 * Returns true if the argument src is null, has a length of 0, or contains
	 * no non-whitespace characters. Otherwise, returns false.
	 */
	public static boolean isBlank(String src) {
		return (src == null || src.trim().length() == 0);
	}

	/**
	 * Returns true if the current language is English. If language is null, we
	 * assume that it has not been set yet and return true.
	 */
	public static boolean isEnglish() {
		// An unset language counts as English.
		if (null == _lang || _lang.equalsIgnoreCase(English)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks for existence of a directory. Returns true if directory exists.
	 */
	public static boolean isDir(String dname) {
		return isDir(dname, 0);
	}

	/**
	 * Checks for existence of a file. Returns true if file is found.
	 */
	public static boolean isFile(String fname) {
		return isFile(fname, 0);
	}

	/**
	 * Checks for existence of a file: concatenation of p + "/" + f. Returns
	 * true if file is found.
	 */
	public static boolean isFile(String p, String f) {
		return isFile(p + "/" + f, 0);
	}

	/**
	 * Same as isFile(p, f); isF is not used.
	 */
	public static boolean isFile(String p, String f, int isF) {
		return isFile(p + "/" + f, 0);
	}

	/**
	 * Returns true if the file is missing or empty.
	 */
	public static boolean isFile0(String f) {
		return isFile0(f, 0);
	}

	/**
	 * Returns true if the file p + "/" + f is missing or empty.
	 */
	public static boolean isFile0(String p, String f) {
		return isFile0(p + "/" + f, 0);
	}

	/**
	 * Returns true if the file p + "/" + f is missing or empty.
	 * 
	 * @see com.prinodex.share.S#isFile(String, int)
	 */
	public static boolean isFile0(String p, String f, int isF) {
		return isFile0(p + "/" + f, isF);
	}

	/**
	 * True if high dpi.
	 */
	public static boolean isHidpi() {
		return dpi() >= HiDPI;
	}

	/**
	 * True if screen width is >= minimum for hi quality graphics.
	 */
	public static boolean isHiW() {
		return w() >= HiW;
	}

	/**
	 * Converts the char array buf into a string and determines if it is a
	 * well-formed integer. A leading 0x or # indicates hex.
	 */
	public static boolean isNumber(char[] val) {
		return isNumber(String.valueOf(val));
	}

	/**
	 * Returns true if an explicit "-res" directory option was found in command
	 * line
	 */
	public static boolean isResOpt() {
		return _isResOpt;
	}

	/**
	 * True if the work directory contains h4j.jar
	 */
	public static boolean is5x() {
		return isFile(dirWork(), "h4j.jar");
	}

	/**
	 * Path(s) to Java extensions, null if none found.
	 */
	public static String javaExtDir() {
		return System.getProperty("java.ext.dirs");
	}

	/**
	 * Returns java version string currently being used.
	 */
	public static String javaVersion() {
		return System.getProperty("java.version");
	}

	/**
	 * Returns whatever .language contained at startup.
	 */
	public static String langRead() {
		return _langRead;
	}

	/**
	 * Sets .language contents.
	 */
	public static void langReadSet(String v) {
		_langRead = v;
	}

	/**
	 * Most recently tested file, or null if none tested
	 */
	public static File lastIsFile() {
		return _lastIsFile;
	}

	/**
	 * Most recently tested file name, or null if none tested, or most recent
	 * didn't exist, absolute name form
	 */
	public static String lastIsFname() {
		return _lastIsFname;
	}

	/**
	 * True if local usage
	 */
	public static boolean local() {
		return _local;
	}

	/**
	 * Sets local usage and returns it
	 */
	public static boolean local(boolean v) {
		_local = v;
		return _local;
	}

	/**
	 * Converts a long to a string. Width minimum is 0.
	 */
	public static String ltoa(long val) {
		return ltoa(val, 0, false);
	}

	/**
	 * Converts a long to a string. Width is minimum and prefix with spaces.
	 */
	public static String ltoa(long val, int width) {
		return ltoa(val, width, false);
	}

	/**
	 * Number of bytes free.
	 */
	public static long memFree() {
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * Size of heap in bytes.
	 */
	public static long memTotal() {
		return Runtime.getRuntime().totalMemory();
	}

	/**
	 * Creates new directory. Function returns true if directory now exists.
	 */
	public static boolean mkdir(String dname) {
		return mkdir(dname, false);
	}

	/**
	 * Restricts the range of an integer.
	 */
	public static int range(int min, int max, int v) {
		// If min > max the result is min: range(10, 5, 7) gives 10.
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * Restricts the range of a long.
	 */
	public static long range(long min, long max, long v) {
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * Restricts the range of a double.
	 */
	public static double range(double min, double max, double v) {
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * Restricts the range of a float.
	 */
	public static float range(float min, float max, float v) {
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * Delete file(s): dir/fname. Returns true if successful.
	 */
	public static boolean rm(String dir, String fname) {
		return rm(buildFileName(dir, fname));
	}

	/**
	 * Delete file "fname". Returns true if successful.
	 */
	public static boolean rm(String fname) {
		return rm(fname, 1, 0);
	}

	/**
	 * Sets the resource directory.
	 */
	public static void setDirRes(String dir) {
		_dirRes = dir;
	}

	/**
	 * Sets the most recent error. Returns the value set.
	 */
	public static String setErrLast(String err) {
		_errLast = err;
		return _errLast;
	}

	/**
	 * Sets name of .ini file.
	 */
	public static void setIniFname(String fname) {
		_iniFname = fname;
	}

	/**
	 * Build a file name from parts.
	 * @param dir
	 *            directory part.
	 * @param fname
	 *            file part.
	 * @return file name from parts.
	 */
	public static String buildFileName(String dir, String fname) {
		return normalizePathSeparators(dir + '/' + fname);
	}

	/**
	 * Prints stack trace to System.out
	 */
	public static void stackTrace() {
		stackTrace(null, 0);
	}

	/**
	 * Current time in seconds since epoch.
	 */
	public static long time() {
		return timeMs() / 1000;
	}

	/**
	 * Current time in milliseconds.
	 */
	public static long timeMs() {
		return System.currentTimeMillis();
	}

	/**
	 * Toolkit used to get stuff like screen size.
	 */
	public static Toolkit tk() {
		return _tk;
	}

	/**
	 * Returns the current top frame, or null if none set.
	 */
	public static JFrame getTopFrame() {
		return _top;
	}

	/**
	 * Sets the top frame and returns it.
	 */
	public static JFrame setTopFrame(JFrame p) {
		_top = p;
		return p;
	}

	/**
	 * True if running from jar file.
	 */
	public static boolean useJar() {
		return _useJar;
	}

	/**
	 * Screen width in pixels.
	 */
	public static int w() {
		return _tk.getScreenSize().width;
	}

	/**
	 * Width in pixels of EM.
	 */
	public static int labelWidthEM() {
		return _labelWidthEM;
	}

	/**
	 * Width in pixels of 'cols' labels.
	 */
	public static int labelWidth(double cols) {
		return (int) (_labelWidthEM * cols);
	}

	/**
	 * Width in pixels of 'cols' labels.
	 */
	public static int labelWidth(int cols) {
		return _labelWidthEM * cols;
	}

	/**
	 * Displays or removes a "working..." informational message whose parent is
	 * the topmost frame. If set is true, a "working..." message is displayed if
	 * none is shown. If set = false, any current "working..." message is
	 * removed.
	 */
	public static void working(boolean set) {
		S.working(set, S.getTopFrame());
	}

	/**
	 * @see com.prinodex.share.S#working(boolean)
	 */
	public static String workingStr() {
		return _workingStr;
	}

	/**
	 * Overrides message display by working(true) or working(true, Component);
	 */
	public static void workingStrOverride(String v) {
		_workingStrOverride = v;
	}

	/**
	 * @see com.prinodex.share.S#working(boolean, java.awt.Component)
	 */
	public static JDialog workingDlg() {
		return _working;
	}

	/**
	 * Converts an Object o to an int.
	 */
	public static int otoi(Object o) {
		// o must be a String or null; anything else throws ClassCastException.
		return atoi((String) o);
	}

	/**
	 * Returns a full path name representing a temporary directory, creating it
	 * if needed.
	 */
	public static String tmpDir() {
		String tmp = S.dirWork("tmp");
		File f = new File(tmp);
		// The path is returned whether or not creation succeeded.
		f.mkdirs();
		return tmp;
	}

	/**
	 * @return a full path name representing a temporary file
	 */
	public static String tmpFname(String fname) {
		return buildFileName(tmpDir(), fname);
	}

	/**
	 * Prints msg to standard output.
	 */
	public static void nonfatalError(String msg) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'nonfatalError'");
		System.out.println(msg);
	}

	/**
	 * Invokes fatal after outputting msg as an error message, plus writes to
	 * error.txt.
	 */
	public static void fatal(String msg) {
		fatal(msg, true);
	}

	/**
	 * Returns the current language being used.
	 * 
	 * @return current language used
	 */
	public static String lang() {
		return _lang;
	}

	/**
	 * Sets what language to use.
	 * 
	 * @param lang
	 *            Language to load
	 * @return current language used
	 */
	public static String lang(String lang) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'lang'");
		_lang = lang;
		// _lang is already set when loading fails.
		if (!loadSymbols(lang)) {
			ErrorDialog.fatalDialog(null, "Cannot find symbols to load");
		}
		return _lang;
	}

	/**
	 * Loads the symbol table for given language.
	 */
	private static boolean loadSymbols(String lang) {
		// English symbols are loaded first and passed to the requested language as its fallback
		// table.
		SymbolSet.loadEnglishSymbols(getLanguageDir());
		boolean result = Symbol.loadDefaultSymbols(getLanguageDir(),
				new Locale(lang), SymbolSet.getEnglishSymbols());
		return result;
	}

	/**
	 * Sets the ini file name if given, then initializes. jarFname is not used.
	 */
	public static void init0(String[] argv, String jarFname, String iniFname) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'init0'");
		// The ini name is set before init0(argv) so initDir can make it relative to the work
		// directory; an -ini option in argv still overrides it.
		if (iniFname != null) S.setIniFname(iniFname);
		init0(argv);
	}

	/**
	 * Initializes the common functions.
	 * <p>
	 * This function must be called at the start of main.
	 * <p>
	 * argv = command line arguments, usually argv from main.
	 */
	public static void init0(String[] argv) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'init0'");
		S.testJavaVersion("1.5", true);
		// A null argv becomes a single-space element, so argv0() is non-null after init0 and
		// initDir matches no option.
		S._argv0 = argv != null ? argv : new String[] { " " };

		// Order matters here. initDir must settle _dirWork before the log directory is created
		// under it and before .language is looked up in it.
		initDir(_argv0);
		initLoggingSystem(getWorkingDir());

		if (S.isBlank(_lang)) {
			// The isFile call just before refreshes _lastIsFile, so length() here measures the
			// .language file itself. The && keeps length() from being reached when the file is
			// missing. A file needs at least 2 bytes to be considered.
			if (S.isFile(_dirWork, S.LangFname) && _lastIsFile.length() >= 2) {
				String l = S
						.file2str(S.buildFileName(_dirWork, S.LangFname), true, true);
				// file2str trims lines, drops blank ones and joins the rest with no separator, so
				// a file holding "en" plus a line break yields "en".
				if (l.length() >= 2) {
					// _langRead keeps the lower-cased text, while lang() receives it in its
					// original case. isEnglish compares ignoring case, so both forms behave the
					// same there.
					_langRead = l.toLowerCase();
					lang(l);
				}
			}
			if (S.isBlank(_lang)) lang(Locale.getDefault().getLanguage());
		}
		if (Symbol.getUnknownSymbolLogFile() == null) {
			Symbol.setUnknownSymbolLogFile(new File(getWorkingDir(),
					"UnknownSymbols.txt"));
		}
		// Rebuilt from the resolved values rather than the raw arguments, with a trailing space,
		// for example "-work /w/ -res /w/res/ -ini /w/h4w.ini -lang en ".
		S._argv = new StringBuilder().append("-work ").append(_dirWork).append(" ").append("-res ").append(_dirRes)
				.append(" ").append("-ini ").append(_iniFname).append(" ").append("-lang ").append(_lang).append(" ")
				.toString();
		// _dirShare already ends with a separator, so "all/" gives "/w/res/share/all/".
		S._dirShareAll = S.normalizePathSeparators(_dirShare + "all" + "/");
		Unzip.close(null);
	}

	/**
	 * Creates the log directory and reads logging.properties from the work
	 * directory if present.
	 */
	private static void initLoggingSystem(File workingDir) {
		// The log directory is made only if missing; the result of mkdir is not checked.
		File logDir = new File(workingDir, "log");
		if (!logDir.isDirectory()) {
			logDir.mkdir();
		}
		File loggingProperties = new File(workingDir, "logging.properties");
		if (loggingProperties.exists()) {
			try {
				FileInputStream streamLogProps = new FileInputStream(loggingProperties);
				LogManager.getLogManager().readConfiguration(streamLogProps);
				streamLogProps.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses command-line options and sets up the directories.
	 */
	private static void initDir(String[] argv) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'initDir'");

		// When local, the process working directory replaces the default "."; a -work option
		// parsed below still overrides it.
		if (local()) _dirWork = System.getProperty("user.dir");

		if (argv != null) {
			for (int i = 0; i < argv.length; i++) {
				// Each value option consumes the following element by advancing i.
				if (argv[i].equals("-work")) { // work directory
					i++;
					_dirWork = argv[i];
				} else if (argv[i].equals("-ini")) { // ini file to get params
					// from
					i++;
					_iniFname = argv[i];
				} else if (argv[i].equals("-lang")) { // ISO language code
					i++;
					lang(argv[i]);
				} else if ("-log-unknown".equals(argv[i])) {
					Symbol.setUnknownSymbolLogFile(new File(argv[++i]));
				} else if ("-use-symbol-names".equals(argv[i])) {
					Symbol.setUseSymbolName(true);
				} else if ("-log".equals(argv[i])) {
					i++;
					handleLoggingArgument(argv[i]);
				} else if (argv[i].equals("-res")) { // resource directory/ies
					i++;
					_dirRes = argv[i];
					_isResOpt = true;
				} else if (argv[i].equals("-debug")) {
					// The level after -debug is optional and is taken only when the next element
					// does not start with '-'; otherwise the level is 1. A level of 99 makes exec
					// echo every command line through debug().
					if (i + 1 < argv.length && argv[i + 1].charAt(0) != '-') {
						i++;
						_debug = Integer.parseInt(argv[i]);
					} else
						_debug = 1;
				}
			}
		}

		// Forces exactly one trailing separator, because repeated separators are collapsed: "/w"
		// and "/w/" both become "/w/".
		_dirWork = normalizePathSeparators(_dirWork + "/");
		// A relative resource directory is resolved against the work directory, so "res" becomes
		// "/w/res/". isDirAbs also counts a leading '.' as absolute, so "./res" stays relative to
		// the process directory.
		if (!isDirAbs(_dirRes)) _dirRes = _dirWork + _dirRes;
		_dirRes = normalizePathSeparators(_dirRes + "/");
		_dirShare = normalizePathSeparators(_dirRes + "share/");

		// Running "from a jar" means either the resource directory or its share subdirectory is
		// missing. The image loaders then quietly fall back to the class path instead of raising
		// fatal.
		_useJar = !isDir(_dirRes) || !isDir(_dirShare);

		if (!isDir(_dirWork)) S.fatal("Work dir not found: " + _dirWork);
		// A relative ini name is placed in the work directory, for example "h4w.ini" becomes
		// "/w/h4w.ini".
		if (!isDirAbs(_iniFname)) _iniFname = buildFileName(_dirWork, _iniFname);
	}

	/**
	 * resolve the string and activate a logger.<br>
	 * 
	 * <pre>
	 *    &lt;FILENAME&gt;:&lt;LEVEL&gt;
	 * </pre>
	 * 
	 * The level defaults to FINE. Output goes to the file and to System.err.
	 */
	private static void handleLoggingArgument(String string) {
		String file = string;
		try {
			// "trace.log:FINER" means file "trace.log" at FINER; without a colon the level is
			// FINE.
			String[] parts = string.split(":");
			Level lLevel = Level.FINE;
			if (parts.length > 1) {
				lLevel = Level.parse(parts[1]);
			}
			file = parts[0];

			// Set on the "com.prinodex" logger so that its child loggers inherit the level and
			// handlers.
			Logger prinodexLogger = Logger.getLogger("com.prinodex");
			prinodexLogger.setLevel(lLevel);

			Formatter fmt = new SimpleFormatter();

			FileHandler fh = new FileHandler(file);
			fh.setFormatter(fmt);
			fh.setLevel(lLevel);

			prinodexLogger.addHandler(fh);

            StreamHandler sh = new StreamHandler(System.err, fmt);
            sh.setLevel(lLevel);
			prinodexLogger.addHandler(sh);
			prinodexLogger.info("Configured logging to " + string);
			logger.info("Lower level logging also configured");
		} catch (Exception e) {
			System.out.println("Error configuring logging");
			e.printStackTrace();
		}
	}

	/**
	 * Exits with the given code.
	 * 
	 * @param code
	 *            Exit code
	 */
	public static void saveAndExit(int code) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'saveAndExit'");
		logger.fine("Exiting with code " + code);
		// _fatalRecurse is set by fatal(), so while a fatal message is up, exit is left to that
		// dialog.
		if (_fatalRecurse) return;	// a fatal message is up: closing it ends the program
		System.exit(code);
	}

	/**
	 * Exits with code 0.
	 */
	public static void saveAndExit() {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'saveAndExit'");
		System.out.println("saveAndExit() called");
		saveAndExit(0);
	}

	/**
	 * Sets the application name and directories. Returns the application
	 * language directory, with trailing slash.
	 */
	public static String init1(String app, String idsFname, String helpFname) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'init1'");
		_app = app;
		// The application directory is the resource directory plus the app name. Only "en" is
		// wired into the language path here, whatever _lang is, so dirRes "/w/res/" and app "calc"
		// give "/w/res/calc/en/" and locator "/calc/en".
		_dirApp = normalizePathSeparators(S.dirRes() + app);

		_dirAppLang = normalizePathSeparators(_dirApp + "/en/");
		_resourceLocator = "/" + app + "/en";

		// Needs the symbol table, so init0 must have run first.
		_workingStr = Symbol.ensureSymbol(S.TextWorking).getText();

		Symbol.getDefaultSymbols().initializeAvailableLanguages(getLanguageDir());

		return _dirAppLang;
	}

	/**
	 * Returns true if the argument "dir" starts with a directory char or a
	 * '.', or has ':' as its second char. Returns false otherwise.
	 */

	public static boolean isDirAbs(String dir) {
		// A leading '/', '\' or '.', or a drive-letter colon, counts as absolute: "C:\res" and
		// "./res" are absolute, "res" is not.
		if (S.isBlank(dir)) return false;
		char ch = dir.charAt(0);
		return ch == '/' || ch == '\\' || ch == '.'
				|| (dir.length() >= 2 && dir.charAt(1) == ':');
	}

	/**
	 * Returns the symbol text passed through Sect.f2And
	 */
	public static String ifAnd(String fld) {
		return ifAnd(Symbol.ensureSymbol(fld));
	}

	/**
	 * Returns the symbol text passed through Sect.f2And
	 */
	public static String ifAnd(Symbol fld) {
		String Result = fld.getText();
		return Sect.f2And(Result);
	}

	/**
	 * Returns the symbol text passed through Sect.f2And, or "" if no text
	 */
	public static String iAnd(String fld) {
		String Result = Symbol.ensureSymbol(fld).getText();
		return Result == null ? "" : Sect.f2And(Result);
	}

	/**
	 * Returns the symbol text passed through Sect.f2And, or "" if no text
	 */
	public static String iAnd(Symbol fld) {
		String Result = fld.getText();
		return Result == null ? "" : Sect.f2And(Result);
	}

	/**
	 * Returns the help text of a symbol
	 */
	public static String help(String fld) {
		return Symbol.ensureSymbol(fld).getHelpText();
	}

	/**
	 * Converts all separators to the platform's file.separator and collapses
	 * repeated separators (except in the first two characters).
	 */
	public static String normalizePathSeparators(String src) {
		// Null and empty pass through. Only the platform separator is collapsed after converting
		// the other one. The first two characters are kept as they are, so a leading double
		// separator survives: "//host//x" gives "//host/x" on Unix, and "C:/a//b" gives "C:\a\b"
		// on Windows.
		if (src == null || src.length() == 0) return src;
		StringBuffer buf = new StringBuffer(src);
		StringBuffer Result = new StringBuffer();

		char goodB = File.separatorChar;
		char badB = goodB == '/' ? '\\' : '/';

		for (int i = 0; i < buf.length(); i++) {
			if (buf.charAt(i) == badB) buf.setCharAt(i, goodB);
		}
		Result.append(buf.charAt(0));
		if (src.length() >= 2) {
			Result.append(buf.charAt(1)); // keep a leading double separator
											// (UNC paths)
			for (int i = 2; i < buf.length(); i++) {
				if (!(buf.charAt(i) == goodB && buf.charAt(i - 1) == goodB)) Result.append(buf
						.charAt(i));
			}
		}

		return Result.toString();
	}

	/**
	 * Normalizes separators and converts them to forward slashes.
	 * 
	 * @param src
	 * @return src with forward slashes
	 */
	public static String slashFwd(String src) {
		if (src == null || src.length() == 0) return src;
		// On Unix no backslashes remain after normalization; on Windows every separator ends up as
		// '/'.
		StringBuffer Result = new StringBuffer(normalizePathSeparators(src));

		char goodB = '/';
		char badB = '\\';

		for (int i = 0; i < Result.length(); i++) {
			if (Result.charAt(i) == badB) Result.setCharAt(i, goodB);
		}

		return Result.toString();
	}

	/**
	 * Checks for existence of a file. If not found and status > 0, invokes
	 * fErr. Returns true if file is found.
	 * 
	 * @param fname
	 *            File name
	 * @param status
	 *            Status desired if file not found
	 *            <ul>
	 *            <li>0 = no fatal condition</li>
	 *            <li>1 = fatal will be invoked if the file doesn't exist</li>
	 *            <li>2 = err will be invoked if the file doesn't exist</li>
	 *            </ul>
	 * @return file name exists
	 */
	public static boolean isFile(String fname, int status) {
		// A blank name yields no File at all, so it counts as missing and the error message shows
		// the name as given, "null" for null.
		File f = S.isBlank(fname) ? null : new File(S.normalizePathSeparators(fname));
		boolean Result = f == null ? false : f.isFile();
		if (!Result && status > 0) {
			fileNotFound(f == null ? String.valueOf(fname) : f.toString(), status);
			return false;
		}
		// _lastIsFile is updated on success and on quiet failure (status 0), but not when status >
		// 0 reports the miss. In that case it keeps the previous file. isFile0, fileLength and
		// init0 read it right after a successful call and depend on this.
		_lastIsFile = f;
		_lastIsFname = Result ? f.getAbsolutePath() : null;
		return Result;
	}

	/**
	 * Returns true if given file is missing or empty.
	 * 
	 * @param fname
	 *            File to test
	 * @param status
	 * @see com.prinodex.share.S#isFile(String, int)
	 */
	public static boolean isFile0(String fname, int status) {
		// The || short-circuit means _lastIsFile is read only after isFile has returned true and
		// set it to this file.
		return (!isFile(fname, status) || _lastIsFile.length() < 1) ? true : false;
	}

	/**
	 * Returns the size in bytes of a file, or -1
	 */
	public static long fileLength(String fname) {
		// A missing file yields -1, so an existing empty file (0) can be told apart from it.
		long Result = S.isFile(fname, 0) ? _lastIsFile.length() : -1;
		return Result;
	}

	/**
	 * fErr with "File Not Found"
	 */
	public static void fileNotFound(String fname, int status) {
		String msg = Symbol.Err_FileNotFound.getText();
		fErr(status, msg + fname);
	}

	/**
	 * Adds "File Not Found" string to 'fname'
	 */
	public static String fileNotFoundStr(String fname) {
		return Symbol.Err_FileNotFound.getText() + fname;
	}

	/**
	 * Checks for existence of a directory. If not found and status > 0,
	 * invokes fErr. Returns true if directory exists.
	 * 
	 * @param dname
	 *            Directory to lookup
	 * @param status
	 *            <ul>
	 *            <li>0 = no fatal condition</li>
	 *            <li>1 = fatal will be invoked if the directory doesn't exist</li>
	 *            <li>2 = err will be invoked if the directory doesn't exist</li>
	 *            </ul>
	 * @see com.prinodex.share.S#fErr(int, java.lang.String)
	 */
	public static boolean isDir(String dname, int status) {
		// A null name becomes a placeholder that cannot exist, so it is reported as missing with
		// that text in the message.
		String name = S.normalizePathSeparators(dname == null ? "_null_file" : dname);
		// "." and "./" are accepted without touching the file system.
		if (name.equals(".") || name.equals(S.normalizePathSeparators("./")))
			return true;
		File f = new File(name);
		boolean Result = f.isDirectory();
		if (!Result && status > 0)
			fErr(status, Symbol.ensureSymbol(ErrDirNotFound).getText() + name);
		return Result;
	}

	/**
	 * Invokes S.fatal if status = 1; invokes S.err if status = 2; does nothing
	 * otherwise.
	 * 
	 * @param status
	 * @param msg
	 *            Message to display.
	 */
	public static void fErr(int status, String msg) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'fErr'");
		if (status == 1)
			S.fatal(msg);
		else if (status == 2) S.err(msg);
	}

	/**
	 * Invokes fatal after outputting msg as an error message. If showStack is
	 * true, the current stack trace is written to the error file.
	 * 
	 * @param msg
	 * @param showStack
	 *            If true, dump stack contents
	 * @see com.prinodex.share.S#fatal(java.lang.String, java.lang.Exception)
	 */
	public static void fatal(String msg, boolean showStack) {
		if (showStack)
			fatal(msg, new Exception());
		else
			fatal(msg, (Exception) null);
	}

	/**
	 * Outputs msg as an error message, appends it to error.txt in the work
	 * directory when local, and passes it to the message handler.
	 * 
	 * @param msg
	 * @param exception
	 *            If non-null, its stack trace is written to the error file.
	 */
	public static void fatal(String msg, Exception exception) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'fatal'");
		// This echo comes before the guard, so nested fatal calls still show on the console.
		System.out.println("Fatal exit:  " + msg);
		String origMsg = msg;

		// The guard is set before error.txt is written. From then on every later fatal call only
		// prints to the console, so only the first message reaches the error file and the handler.
		if (_fatalRecurse) return;
		_fatalRecurse = true;

		if (_local) {
			PrintStream pw;
			try {
				// Appends to error.txt and relies on dirWork() ending with a separator, which
				// initDir guarantees.
				FileOutputStream out = new FileOutputStream(S.dirWork()
						+ "error.txt", true);
				pw = new PrintStream(out);
				String[] dt = DT.dt();
				pw.println(dt[0] + " " + dt[1] + " ");
				pw.println(msg);

				if (exception != null) {
					exception.printStackTrace(pw);
				}

				pw.close();
			} catch (IOException e) {
				String message = "Internal Error";
				messageHandler.fatal(e, message);
			}
		}
		// The null replacement comes after the file write, so error.txt records "null" while the
		// handler gets "No Msg".
		if (msg == null) msg = "No Msg";
		// A "$Name" message is shown as that symbol's text, while origMsg keeps the raw form for
		// the handler.
		if (msg.startsWith("$")) msg = Symbol.ensureSymbol(msg.substring(1)).getText();

		messageHandler.fatal(msg, origMsg, exception);
	}

	/**
	 * When local, outputs msg and appends it to warning.txt in the work
	 * directory.
	 */
	public static void warn(String msg) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'warn'");
		if (_local) {
			PrintStream pw;

			// A null message is written as an empty line and is not echoed to the console.
			if (msg == null)
				msg = "";
			else
				System.out.println(msg);

			try {
				FileOutputStream out = new FileOutputStream(S.dirWork()
						+ "warning.txt", true);
				pw = new PrintStream(out);
				Calendar now = Calendar.getInstance();
				// The time stamp is seconds and milliseconds zero-padded, for example second 7 and
				// millisecond 45 give "07.045".
				String ms = S.ltoa(now.get(Calendar.SECOND), 2, true) + "."
						+ S.ltoa(now.get(Calendar.MILLISECOND), 3, true);

				// The date and time header is written only before the first warning of the run;
				// later lines carry only the seconds stamp.
				if (_warnCnt++ == 0) {
					String[] dt = DT.dt();
					pw.println(dt[0] + " " + dt[1] + " " + _app);
				}
				pw.println(ms + " " + _app + " " + msg);
				pw.close();
			} catch (IOException e) {
				String message = e.toString();
				messageHandler.warning(message);
			}
		}
	}

	/**
	 * Prints string for "debugging" purposes
	 */
	public static void debug(String msg) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'debug'");
		logger.fine(msg);
		if (_local && msg != null) {
			// A trailing carriage return is printed without a newline, so the next output returns
			// to the start of the same console line.
			if (msg.endsWith("\r"))
				System.out.print(msg.substring(0, msg.length() - 1));
			else
				System.out.println(msg);
		}
	}

	/**
	 * Removes any leading and trailing whitespace.
	 * 
	 * @see java.lang.Character#isWhitespace(char)
	 */
	public static void trim(StringBuffer src) {
		String tmp = src.toString().trim();
		if (tmp.length() != src.length()) {
			src.setLength(0);
			src.append(tmp);
		}
	}

	/**
	 * Removes any leading whitespace.
	 * 
	 * @param src
	 * @see java.lang.Character#isWhitespace(char)
	 */
	public static void trimL(StringBuffer src) {
		// find whitespace length
		int pos;
		for (pos = 0; pos < src.length() && Character.isWhitespace(src.charAt(pos)); pos++) {
			;
		}
		if (pos > 0) {
			// string has leading spaces, resize string
			String tmp = src.toString();
			src.setLength(0);
			src.append(tmp.substring(pos));
		}
	}

	/**
	 * Removes any trailing whitespace.
	 * 
	 * @see java.lang.Character#isWhitespace(char)
	 */
	public static void trimR(StringBuffer src) {
		// find whitespace length, resize string
		int len;
		for (len = src.length(); len > 0 && Character.isWhitespace(src.charAt(len - 1)); len--) {
			;
		}
		src.setLength(len);
	}

	/**
	 * Removes trailing whitespace. Does not make any changes to source string.
	 * 
	 * @param src
	 * @return New string trimmed of whitespace
	 * @see java.lang.Character#isWhitespace(char)
	 */
	public static String trimR(String src) {
		return S.trimR(src, src.length());
	}

	/**
	 * Cuts the string to 'len' chars and removes trailing whitespace. Does not
	 * make any changes to source string.
	 * 
	 * @see java.lang.Character#isWhitespace(char)
	 */
	public static String trimR(String src, int len) {
		// find whitespace length, resize string
		int len1, len0;
		// len is clamped to the string length, so trimR("ab  ", 3) cuts to "ab " and then trims to
		// "ab".
		len0 = len1 = Math.min(len, src.length());
		for (; len1 > 0 && Character.isWhitespace(src.charAt(len1 - 1)); len1--) {
			;
		}
		// The original instance is returned when nothing is cut, so callers must not rely on
		// getting a new String.
		if (len1 == len0 && len == src.length()) return src;
		return src.substring(0, len1);
	}

	/**
	 * Sets the cross-platform look and feel and updates the component tree of
	 * c.
	 */
	public static void lookJava(Component c) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'lookJava'");
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(c);
		} catch (Exception e) {
			fatal("Could not load Java look and Feel.");
		}
	}

	/**
	 * Sets the local platform look and feel and updates the component tree of
	 * c.
	 */
	public static void lookNative(Component c) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'lookNative'");
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(c);
		} catch (Exception e) {
			fatal("Couldn't load local Look and Feel." + e);
		}
	}

	/**
	 * Returns the parent directory of fname, or null if it has none.
	 */
	public static String dir(String fname) {
		File file = new File(S.normalizePathSeparators(fname));
		// A name with no parent part, such as "b.txt", gives null.
		return file.getParent();
	}

	/**
	 * Forces the currently executing thread to sleep for <code>ms</code>
	 * milliseconds; yields if ms <= 0.
	 */
	public static void sleep(int ms) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'sleep'");
		try {
			if (ms <= 0)
				Thread.yield();
			else
				Thread.sleep(ms);
		} catch (Exception e) {
			debug(e.toString());
		}
	}

	/**
	 * Sizes the window to w x h (limited to the screen) and centers it on the
	 * screen, slightly raised.
	 * 
	 * @param w
	 *            Width to set
	 * @param h
	 *            Height to set
	 */
	public static void centerWin(Window win, int w, int h) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'centerWin'");
		int sw = w();
		int sh = h();
		// Negative sizes are made positive and clamped to the screen. The window is raised 20 px
		// but never placed above 0: on a 1280x1024 screen, 800x600 lands at x 240, y 192.
		w = Math.min(sw, Math.abs(w));
		h = Math.min(sh, Math.abs(h));

		sw = Math.max(0, (sw - w) / 2); // center position
		sh = Math.max(0, (sh - h) / 2 - 20); // center position but move up

		win.setBounds(sw, sh, w, h);
	}

	/**
	 * Centers the window over the top frame, or on the screen if there is no
	 * top frame, keeping its current size.
	 */
	public static void centerWinFrame(Window win) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'centerWinFrame'");
		centerWinFrame(win, win.getWidth(), win.getHeight());
	}

	/**
	 * Sizes the window to w x h (limited to the screen) and centers it over
	 * the top frame, kept within the screen. Centers on the screen if there is
	 * no top frame.
	 */
	public static void centerWinFrame(Window win, int w, int h) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'centerWinFrame'");
		if (S._top == null) {
			centerWin(win, w, h);
			return;
		}

		Rectangle r = S._top.getBounds();
		int sw = w();
		int sh = h();
		w = Math.min(sw, Math.abs(w));
		h = Math.min(sh, Math.abs(h));

		// The window is centred on the top frame's centre, then kept fully on screen. A frame
		// centred at x 1200 with w 400 on a 1280-wide screen gives x 880.
		sw = range(0, sw - w, r.x + r.width / 2 - w / 2);
		sh = range(0, sh - h, r.y + r.height / 2 - h / 2 - 20);
		win.setBounds(sw, sh, w, h);
	}

	/**
	 * Sizes the window to 'rows' label lines by 'cols' EM widths (limited to
	 * the screen) and centers it on the screen, slightly raised.
	 */
	public static void centerWinRowCol(Window win, int rows, int cols) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'centerWinRowCol'");
		int sw = w();
		int sh = h();
		int w = Math.min(sw, S.labelWidth(cols));
		int h = Math.min(sh, S.hl(rows));

		sw = Math.max(0, (sw - w) / 2); // center position
		sh = Math.max(0, (sh - h) / 2 - 20); // center position but move up

		win.setBounds(sw, sh, w, h);
	}

	/**
	 * Sets the text if msg not null, then repaints j immediately.
	 */
	public static void paintNow(JComponent j, String msg) {
		Dimension d = j.getSize();
		if (msg != null) {
			if (j instanceof JTextArea)
				((JTextArea) j).setText(msg);
			else if (j instanceof JLabel)
				((JLabel) j).setText(msg);
			else if (j instanceof JButton)
				((JButton) j).setText(msg);
			else if (j instanceof JTextField)
				((JTextField) j).setText(msg);
			else if (j instanceof JProgressBar)
				((JProgressBar) j).setString(msg);
			else
				fatal("paintNow: " + j.toString());
		}
		// The size is read before the text changes, so the repaint covers the component's old
		// bounds.
		j.paintImmediately(0, 0, d.width, d.height);
	}

	/**
	 * Pops up a message of type "OK". Allows 'id' to be "$Text.Something", or
	 * simple string.
	 */
	public static void ok(String id) {
		ok(id, null);
	}

	/**
	 * Displays "id" in an error dialog. "$Symbol" and "Err." ids are resolved
	 * to symbol text.
	 */
	public static void err(String id) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'err'");
		id = resolveErrorMessage(id);
		System.out.println(id);
		ErrorDialog.showDialog(getTopFrame(), id);
	}

	/**
	 * Displays "id" in an error dialog together with the exception.
	 */
	public static void err(String id, Exception e) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'err'");
		id = resolveErrorMessage(id);
		ErrorDialog.showDialog(getTopFrame(), id, e);
	}

	/**
	 * Resolves "$Symbol" and "Err." ids to symbol text, removes '\r' and
	 * remembers the result as the last error.
	 */
	private static String resolveErrorMessage(String id) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'resolveErrorMessage'");
		if (null == id) {
			return "";
		}
		// A "$" prefix is stripped before lookup; an "Err." id is looked up whole. A null id
		// returns "" and leaves _errLast unchanged.
		if (id.startsWith("$")) {
			// "$Symbol"
			id = Symbol.ensureSymbol(id.substring(1)).getText();
		}
		else if (id.startsWith("Err.")) {
			// "Err.Symbol"
			id = Symbol.ensureSymbol(id).getText();
		}
		if (id.indexOf('\r') > -1) id = S.delSlashR(id);

		_errLast = id;
		return id;
	}

	/**
	 * Displays "id" in a message box, then gives focus to jc if given.
	 * 
	 * @see com.prinodex.share.S#err
	 */
	public static void ok(String id, Object jc) {
		if (id.startsWith("$"))
			id = Symbol.ensureSymbol(id.substring(1)).getText();
		if (id.indexOf('\r') > -1) id = S.delSlashR(id);
		JOptionPane.showMessageDialog(getTopFrame(), id);

		if (jc != null) {
			if (jc instanceof JComponent)
				((JComponent) jc).requestFocus();
			else if (jc instanceof Window) ((Window) jc).requestFocus();
		}
	}

	/**
	 * Displays id as an error, then gives focus to jc.
	 */
	public static void err(String id, Component jc) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'if'");
		err(id);
		jc.requestFocus();
	}

	public static String delSlashR(String msg) {
		// remove every \r embedded in the string
		int ind = 0;
		// Every CR is removed, so "a\r\nb\r" gives "a\nb".
		while ((ind = msg.indexOf('\r')) > -1) {
			if (ind == 0) {
				msg = msg.substring(1);
			} else if (ind == msg.length() - 1) {
				msg = msg.substring(0, ind);
			} else {
				msg = msg.substring(0, ind) + msg.substring(ind + 1);
			}
		}
		return msg;
	}

	/**
	 * Try to remove file N consecutive times with interval of M. If tries <=1,
	 * then this is equivalent to a standard "rm": issue one command to remove
	 * the file. If tries > 1, 'interval' specifies the time in ms before the
	 * next attempt.
	 * 
	 * @param fname
	 *            File/directory name
	 * @param tries
	 *            Number of times to remove the file
	 * @param interval
	 *            Time to wait before next try
	 * @return result of the removal
	 * @see com.prinodex.share.S#sleep(int)
	 */
	public static boolean rm(String fname, int tries, int interval) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'rm'");
		logger.detail("Removing file " + fname);
		boolean Result = true;
		// A name that is neither file nor directory leaves Result true, so a missing file counts
		// as removed. With tries <= 1 there is exactly one attempt. Otherwise each failure but the
		// last resets Result and sleeps 'interval' ms. On the last try the outcome is whether the
		// path is now gone. For example, tries = 3 means up to three deletes and two sleeps.
		for (int i = 0; i < tries; i++) {
			File f = new File(S.normalizePathSeparators(fname));
			if (f.isFile() || f.isDirectory()) Result = f.delete();
			if (Result || tries <= 1)
				break;
			else if (i < tries - 1) {
				Result = true;
				S.sleep(interval);
			} else
				Result = !(f.isFile() || f.isDirectory());
		}

		return Result;
	}

	/**
	 * Removes a directory. If options = 0, remove only the files.<br>
	 * If options = 1, also remove the directory after all files are removed.
	 * <br>
	 * If options = 2, this function recurses into any directories found, and
	 * removes them.
	 */
	public static boolean rmdir(String dirName, int options) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'rmdir'");
		File f = new File(normalizePathSeparators(dirName));
		boolean Result = true;

		// Options 1 and 2 remove the directory itself, and only option 2 recurses into
		// subdirectories.
		boolean removeDir = (options == 1 || options == 2);
		boolean recurse = (options == 2);

		if (!f.isDirectory()) return false;
		String[] list = f.list();
		if (recurse) {
			for (int i = 0; i < list.length; i++) {
				File f1 = new File(buildFileName(dirName, list[i]));
				String name = f1.getAbsolutePath();
				if (f1.isDirectory())
					rmdir(name, options);
				else
					rm(name);
			}
			f.delete();
		} else {
			// Without recursion a subdirectory reaches rm, and File.delete removes a directory
			// only when it is empty.
			for (int i = 0; i < list.length; i++)
				if (!S.rm(buildFileName(dirName, list[i]))) Result = false;
			// The directory itself is removed only if every entry was removed.
			if (!removeDir || !Result) return Result;
			if (!S.rm(dirName)) Result = false;
		}

		return Result;
	}

	/**
	 * Creates a string consisting of cnt characters set to char ch.
	 */
	public static String strSet(char ch, int cnt) {
		char[] buf = new char[cnt];
		// A negative count throws NegativeArraySizeException.
		Arrays.fill(buf, ch);
		return String.valueOf(buf);
	}

	/**
	 * Format the string.
	 * <p>
	 * If width < 0, the output string has a width of -width characters and is
	 * padded with leading spaces (right-justified).
	 * <p>
	 * If width >= 0, the output string has a width of width characters and is
	 * padded with trailing spaces (left-justified).
	 * <p>
	 * If the input is longer than the width, it is returned unchanged; no
	 * truncation occurs.
	 */
	public static String format(String buf, int width) {
		// For example format("ab", -5) gives "   ab", format("ab", 5) gives "ab   ", and
		// format("abcdef", 3) returns "abcdef".
		StringBuffer s = new StringBuffer(buf);
		int w = Math.abs(width);

		if (buf.length() < w) {
			if (width < 0) // right justified
				for (int i = buf.length(); i < w; i++)
					s.insert(0, ' ');
			else { // left justified
				s.setLength(w);
				for (int i = buf.length(); i < w; i++) {
					s.setCharAt(i, ' ');
				}
			}
		}

		return s.toString();
	}

	/**
	 * Retrieves containing frame of a component. The frame will be null if no
	 * frame was found.
	 */
	public static JFrame getFrame(Container par) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'getFrame'");
		JFrame Result = null;
		// An applet is skipped by searching from its parent container.
		if (par instanceof JApplet) {
			Result = getFrame(par.getParent());
		} else {
			for (; par != null && !(par instanceof JFrame); par = par.getParent())
				;
			Result = par == null ? null : (JFrame) par;
		}

		return Result;
	}

	/**
	 * If dir doesn't exist, tries to create a new directory. Function returns
	 * true if directory now exists. If isFatal is true and function returns
	 * false, a fatal error will be issued, showing the missing directory.
	 */
	public static boolean mkdir(String dname, boolean isFatal) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'mkdir'");
		File f = new File(S.normalizePathSeparators(dname));
		// An existing directory returns true without calling mkdirs.
		boolean Result = f.isDirectory();
		if (!Result) Result = f.mkdirs();
		if (!Result && isFatal) S.fatal(Symbol.Err_Mkdir.getText() + dname);
		return Result;
	}

	/**
	 * Converts a long to a string. Width is minimum. <br>
	 * A negative value keeps its sign in front of the padding.
	 * 
	 * @param width
	 *            Minimum size of return value
	 */
	public static String ltoa(long val, int width, boolean zeros) {
		String Result = Long.toString(val);
		String tmp;

		// Padding applies only when width exceeds the plain text. A negative value gives up one
		// column for the sign, which stays in front of the padding: ltoa(-42, 6, true) gives
		// "-00042", and ltoa(7, 3, false) gives "  7".
		if (width > Result.length()) {
			if (val < 0) {
				Result = Long.toString(Math.abs(val));
				--width;
			}
			// Padding is built in 4-character chunks until long enough and then cut to exactly
			// 'width' from the right.
			tmp = (zeros ? "0000" : "    ") + Result;
			while (tmp.length() < width)
				tmp = (zeros ? "0000" : "    ") + tmp;
			Result = tmp.substring(tmp.length() - width);

			if (val < 0) Result = "-" + Result;
		}
		return Result;
	}

	/**
	 * Converts a long to an upper case hex string. Width is minimum. <br>
	 * No leading "0x" used. <br>
	 * Leading spaces used if zeros = false.
	 */
	public static String htoa(long val, int width, boolean zeros) {
		// Negative values appear in two's complement, so -1 gives "FFFFFFFFFFFFFFFF".
		String Result = Long.toHexString(val).toUpperCase();
		String tmp;

		if (width > Result.length()) {
			tmp = (zeros ? "0000" : "    ") + Result;
			while (tmp.length() < width)
				tmp = (zeros ? "0000" : "    ") + tmp;
			Result = tmp.substring(tmp.length() - width);
		}
		return Result;
	}

	/**
	 * Converts a byte into an upper case 2-digit hex string: 0xff --> "FF".
	 */
	public static String btoa(byte val) {
		// Masking with 0xff turns the signed byte into 0..255, so (byte) -1 gives "FF" and 10
		// gives "0A".
		String Result = Integer.toHexString(val & 0xff).toUpperCase();
		return Result.length() == 1 ? "0" + Result : Result;
	}

	/**
	 * Converts a double to a string of defined width with 'ndec' decimal places.
	 * If 'width' is too large, spaces are prepended to the string.
	 */
	public static String dtoa(double val, int ndec, int width) {
		// this routine uses sprintf so it gets the proper rounding of the
		// low-order digit.
		String Result = Format.sprintf("%" + width + "." + ndec + "f",
				new Parameters().add(val));
		return Result;
	}

	/**
	 * Returns a value raised to a non-negative exponent as a long
	 */
	static public long lExp(long value, int expVal) {
		long Result = 1;

		// An exponent of 0 or less returns 1. Overflow wraps silently as in any long
		// multiplication; lExp(10, 3) gives 1000.
		for (; expVal > 0; expVal--) {
			Result *= value;
		}
		return Result;
	}

	/**
	 * Converts a long to a string with 'decPlaces' implied decimal places,
	 * using '.' if overDec is true, else the locale decimal point.
	 */
	public static String dectoa(long val, int decPlaces, boolean overDec) {
		// Fewer than one decimal place returns the plain number, for example dectoa(12, 0, false)
		// gives "12".
		if (decPlaces < 1) return Long.toString(val);

		char chDec = overDec ? '.' : S.decimalPt();
		StringBuffer Result = new StringBuffer(Long.toString(Math.abs(val)));

		// place the decimal point properly, insert leading zero(s) if needed

		int len = Result.length();
		// Enough digits means the point is inserted inside them, so 12345 with 2 places gives
		// "123.45". Otherwise zeros are padded to the place count and "0." is prefixed, so 5 gives
		// "0.05" and -5 gives "-0.05".
		if (len > decPlaces)
			Result.insert(len - decPlaces, chDec);
		else {
			while (Result.length() < decPlaces)
				Result.insert(0, "0");
			Result.insert(0, "0" + chDec);
		}

		if (val < 0) Result.insert(0, "-");
		return Result.toString();
	}

	/**
	 * Converts a string to an integer. You can use either a leading 0x to force
	 * a hex value, otherwise decimal is assumed.
	 */
	public static int atoi(String val) {
		int Result = 0;

		// _atoErr is one flag shared by atoi, atol and atod and reset by every call, so read
		// atoErr() right after the conversion it refers to.
		_atoErr = false;
		if (S.isBlank(val)) return Result;

		try {
			// Hex is recognised only by 'x' in the second position, so "0x1F" gives 31. "-0x10" is
			// parsed as decimal and fails, returning 0 with atoErr() true. Surrounding spaces are
			// not trimmed, so " 12" also fails.
			if ((val.length() >= 2) && (val.charAt(1) == 'x' || val.charAt(1) == 'X'))
				Result = Integer.decode(val).intValue();
			else
				Result = Integer.parseInt(val, 10);
		} catch (NumberFormatException e) {
			_atoErr = true;
			return 0;
		}

		return Result;
	}

	/**
	 * Converts a string to a long. You can use either a leading 0x to force a
	 * hex value, otherwise decimal is assumed.
	 */
	public static long atol(String val) {
		long Result = 0L;

		_atoErr = false;
		if (S.isBlank(val)) return Result;

		try {
			if ((val.length() >= 2) && (val.charAt(1) == 'x' || val.charAt(1) == 'X'))
				Result = Long.decode(val).longValue();
			else
				Result = Long.parseLong(val, 10);
		} catch (NumberFormatException e) {
			_atoErr = true;
			return 0L;
		}

		return Result;
	}

	/**
	 * Replaces the first character in "val" that isn't a decimal digit with a
	 * decimal point.
	 * <p>
	 * Repairs numbers like "1_0" to 1.0
	 */
	public static String ad2d(String val) {
		// Digits are judged against the Digits string; the first character not in it becomes '.',
		// for example "1,5" becomes "1.5". If that character already is '.', the string is
		// returned as is.
		for (int ind = 0; ind < val.length(); ind++) {
			if (Digits.indexOf(val.charAt(ind)) < 0) {
				if (val.charAt(ind) == '.') return val;
				return val.substring(0, ind) + "." + val.substring(ind + 1);
			}
		}
		return val;
	}

	/**
	 * Converts a string to a double.
	 */
	public static double atod(String val) {
		double Result = 0;

		_atoErr = false;
		if (S.isBlank(val)) return Result;

		try {
			Result = Double.parseDouble(val);
		} catch (NumberFormatException e) {
			try {
				// The retry accepts a locale or stray separator: "2,5" fails Double.parseDouble,
				// becomes "2.5" through ad2d, and gives 2.5.
				Result = Double.parseDouble(ad2d(val));
			} catch (NumberFormatException e1) {
				_atoErr = true;
				return 0;
			}
		}

		return Result;
	}

	/**
	 * Converts a string to a boolean: blank or "0" is false, anything else is
	 * true.
	 */
	public static boolean atob(String val) {
		// Any non-blank text other than "0" is true, including "false" and "no".
		return (!S.isBlank(val) && !val.equals("0")) ? true : false;
	}

	/**
	 * Matches decimal or hex (0x or #) integers, optionally negative.
	 */
	static Pattern numberRegexp = Pattern.compile("(?i)-?((0x|#)[0-9a-f]+|[0-9]+)");

	/**
	 * Returns true if string is a decimal or hex integer and false if not.
	 */
	public static boolean isNumber(String val) {
		boolean Result = false;
		// The pattern allows an optional '-', then decimal digits or hex after "0x" or "#", with
		// case ignored.
		if (!numberRegexp.matcher(val).matches()) return false;

		if (S.isBlank(val)) return Result;

		// Long.decode reads a leading 0 as octal and rejects "09". The parseLong fallback accepts
		// such leading-zero decimals, and values beyond the long range fail both.
		try {
			Long.decode(val).longValue();
			Result = true;
		} catch (NumberFormatException e) {
			try {
				Long.parseLong(val, 10);
				Result = true;
			} catch (NumberFormatException e1) {
				return false;
			}
		}

		return Result;
	}

	/**
	 * Determine if a string is all digits.
	 */
	public static boolean isDigits(String val) {
		if (isBlank(val)) {
			return false;
		}
		for (int i = 0; i < val.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits such as Arabic-Indic ones.
			if (!Character.isDigit(val.charAt(i))) return false;
		}
		return true;
	}

	/**
	 * Returns value is true if string is numeric; false if not.
	 */
	public static boolean isNumber10(String val) {
		boolean Result = false;
		if (S.isBlank(val)) return Result;

		try {
			Long.parseLong(val, 10);
			Result = true;
		} catch (NumberFormatException e) {
			return false;
		}

		return Result;
	}

	/**
	 * Returns value is true if string is numeric double; false if not.
	 */
	public static boolean isNumberD(String val) {
		boolean Result = false;
		if (S.isBlank(val)) return Result;

		try {
			Double.parseDouble(val);
			Result = true;
		} catch (NumberFormatException e) {
			try {
				Double.parseDouble(ad2d(val));
				Result = true;
			} catch (NumberFormatException e1) {
				return false;
			}
		}

		return Result;
	}

	/**
	 * Displays "Saved" message.
	 * 
	 * @param state
	 *            <ul>
	 *            <li>0 = remove message</li>
	 *            <li>1 = display message if not already displayed</li>
	 *            <li>2 = display message for 250 ms</li>
	 *            </ul>
	 *            <p>
	 *            This function uses S.msg
	 * @see com.prinodex.share.S#msg(java.lang.String, int)
	 */
	public static void msgSaved(int state) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'msgSaved'");
		if (state == 2)
			S.msg(Symbol.Text_Saved.getText(), 250);
		else if (state == 1) {
			// State 1 keeps one dialog in _saved until state 0 hides it. State 2 blocks the
			// calling thread for 250 ms.
			if (_saved == null) S._saved = msg(Symbol.Text_Saved.getText(), 0);
		} else {
			if (_saved != null) {
				_saved.setVisible(false);
				_saved = null;
			}
		}
	}

	/**
	 * Displays or removes a "working..." informational message. If set is true,
	 * a "working..." message is displayed if none is shown. If set = false, any
	 * current "working..." message is removed and focus returns to 'c'.
	 * 
	 * @param set
	 *            Show progress dialog or not
	 * @param c
	 *            Component to get focus back
	 * @see com.prinodex.share.S#msg(java.lang.String, int)
	 */
	public static void working(boolean set, Component c) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'working'");
		if (set) {
			if (_working == null) {
				// The override text is used once and cleared. The default text gets six spaces on
				// each side to widen the dialog, and the title always shows the plain text.
				String str = _workingStrOverride == null ? "      " + _workingStr
						+ "      " : _workingStrOverride;
				_workingStrOverride = null;

				_workingParent = c;
				S._working = msg(str, 0);
				_working.setTitle(_workingStr);
			}
		} else {
			if (_working != null) {
				_working.setVisible(false);
				_working = null;
				if (_workingParent != null) {
					// Focus is requested now and again after events already queued, such as those
					// caused by hiding the dialog.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							_workingParent.requestFocus();
						}
					});
					_workingParent.requestFocus();
				}
			}
		}
	}

	/**
	 * Returns the label contained in a dialog made by msg().
	 */
	public static JLabel msg2label(JDialog dlg) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'msg2label'");
		JLabel Result;
		// Relies on the layout built by msg(): the content pane's first child is the panel, and
		// the panel's first child is the label.
		JPanel panel = (JPanel) dlg.getContentPane().getComponent(0);
		Result = (JLabel) (JLabel) panel.getComponent(0);
		return Result;
	}

	/**
	 * Displays a non-modal dialog containing 'msg' owned by the topmost frame.
	 * If sleep > 0, the dialog is closed after 'sleep' milliseconds.
	 */
	public static JDialog msg(String msg, int sleep) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'msg'");
		return S.msg(msg, sleep, S.getTopFrame());
	}

	/**
	 * Displays a non-modal dialog containing 'msg', centered on the screen.
	 * The owner is 'c' if it is a Frame or Dialog, else the topmost frame.
	 * <p>
	 * If sleep > 0, the current thread sleeps that many milliseconds, then the
	 * dialog is hidden and disposed. The dialog is returned.
	 */
	public static JDialog msg(String msg, int sleep, Component c) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'msg'");
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JDialog dlg;
		// The owner is c when it is a Frame or Dialog; anything else falls back to the top frame,
		// which may be null.
		if (c instanceof Frame) {
			dlg = new JDialog((Frame) c, msg, false);
		} else if (c instanceof Dialog) {
			dlg = new JDialog((Dialog) c, msg, false);
		} else {
			dlg = new JDialog(getTopFrame(), msg, false);
		}

		panel.add(new JLabel(msg));
		dlg.getContentPane().add(panel, BorderLayout.CENTER);
		dlg.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The dialog is 4 label lines high and as wide as the message length plus 10 EM widths, or
		// 80 EMs for a null message, clamped to the screen.
		centerWinRowCol(dlg, 4, msg == null ? 80 : msg.length() + 10);
		dlg.setVisible(true);
		Rectangle r = dlg.getBounds();
		// Painted immediately so the text shows even if the caller keeps the event thread busy.
		panel.paintImmediately(0, 0, r.width, r.height);
		if (sleep > 0) {
			// The sleep runs on the caller's thread, so from the event thread the whole UI is
			// blocked for that time.
			S.sleep(sleep);
			dlg.setVisible(false);
			dlg.dispose();
		}

		return dlg;
	}

	/**
	 * Creates a zero-length file if file doesn't exist; sets last modified
	 * time to current time.
	 */
	public static void touch(String fname) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'touch'");
		File f = new File(S.normalizePathSeparators(fname));
		try {
			// createNewFile does nothing to an existing file; the timestamp is updated either way.
			f.createNewFile();
		} catch (Exception e) {
			debug(e.toString());
		}
		f.setLastModified(System.currentTimeMillis());
	}

	/**
	 * Return ImageIcon for the image in the fname file.
	 */
	public static ImageIcon imageIcon(String fname) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'imageIcon'");
		return imageIcon(fname, true);
	}

	/**
	 * Return ImageIcon for the image in the fname file, or from the class path
	 * if no such file exists. <br>
	 * Issues fatal error if file not found when 'isFatal = true' and not running
	 * from a jar.
	 */
	public static ImageIcon imageIcon(String fname, boolean isFatal) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'imageIcon'");
		ImageIcon Result = null;

		// Status 1 (fatal on a missing file) is used only when not running from a jar and isFatal
		// is set. Otherwise a missing file falls through to the class path.
		if (S.isFile(fname, !S.useJar() && isFatal ? 1 : 0)) {
			Result = new ImageIcon(fname);
		} else {
			// A path under the resource directory is turned into a class path name by stripping
			// that prefix and using '/', so "/w/res/calc/en/a.gif" becomes "/calc/en/a.gif".
			if (fname.startsWith(S.dirRes())) fname = fname.substring(S.dirRes()
					.length());
			fname = fname.replace('\\', '/');
			URL resource = S.class.getResource("/" + fname);
			if (null == resource) err("Cannot load image resource /" + fname);
			Result = new ImageIcon(resource);
		}
		return Result;
	}

	/**
	 * Loads an image, waiting for it with the given component.
	 */
	public static Image image(String fname, Component c) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'image'");
		return S.image(fname, c, true);
	}

	/**
	 * Loads an image from the fname file, or from the class path if no such
	 * file exists.
	 * <p>
	 * A file image is fully loaded (tracked by component 'c') before it is
	 * returned.
	 * <p>
	 * Issues fatal error if file not found when 'isFatal = true' and not running
	 * from a jar.
	 */
	public static Image image(String fname, Component c, boolean isFatal) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'image'");
		Image Result = null;
		if (S.isFile(fname, !S.useJar() && isFatal ? 1 : 0)) {
			Result = tk().getImage(fname);
			// Only file images are waited for; class path images from createImage are returned
			// while possibly still loading.
			S.imageWait(Result, c);
		} else {
			if (fname.startsWith(S.dirRes())) fname = fname.substring(S.dirRes()
					.length());
			fname = fname.replace('\\', '/');
			URL resource = S.class.getResource("/" + fname);
			if (null == resource) err("Cannot load image resource /" + fname);
			Result = tk().createImage(resource);
		}
		return Result;
	}

	/**
	 * Waits until an image is loaded.
	 * 
	 * @param image
	 *            Image to wait for
	 * @param c
	 *            Component used by the MediaTracker
	 */
	public static void imageWait(Image image, Component c) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'imageWait'");
		if (image != null && c != null) {
			MediaTracker tracker = new MediaTracker(c);
			tracker.addImage(image, 0);
			try {
				// Catching InterruptedException clears the thread's interrupt status, and the
				// method returns without the image being complete.
				tracker.waitForID(0);
			} catch (InterruptedException e) {
				e.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Invokes executable 'exe' with 'args'. Returns the exit status if 'wait'
	 * is true. Returns 0 if 'wait' is false. Returns -100 if error encountered
	 * launching program.
	 */
	public static int exec(String exe, boolean wait, String args) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'exec'");
		exe = S.normalizePathSeparators(exe);
		if (args != null) {
			// Runtime.exec(String) splits the command line on whitespace, so a path containing
			// spaces becomes several arguments.
			exe = exe + " " + args;
		}
		if (_debug == 99) {
			S.debug(exe);
		}
		try {
			logger.fine("Launching process: '" + exe + "'"
					+ (wait ? "" : " fire and forget"));
			Process p = Runtime.getRuntime().exec(exe);
			// read the streams
			StreamStreamAppender out = new StreamStreamAppender(p.getInputStream(),
					System.out);
			StreamStreamAppender err = new StreamStreamAppender(p.getErrorStream(),
					System.err);
			// Without wait, the method returns 0 at once and clears _errLast. A launch failure
			// returns -100, with the exception text in _errLast.
			if (wait) {
				p.waitFor();
				if (out != null) out.close();
				if (err != null) err.close();
				int exitValue = p.exitValue();
				logger.fine("--Waited for process.  Exit value " + exitValue);
				return exitValue;
			}
		} catch (Exception e) {
			logger.warning("Error launching process " + exe);
			S._errLast = e.toString();
			S.debug("" + S._errLast);
			return -100;
		}
		S._errLast = null;
		return 0;
	}

	/**
	 * Runs 'jar'.jar from the work directory with javaw, or 'jar'.exe if no jar
	 * exists and mx > 0, optionally waiting for it. Arguments passed are
	 * 'args'. <br>
	 * If neither can be found, an error is invoked and -1 is returned.
	 * 
	 * @param jar
	 *            Jar file name without extension
	 * @param wait
	 *            true if call should block
	 * @param args
	 *            arguments to pass to app
	 * @param mx
	 *            Maximum heap in MB (sign is ignored for the jar)
	 * @return return value from 'exec'
	 */
	public static int jexec(String jar, boolean wait, String args, int mx) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'jexec'");
		String rDebug = null;
		String cmd = "javaw ";
		String jar1 = S.buildFileName(S.dirWork(), jar + ".jar");
		String exe = S.buildFileName(S.dirWork(), jar + ".exe"); // try .exe
		int Result = -1;

		if (rDebug != null) {
			cmd = cmd + " " + rDebug;
		}

		if (S.isFile(jar1)) {
			// The heap size sign is ignored for the jar, for example mx = 512 gives "javaw
			// -Xmx512m -jar /w/x.jar -work /w/". An .exe is started only when mx > 0.
			if (mx < 0) mx *= -1;
			if (mx > 0) cmd = cmd + "-Xmx" + mx + "m ";
			cmd = cmd + "-jar " + jar1 + " -work " + S.dirWork();
			Result = S.exec(cmd, wait, args);
		} else if (exe != null && S.isFile(exe) && mx > 0) {
			Result = S.exec(exe, wait, args);
		} else
			S.fileNotFound(jar1, 2);
		return Result;
	}

	/**
	 * Same as jexec(jar, wait, args, 512).
	 * 
	 * @param jar
	 *            Jar file name without extension
	 * @param wait
	 *            True if call should block
	 * @param args
	 *            arguments to app
	 * @return return value from 'exec'
	 * @see com.prinodex.share.S#exec(java.lang.String, boolean, java.lang.String)
	 */
	public static int jexec(String jar, boolean wait, String args) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'jexec'");
		return jexec(jar, wait, args, (512));
	}

	public static boolean isHex(char ch) {
		return Character.isDigit(ch) || ch >= 'A' && ch <= 'F' || ch >= 'a' && ch <= 'f';
	}

	/**
	 * Moves (renames) one file to another, deleting an existing destination
	 * first. If isFatal is true, failures are fatal errors.
	 * <ul>
	 * <li>0 = OK</li>
	 * <li>-1 = src doesn't exist</li>
	 * <li>-2 = rename failed</li>
	 * </ul>
	 */
	public static int mv(String fsrc, String fdst, boolean isFatal) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'mv'");
		File src = new File(normalizePathSeparators(fsrc));
		File dst = new File(normalizePathSeparators(fdst));

		if (!src.isFile()) {
			if (isFatal)
				fatal(Symbol.Err_MvSrcNotFound.getText()
						+ src.getAbsolutePath());
			else
				return -1;
		}
		// File.renameTo with an existing target is platform dependent, so the target is deleted
		// first. If the rename then fails, no file is left at fdst and src keeps its name.
		if (dst.isFile()) dst.delete();
		if (!src.renameTo(dst)) {
			if (isFatal)
				fatal(Symbol.ensureSymbol("Err.MvFailed").getText()
						+ src.getAbsolutePath() + "/" + dst.getAbsolutePath());
			else
				return -2;
		}
		return 0;
	}

	/**
	 * True if M2 system.
	 */
	public static boolean isM2() {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'isM2'");
		boolean Result = false;
		Key key = new Key(S.iniFname(), Key.KST.KnoZip);
		Sect s = key == null ? null : key.getSection("Settings",
				Key.SST.AllowNullResult);
		if (s != null) {
			String reg = s.fieldValue("Registration", Sect.EFieldReturnBehavior.Fake);
			int mask = s.intValue("Network", Sect.EFieldReturnBehavior.Fake);
			// True only when Registration equals "noboards" ignoring case and Network is exactly
			// 16 or 2.
			Result = ((mask == 16 || mask == 2) && reg
					.equalsIgnoreCase("noboards"));
		}
		return Result;
	}

	/**
	 * Converts the byte array to a hex/ASCII dump string, prints it to pw if
	 * not null and returns the string.
	 * 
	 * @param pw
	 *            PrintStream that receives output, or null
	 * @param bytes
	 *            Array of uint8
	 * @param beg
	 *            Starting position in array to dump
	 * @param len
	 *            Byte count to dump
	 */
	public static String dump(PrintStream pw, byte[] bytes, int beg, int len) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'dump'");
		char[] asc = new char[0x10];
		StringBuffer sb = new StringBuffer(len * 3 + 32);
		// len is clamped to the bytes available from beg.
		len = Math.min(len, bytes.length - beg);
		int end = beg + len - 1;
		sb.append("      0  1  2  3  4  5  6  7  8  9  A"
				+ "  B  C  D  E  F (beg/end/len = " + S.htoa(beg) + "/"
				+ S.htoa(end) + "/" + S.htoa(len) + ")\n");

		for (int i = beg; i <= end; i++) {
			if (i % 16 == 0 || i == beg) {
				// Each row starts with its offset rounded down to 16, printed as at least 4 hex
				// digits.
				sb.append(S.htoa(i & 0xFFFFF0, 4, true));
				// The first row is indented 3 columns per skipped byte, so beg = 5 gives 15 spaces
				// and the first byte lines up under column 5.
				if (i == beg) sb.append(S.strSet(' ', ((beg % 16) * 3)));
			}
			sb.append(" " + S.btoa(bytes[i]));

			if ((i + 1) % 16 == 0 || i == end) {
				if (i == end) { // slop to end of line...
					for (int j = 0; ((j + i + 1) % 16) != 0; j++)
						sb.append("   ");
					// After the last byte, i jumps to the final column of its row so that the text
					// column below starts at i - 15, the start of the row.
					i += (15 - (end % 16));
				}

				// fill asc, convert it to string, append.
				Arrays.fill(asc, ' ');
				for (int j = 0, k = i - 15; j < asc.length && k < len; j++, k++) {
					char ch = (char) bytes[k];

					// Bytes outside printable ASCII are shown as fixed placeholder characters, so
					// the text column stays one character per byte.
					if (ch < ' ' || ch > '~') { // unprintable
						switch (ch) {
						case '\n':
							ch = (char) 2;
							break;
						case '\r':
							ch = (char) 2;
							break;
						default:
							ch = (char) '\u00fa';
							break;
						}
					}

					asc[j] = ch;
				}
				sb.append(" " + new String(asc) + "\n"); // append
			}
		}

		sb.append("\n");
		String Result = sb.toString();
		if (pw != null) pw.print(sb);

		return Result;
	}

	/**
	 * Truncates val to a multiple of div.
	 * 
	 * @param val
	 *            Value
	 * @param div
	 *            Divisor
	 * @return (val / div) * div
	 */
	public static long divMult(long val, long div) {
		// Integer division truncates toward zero: divMult(17, 5) is 15 and divMult(-17, 5) is -15.
		// A zero divisor throws ArithmeticException.
		return (val / div) * div;
	}

	/**
	 * Truncates val to a multiple of div.
	 * 
	 * @param val
	 *            Value
	 * @param div
	 *            Divisor
	 * @return (val / div) * div
	 */
	public static int divMult(int val, int div) {
		return (val / div) * div;
	}

	/**
	 * Truncates val to a multiple of div.
	 * 
	 * @param val
	 *            Value
	 * @param div
	 *            Divisor
	 * @return (val / div) * div
	 */
	public static short divMult(short val, short div) {
		return (short) ((val / div) * div);
	}

	/**
	 * Truncates val to a multiple of div.
	 * 
	 * @param val
	 *            Value
	 * @param div
	 *            Divisor
	 * @return (val / div) * div
	 */
	public static byte divMult(byte val, byte div) {
		return (byte) ((val / div) * div);
	}

	/**
	 * Normalize a filename by resolving "..", for example: a/b/../c.txt -->
	 * a/c.txt
	 * 
	 * @param fname
	 *            Filename to normalize
	 * @return normalized filename
	 */
	public static String fnameNormalize(String fname) {
		int ind;
		// Only ".." after the first character is resolved, each time removing the segment before
		// it: "a/b/../c.txt" gives "a/c.txt" and "b/../c" gives "c".
		while ((ind = fname.indexOf("..")) > 0) {
			char slash = fname.charAt(ind - 1);
			int indSlash = fname.substring(0, ind - 1).lastIndexOf(slash);
			String right = fname.substring(ind + 2);
			if (right.charAt(0) == '.') right = slash + "." + right;
			if (indSlash > -1)
				fname = fname.substring(0, indSlash) + right;
			else
				fname = right.substring(1);
		}
		return fname;
	}

	/**
	 * Reads a file and writes the contents into a String array. Returns null
	 * on error.
	 * 
	 * @param fname
	 *            file to open
	 */
	public static String[] file2array(String fname, boolean skipBlankLines,
			boolean trim) {
		final int bufSize = 32768;
		String[] Result = null;

		try {
			// FileReader decodes with the platform default charset; any failure makes the whole
			// result null.
			BufferedReader in = new BufferedReader(new FileReader(fname), bufSize);
			List<String> list = new ArrayList<String>(64);
			String line;
			while ((line = in.readLine()) != null) {
				if (skipBlankLines) {
					if (S.isBlank(line)) continue;
				}
				list.add(trim ? line.trim() : line);
			}
			in.close();
			Result = list.toArray(new String[list.size()]);
		} catch (Exception e) {
			Result = null;
		}
		return Result;
	}

	/**
	 * Reads a file and writes the contents into a String array. This function
	 * reads bytes and maps each byte above 127 to the char of the same value.
	 * 
	 * @param fname
	 *            Filename to read
	 * @param skipBlankLines
	 *            true if skip blank lines
	 * @param trim
	 *            true if remove leading and trailing whitespace
	 * @return lines of the file, or null if it can't be read
	 * @see java.lang.Character#isWhitespace(char)
	 */
	public static String[] file2arrayByte(String fname, boolean skipBlankLines,
			boolean trim) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'file2arrayByte'");
		byte[] bytes = S.file2byte(fname);
		if (bytes == null) return null;

		// 13 = <cr> and 10 = <lf>
		StrList v = new StrList(64);
		boolean wasR = false;
		int start = 0;
		for (int i = 0; i < bytes.length; i++) {
			byte ch = bytes[i];
			// A CR only sets a flag. An LF, or the last byte of the file, ends a line, and the
			// line length drops the CR that came right before the LF, so "ab\r\ncd" gives "ab" and
			// "cd".
			if (ch == 13) {
				wasR = true; // ignore
			} else if (ch == 10 || i == bytes.length - 1) {
				// A final line without LF needs the extra step so that its last byte is included.
				if (ch != 10) i++; // no <LF>
				int len = i - start - (wasR ? 1 : 0);
				// ISO-8859-1 maps every byte to the char of the same value, so byte 0xE9 becomes
				// U+00E9 on every platform.
				StringBuffer sb = new StringBuffer(new String(bytes, start, len, StandardCharsets.ISO_8859_1));
				for (int x = 0; x < len; x++) {
					if (bytes[start + x] < 0) {
						int val = 256 + bytes[start + x];
						sb.setCharAt(x, (char) val);
					}
				}
				String line = new String(sb);
				wasR = false;
				start = i + 1;
				if (skipBlankLines && S.isBlank(line)) continue;
				v.add(trim ? line.trim() : line);
			}
		}
		return v.toArrayS();
	}

	/**
	 * Reads a file and joins its lines into one String. Returns null on error.
	 * 
	 * @param fname
	 *            file to open
	 */
	public static String file2str(String fname, boolean skipBlanks, boolean trim) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'file2str'");
		String[] res = file2array(fname, skipBlanks, trim);
		if (res == null) return null;

		StringBuffer sb = new StringBuffer();
		// Lines are joined with no separator between them.
		for (int i = 0; i < res.length; i++)
			sb.append(res[i]);
		return sb.toString();
	}

	/**
	 * Reads a file and writes the contents into a byte array. The file is limited
	 * in size to one that can be defined by an int.
	 * 
	 * @param fname
	 *            file to open
	 */
	public static byte[] file2byte(String fname) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'file2byte'");
		byte[] Result = null;
		File f = new File(S.normalizePathSeparators(fname));
		if (!f.isFile()) return null;
		try {
			FileInputStream in = new FileInputStream(f);
			// The array is sized from the file length, which must fit in an int.
			Result = new byte[(int) f.length()];
			in.read(Result);
			in.close();
		} catch (Exception e) {
			Result = null;
		}
		return Result;
	}

	/**
	 * Writes the stack trace to System.out. Uses the exception if provided;
	 * otherwise the current stack. 'mode' determines what else is done:<br>
	 * 0 = no action<br>
	 * 1 = like 0 plus err(<exception>.toString())<br>
	 */
	public static void stackTrace(Exception e, int mode) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'stackTrace'");
		if (e != null) {
			e.printStackTrace(System.out);
			// err is shown only for mode 1 and only when an exception was given.
			if (mode == 1) err(e.toString());
		} else {
			try {
				new Throwable().printStackTrace(System.out);
			} catch (Exception e1) {
				debug(e1.toString());
			}
		}
	}

	/**
	 * Returns the menu and item that contain command 'action'. Only the items
	 * directly in each menu are searched.
	 */
	public static Object[] menuGet(JMenuBar bar, String action) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'menuGet'");
		Object[] Result;
		int menuCnt = bar.getMenuCount();
		JMenu menu;

		for (int i = 0; i < menuCnt; i++) {
			menu = bar.getMenu(i);
			Result = getMenuAndItem(menu, action);
			if (Result != null) return Result;
		}

		return null;
	}

	/**
	 * Examines the items of a menu. It returns the menu (index = 0) and item
	 * (index = 1) if a match is found; null if no match found.
	 */
	@Deprecated
	public static Object[] getMenuAndItem(JMenu menu, String action) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'getMenuAndItem'");
		Object[] Result;
		int itemCnt = menu.getItemCount();
		JMenuItem item;

		for (int i = 0; i < itemCnt; i++) {
			item = menu.getItem(i);
			if (item != null) {
				String cmd = item.getActionCommand();
				// The command match ignores case and returns the first match; items inside
				// submenus are not searched.
				if (cmd != null && cmd.equalsIgnoreCase(action)) {
					Result = new Object[] { menu, item };
					return Result;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the menu that contains command 'action'. Only the JMenu is
	 * returned.
	 */
	public static JMenu menuGetMenu(JMenuBar bar, String action) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'menuGetMenu'");
		Object[] m = menuGet(bar, action);
		return (m == null ? null : (JMenu) m[0]);
	}

	/**
	 * Returns the item that has command 'action'. Only the JMenuItem is
	 * returned.
	 */
	public static JMenuItem menuGetItem(JMenuBar bar, String action) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'menuGetItem'");
		Object[] m = menuGet(bar, action);
		return (m == null ? null : (JMenuItem) m[1]);
	}

	/**
	 * Removes a menu from the menubar. Removes by action name. Returns true if
	 * menu was found and removed.
	 */
	public static boolean menuRemoveMenu(JMenuBar bar, String action) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'menuRemoveMenu'");
		JMenu m = menuGetMenu(bar, action);
		// This removes the whole menu that holds the matching item.
		if (m != null) bar.remove(m);
		return (m != null);
	}

	/**
	 * Removes a menu item from its menu. Returns true if the item was found.
	 * 
	 * @see com.prinodex.share.S#menuGetItem(javax.swing.JMenuBar, java.lang.String)
	 */
	public static boolean menuRemoveItem(JMenuBar bar, String action) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'menuRemoveItem'");
		Object[] m = menuGet(bar, action);
		boolean Result = m != null;
		if (Result) {
			JMenu mm = (JMenu) m[0];
			mm.remove((JMenuItem) m[1]);
		}
		return Result;
	}

	/**
	 * Compares running java version with minimum version needed. If isFatal is
	 * true, issues a fatal error, else shows a message.
	 */
	public static void testJavaVersion(String goodVersion, boolean isFatal) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'testJavaVersion'");
		String current = javaVersion();
		// This is a string comparison, not a numeric one: "1.5.0_22" and "9" both compare at least
		// "1.5".
		if (current.compareTo(goodVersion) < 0) {
			String msg = Symbol.Err_JavaOld1.getText()
					+ goodVersion
					+ "\n"
					+ Symbol.Err_JavaOld2.getText()
					+ current;
			if (isFatal)
				S.fatal(msg);
			else
				S.ok(msg);
		}
	}

	/**
	 * Converts decimal point in a string so it uses the decimal character
	 * specified by the defined locale (i.e. the period becomes a comma).
	 */
	public static String dbl2loc(String buf) {
		int ind = buf.indexOf('.'); // find decimal point
		int len = buf.length();

		if (ind < 0) return buf;
		// Only the first '.' is replaced; a lone "." returns the locale point.
		if (len == 1) return DecimalPtStr;

		StringBuffer sb = new StringBuffer(buf);
		sb.setCharAt(ind, DecimalPt);
		return sb.toString();
	}

	/**
	 * Converts decimal point double so it uses the decimal character specified by
	 * the defined locale (i.e. the period becomes a comma ...).
	 */
	public static String dbl2loc(double val) {
		// Double.toString may give exponent form, so 1e10 becomes "1,0E10" with a comma locale.
		String buf = Double.toString(val);
		int ind = buf.indexOf('.'); // find decimal point
		int len = buf.length();

		if (ind < 0) return buf;
		if (len == 1) return DecimalPtStr;

		StringBuffer sb = new StringBuffer(buf);
		sb.setCharAt(ind, DecimalPt);
		return sb.toString();
	}

	/**
	 * Converts decimal char so it becomes just a decimal point.
	 */
	public static String loc2dec(String buf) {
		int ind = buf.indexOf(DecimalPt);
		int len = buf.length();

		if (ind < 0) return buf;
		if (len == 1) return ".";

		StringBuffer sb = new StringBuffer(buf);
		sb.setCharAt(ind, '.');
		return sb.toString();
	}

	/**
	 * Returns that portion of the string beginning at the first occurrence of any
	 * of the characters in pattern. Similar to C's strpbrk.
	 */
	public static String strpbrk(String str, String pattern) {
		if (str == null || pattern == null) return null;
		for (int i = 0; i < str.length(); i++) {
			if (pattern.indexOf(str.charAt(i)) > -1) return str.substring(i);
		}
		return null;
	}

	/**
	 * Return value ("index") of val within array, or -1 if not found.
	 */
	public static int inInt(int val, int[] array) {
		for (int i = 0; i < array.length; i++)
			if (val == array[i]) return i;
		return -1;
	}

	/**
	 * Return value ("index") of val within array, or -1 if not found.
	 */
	public static int inStr(String val, String[] array, boolean ignoreCase) {
		if (array == null || val == null) return -1;
		for (int i = 0; i < array.length; i++)
			if (ignoreCase ? val.equalsIgnoreCase(array[i]) : val.equals(array[i]))
				return i;
		return -1;
	}

	/**
	 * Convert a C-type string (0-terminated) to a Java string.
	 */
	public static String c2str(byte[] buf) {
		return c2str(buf, 0, buf.length);
	}

	/**
	 * Convert a C-type string (0-terminated) to a Java string.
	 * 
	 * @param buf
	 *            Buffer with contents
	 * @param offset
	 *            Starting position in buffer
	 * @param len
	 *            Buffer size, presumably
	 * @return String without the 0-terminator
	 */
	public static String c2str(byte[] buf, int offset, int len) {
		int pos;
		// Scanning stops at the first zero byte or at offset + len, whichever comes first.
		for (pos = offset; pos < offset + len && buf[pos] != 0; pos++)
			;
		return (pos == offset ? "" : new String(buf, offset, pos - offset));
	}

	/**
	 * Convert a Java string to a C-string (0-terminated). Length of C-string is
	 * governed by the length of 'buf'.
	 * 
	 * @param str
	 *            String to convert
	 * @param buf
	 *            Buffer to write copy of string, null terminated if possible
	 */
	public static void str2c(String str, byte[] buf) {
		// getBytes uses the platform default charset.
		str2c(str.getBytes(), buf);
	}

	/**
	 * Convert a char array to a C-string (0-terminated). Length of C-string is
	 * governed by the length of 'to'.
	 * 
	 * @param from
	 *            Chars to convert
	 * @param to
	 *            Buffer to write copy of string, null terminated if possible
	 */
	public static void str2c(char[] from, byte[] to) {
		str2c(new String(from), to);
	}

	/**
	 * Copy a byte array to a C-string (0-terminated). Length of C-string is
	 * governed by the length of 'to'.
	 * 
	 * @param from
	 *            Bytes to copy
	 * @param to
	 *            Buffer to write copy of string, null terminated if possible
	 */
	public static void str2c(byte[] from, byte[] to) {
		// if from is shorter than to, copy whole string. otherwise, copy the part
		// of from that'll fill 'to' less 1 position (for 0-terminator).
		int len = Math.min(from.length, to.length - 1);
		// At most to.length - 1 bytes are copied and the rest is zero-filled, so the result is
		// always terminated: "abc" into byte[3] gives 'a', 'b', 0.
		System.arraycopy(from, 0, to, 0, len);
		Arrays.fill(to, len, to.length, (byte) 0);
	}

	/**
	 * Returns number of digits in a long.
	 */
	public static int numDigits(long value) {
		// Zero counts as one digit and the sign is ignored: -123 gives 3.
		if (value == 0) ++value;
		int Result = 0;
		while (value != 0) {
			value /= 10;
			++Result;
		}
		return Result;
	}

	/**
	 * Request focus for Component c.
	 */
	public static void focus(Component c) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				c.requestFocus();
			}
		});
	}

	/**
	 * If v is 0, starts the timer and returns the current time in ms;
	 * otherwise returns the milliseconds elapsed since the timer was started.
	 */
	public static long timer(int v) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'timer'");
		long Result = timeMs();
		if (v == 0) {
			// A single start time is shared by all callers of timer().
			S._timer0 = Result;
		} else {
			Result = timeMs() - S._timer0;
		}
		return Result;
	}

	/**
	 * Converts a little-endian unit of 2 bytes into a short value.
	 * 
	 * @param b
	 *            Byte array (uint8), LSB first
	 * @param off
	 *            Starting point in 'b' for desired contents
	 */
	public static short le2short(byte[] b, int off) {
		// Least significant byte first: bytes 34 12 give 0x1234.
		return (short) (((b[off + 1] & 0xFF) << 8) | ((b[off + 0] & 0xFF) << 0));
	}

	/**
	 * Converts a little-endian unit of 4 bytes into an int value.
	 * 
	 * @param b
	 *            Byte array (uint8), LSB first
	 * @param off
	 *            Starting point in 'b' for desired contents
	 */
	public static int le2int(byte[] b, int off) {
		// The top byte needs no mask because sign-extension bits are shifted out: bytes 78 56 34
		// 12 give 0x12345678.
		return (b[off + 3] << 24) | ((b[off + 2] & 0xFF) << 16)
				| ((b[off + 1] & 0xFF) << 8) | ((b[off + 0] & 0xFF) << 0);
	}

	/**
	 * Returns a PrintStream (64K buffer) for a file with non-append enabled.
	 * 
	 * @param fn
	 *            File name
	 * @return PrintStream object
	 * @throws IOException
	 *             File not created
	 */
	public static PrintStream stream(String fn) throws IOException {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'stream'");
		return stream(fn, false, 64 * 1024);
	}

	/**
	 * Returns a PrintStream (64K buffer) for a file.
	 * 
	 * @param fn
	 *            File name
	 * @param append
	 *            true if append to file if it already exists
	 * @return PrintStream object
	 * @throws IOException
	 *             File not created
	 */
	public static PrintStream stream(String fn, boolean append) throws IOException {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'stream'");
		return stream(fn, append, 64 * 1024);
	}

	/**
	 * Returns a buffered PrintStream for a file.
	 * 
	 * @param fn
	 *            File name
	 * @param bufSize
	 *            output buffer size in bytes
	 * @param append
	 *            true if append to file if it already exists
	 * @return PrintStream object
	 * @throws IOException
	 *             File not created
	 * @see com.prinodex.share.S#fos(java.lang.String, boolean)
	 */
	public static PrintStream stream(String fn, boolean append, int bufSize)
			throws IOException {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'stream'");
		FileOutputStream os = S.fos(fn, append);
		// Output stays in the buffer until the stream is flushed or closed.
		BufferedOutputStream bos = new BufferedOutputStream(os, bufSize);
		PrintStream Result = new PrintStream(bos);
		return Result;
	}

	public static FileOutputStream fos(String fn) throws IOException {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'fos'");
		return S.fos(fn, false);
	}

	/**
	 * Opens a file for output, removing it first unless appending. The file
	 * is removed on close if it is empty.
	 */
	public static FileOutputStream fos(String fn, boolean append) throws IOException {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'fos'");
		final String fname = S.normalizePathSeparators(fn);

		// Without append, an existing file is removed before opening.
		if (!append) S.rm(fname);

		FileOutputStream Result = new FileOutputStream(fname, append) {
			public void close() throws IOException {
				if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'close'");
				// The descriptor check makes a second close a no-op. After closing, a file left
				// empty is deleted, so empty output files never remain.
				if (getFD().valid()) {
					super.close();
					if (S.fileLength(fname) == 0) S.rm(fname);
				}
			}
		};

		return Result;
	}

	/**
	 * Converts a string to a basic Color. <br>
	 * A null is returned if the color is unrecognized. Colors are case insensitive.
	 * Valid Color strings are: <br>
	 * Black, Blue, Brown,<br>
	 * Cyan, DkGray, Gray,<br>
	 * Green,LtGray,Magenta,<br>
	 * Orange, Pink, Red,<br>
	 * White, Yellow
	 */
	public static Color toColor(String buf) {
		Color Result = null;
		buf = buf.trim().toLowerCase();

		if (buf.equals("black")) {
			Result = Color.black;
		} else if (buf.equals("blue")) {
			Result = Color.blue;
		} else if (buf.equals("brown")) {
			// Brown is RGB 128, 0, 0.
			Result = new Color(128, 0, 0);
		} else if (buf.equals("cyan")) {
			Result = Color.cyan;
		} else if (buf.equals("dkgray")) {
			Result = Color.darkGray;
		} else if (buf.equals("gray")) {
			Result = Color.gray;
		} else if (buf.equals("green")) {
			Result = Color.green;
		} else if (buf.equals("ltgray")) {
			Result = Color.lightGray;
		} else if (buf.equals("magenta")) {
			Result = Color.magenta;
		} else if (buf.equals("orange")) {
			Result = Color.orange;
		} else if (buf.equals("pink")) {
			Result = Color.pink;
		} else if (buf.equals("red")) {
			Result = Color.red;
		} else if (buf.equals("white")) {
			Result = Color.white;
		} else if (buf.equals("yellow")) {
			Result = Color.yellow;
		}
		return Result;
	}

	/**
	 * Checks to see if the argument table is editing. If the argument table is in
	 * the process of editing the table column at selected row and column, the new
	 * value entered by the user will be committed to the table.
	 * 
	 * @param table
	 *               The subject JTable.
	 * @return true if the table was editing; otherwise, false
	 */
	public static boolean tableEditSave(JTable table) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'tableEditSave'");
		boolean Result = table.isEditing();
		if (Result) {
			int row = table.getSelectedRow();
			int col = table.getSelectedColumn();
			Component comp = table.getEditorComponent();
			if (comp instanceof JTextComponent) {
				String val = ((JTextComponent) comp).getText();
				// The editor's text is written to the selected cell but editing is not stopped.
				// Non-text editors report true without saving.
				table.setValueAt(val, row, col);
			}
		}
		return Result;
	}

	/**
	 * Computes the log-base 10 of a number as ln(v ^ log10(e)).
	 */
	public static double log10(double v) {
		// ln(v^log10(e)) equals log10(e)·ln(v): 100^0.4343 is about 7.389, whose natural log is 2.
		return Math.log(Math.pow(v, Log10e));
	}

	/**
	 * Compute CRC32 checksum for a file's contents
	 */
	public static long getCRC(String fname) throws IOException {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'getCRC'");
		// The read loop stops at end of stream; CRC32 gives a value from 0 to 2^32 - 1 in a long.
		byte[] buf = LEio.buf();
		CRC32 c32 = new CRC32();
		int len = 0;

		FileInputStream is = new FileInputStream(fname);
		BufferedInputStream in = new BufferedInputStream(is, buf.length);
		while ((len = in.read(buf)) > 0) {
			c32.update(buf, 0, len);
		}
		in.close();
		return c32.getValue();
	}

	/**
	 * Returns the part of fname after the last '/' or '\'.
	 */
	public static String baseFname(String fname) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'baseFname'");
		int last1 = fname.lastIndexOf('/');
		int last2 = fname.lastIndexOf('\\');
		int max = Math.max(last1, last2);
		// Both separators are honoured on any platform: "a\b/c.txt" gives "c.txt".
		String Result = (max < 0 ? fname : fname.substring(max + 1));
		return Result;
	}

	/**
	 * Retrieve an UI resource
	 * 
	 * @param name
	 *             name of the resource
	 * @return the inputstream to the resource
	 * @throws NullPointerException
	 *                               if there was no such resource
	 */
	public static InputStream getUIResource(String name) {
		InputStream is = null;
		is = S.class.getResourceAsStream(S.getResourceLocator(name));
		if (is != null) {
			return is;
		}

		is = S.class.getResourceAsStream("/" + S._app + "/en/" + name);
		if (is != null) {
			return is;
		}
		// A missing resource throws NullPointerException instead of returning null.
		throw new NullPointerException("Cannot load resource '" + name + "'");
	}

	/**
	 * Copies a class path resource to the file 'dest'.
	 */
	public static void copyToFile(String path, String dest) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'copyToFile'");
		// A leading "/" makes Class.getResourceAsStream search from the class path root instead of
		// this class's package.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		path = path.replace('\\', '/');
		InputStream is = S.class.getResourceAsStream(path);
		if (is == null) {
			throw new NullPointerException("Input stream for '" + path + " is null");
		}

		File fDest = new File(dest);
		copyStreamToFile(is, fDest);
	}

	/**
	 * Writes the stream to fDest, creating its directory if needed, and closes
	 * the stream.
	 */
	private static void copyStreamToFile(InputStream is, File fDest) {
		// The parent directory is created when missing; a non-directory at that path raises fatal.
		File fDestDir = fDest.getParentFile();
		if (fDestDir != null && !fDestDir.isDirectory()) {
			if (fDestDir.exists()) {
				S.fatal(fDestDir + " must be a directory");
			}
			fDestDir.mkdirs();
		}

		OutputStream os;
		try {
			os = new FileOutputStream(fDest);
			byte[] buf = new byte[8 * 1024];
			int i = -1;
			while ((i = is.read(buf)) > -1) {
				os.write(buf, 0, i);
			}
			os.close();
			is.close();
		} catch (IOException e) {
			S.fatal("Error writing file " + fDest.getPath());
		}

	}

	/**
	 * Copies the file reportLangFile to file.
	 */
	public static void copyToFile(File reportLangFile, File file)
			throws FileNotFoundException {
		copyStreamToFile(new FileInputStream(reportLangFile), file);
	}

}
