/*
 * Turns a report command file into a PDF and optionally opens it in Acrobat. Callers go through
 * main, run, print or printSection. Each one builds an instance whose parseOptions picks the
 * command file, output directory and author from the arguments or the ini file. performWork then
 * creates the shared page Document and either just opens the existing PDF (-view) or hands this
 * Runnable to a cancel dialog. run() binds the writer in docOpen, lets CommandReader process the
 * command file, then docClose writes the PDF and launches the viewer. The document, writer and
 * content byte are static, so a conversion started before another ends replaces them.
 */
package com.prinodex.jview;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.prinodex.h4j.Ini;
import com.prinodex.h4j.Patient;
import com.prinodex.h4j.StatusBar;
import com.prinodex.share.BackgroundProcessOperation;
import com.prinodex.share.DeprecatedCancelDialog;
import com.prinodex.share.Key;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

public class JViewMain 
	implements Runnable 
{
static Logger logger=Logger.getLogger(JViewMain.class.getName());
    
	/**
	 * Command file read from the patient directory when no -file is given; its part before the
	 * first '.' also names the output PDF.
	 */
	static final String Cname="out_01.cmd";   
	/**
	 * Code page handed to each BaseFont.createFont call here and in the tests.
	 */
	static final String Encoding="Cp1252";
	
	/**
	 * Passed as the embed flag to createFont; false asks for the fonts not to be embedded.
	 */
	static boolean _imbed=false;
	
	/**
	 * Instance of the most recent performWork call.
	 */
	static JViewMain jviewInstance;
	/**
	 * Shared page document, recreated by performWork, testRenderPDF and the tests before each
	 * conversion.
	 */
	static Document _doc;
	static boolean _debug;
    static PdfWriter _pdfWriter;
    static PdfContentByte _contentByte;
    public static Color currentColor=Color.black;
    
 	String _fname;          // *.CMD file name
 	String _dir;            // PATIENT directory
 	String _fnamePdf;       // output file name
 	String _author;
 	boolean _noacro;        // true - don't run Acrobat
 	boolean _view;
 	/**
 	 * Starts true, so -nowarn leaves it unchanged.
 	 */
 	boolean _nowarn = true;
 	JLabel _label;
    /**
     * Viewer mode passed to Nms.acrobat: 0 by default, 1 after -auto.
     */
    int _option;
    DeprecatedCancelDialog _cancelDialog;
    Key _ini;
    Sect _set;
    /**
     * Set true only by run() once the PDF and the command reader are both closed; performWork
     * returns it.
     */
    boolean completedRun = false;
    
	public static void main(String argv[]) {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'main'");	
	    
        // S is initialised first with the program and ini names, because parseOptions later reads
        // S.iniFname() and the next lines use S.getWorkingDir().
        S.init0(argv);
        S.init1("jview", "ids.ini", null);
        
        new StatusBar();
        new Ini(S.getWorkingDir());
        new Patient();
        Patient.patientSingleton.open();
        
		// run(String[]) skips this setup, so it relies on S, the ini file and the patient having
		// been prepared already.
		JViewMain jview = new JViewMain(argv);
		jview.performWork();
		S.saveAndExit();
	}
	
	public static void run(String argv[]) {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'run'");	
		JViewMain jview = new JViewMain(argv);
		jview.performWork();
		S.saveAndExit();
	}
	
	public JViewMain() {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'JViewMain'");	
		parseOptions(new String[]{});
	}	
	
    public JViewMain(String[] argv) {
    	parseOptions(argv);
    }
	
	/**
	 * Converts the default command file of the current patient directory, since no arguments are
	 * parsed.
	 */
	public static boolean print() {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'print'");	
	    JViewMain jview = new JViewMain();
	    return jview.performWork();
	}
	
	public static boolean printSection(String section){
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'printSection'");	
	    
	    // A null or empty section is rejected with NullPointerException before any process runs.
	    if(section==null||"".equals(section)){
	    	throw new NullPointerException("Section must be valid");
	    }
	    
	    //repgen.exe -section "A Section Name" -noprint
	    String NoPrint = "-noprint";
	    String Repgen = "repgen.exe";

	    // Run repgen with given section; false if it did not succeed.
	    if(!BackgroundProcessOperation.runAndWait("Report Generator", S.dirWork() + Repgen, "-section", section, NoPrint)){
	    	return false;
	    }
	    
	    JViewMain jview = new JViewMain();
	    return jview.performWork();	    
	}
	        
    /**
     * Does actual work of this object - returns whether or not it has completed successfully.
     * 
     * @return true if the run completed
     */
    public boolean performWork() {
        // Page numbering restarts for every conversion.
        CmdFormFeed.resetPageNum();
    	if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'performWork'");	

    	jviewInstance = this;
        // 576 by 762 points is 8 by about 10.58 inches at 72 points per inch, with no margins; a
        // new Document is made even in view mode, replacing whatever the static held.
        _doc = new Document(new Rectangle(576, 762), 0, 0, 0, 0);

        // -view skips conversion, opens the PDF already in the directory and reports success
        // without checking that the file exists.
        if(_view) {         // View - open the existing PDF in Acrobat
            Nms.acrobat(_fnamePdf, 0);
            return true;
        }
        else {
        	// The dialog is given this Runnable; run() later takes the dialog from
        	// DeprecatedCancelDialog.CancelDialogInstance rather than from this call.
        	new DeprecatedCancelDialog(S.ifAnd("Acrobat.create"), this);
        	
            // Sleeps in one-second steps while the dialog field is set and the label is not; run()
            // sets the label right after the dialog and clears the dialog in its finally block.
            while(_label==null && _cancelDialog!=null){
            	S.sleep(1000);
            }
        }
        
        // False when the conversion failed, was reported as a file in use, or had not finished
        // when the loop above ended.
        return completedRun;
    }
    /**
     * Runs JView.
     */
	@Override
	public void run() {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'run'");	
        // Dialog and label are read from the static instance, so the dialog must exist before
        // run() starts.
        _cancelDialog=DeprecatedCancelDialog.CancelDialogInstance;
        _label=_cancelDialog.getMessageLabel();
		
		CmdFont.unicode();
		CmdFormFeed.dispPageNum();
		try {
		        
		    // docOpen binds the writer first; no reader method is called between construction and
		    // docClose, so constructing the reader itself processes the commands.
		    docOpen();
		    
			CommandReader co=new CommandReader(_fname);
            docClose();
			co.close();
			completedRun = true;
		}
		catch (FileNotFoundException e) {
            String Fatal_InUse = Symbol.Fatal_InUse.getText();
      	    String buf = Format.sprintf(Fatal_InUse, new Parameters().add(_fnamePdf).add(e.toString()));
            S.err(buf);
            return;
		} catch(Throwable t){
            logger.severe("Error running JView: "+t.getMessage());
            logger.fine("Exception during run: "+t.getClass()+" ("+t.getMessage()+")");
            t.printStackTrace();
			// Other failures are logged and rethrown unchecked, with checked exceptions and errors
			// wrapped in RuntimeException.
			if(t instanceof RuntimeException){
				throw (RuntimeException)t;
			}
			throw new RuntimeException(t);
		} finally {
            logger.finest("Closing cancel dialog and cleaning up JView");
			_cancelDialog.setVisible(false);
			_cancelDialog = null;
		}
    }

	void parseOptions(String[] argv) {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'parseOptions'");	
        _ini=new Key(S.iniFname(), Key.KST.Kfatal);


		// _set may be null; below it is read only after a null check.
		_set=_ini.getSection("Settings");

        for(int ia=0; ia<argv.length; ia++) {
            if(argv[ia].equals("-file")) {            // -file <fname>
                ia++;
                // A path starting with a quote was split by the shell; the opening quote is
                // dropped and the pieces are joined below.
                char ch=argv[ia].charAt(0);
                if(ch=='\'' || ch=='"') {           // Like: "'c:\my dir\test'"
                    StringBuffer buf=new StringBuffer(argv[ia].substring(1));
                    ia++;
                    // Joins the following arguments with single spaces until the buffer ends with
                    // the opening quote; the arguments 'c:\my and dir\test' build c:\my dir\test'
                    // and stop there.
                    for(; (ia<argv.length) && (buf.charAt(buf.length() - 1)!=ch); ia++) {
                        buf.append(" " + argv[ia]);
                    }
                    // Steps back because the outer loop's own increment would otherwise skip the
                    // argument after the path.
                    ia--;
                    if(buf.charAt(buf.length() -1)==ch) {
                        buf.setLength(buf.length() - 1);                        
                        _fname=S.normalizePathSeparators(buf.toString());
                    }
                    else {
                        // Running out of arguments before the closing quote is fatal.
                        S.fatal(Symbol.Err_MismatchedQuotes.getText());
                    }
                }
                else _fname=S.normalizePathSeparators(argv[ia]);    
            }
            else if(argv[ia].equals("-debug")) {    // -debug
                _debug=true;
            }
            else if(argv[ia].equals("-noacro")) {    // -noacro
                _noacro=true;
            }
            else if(argv[ia].equals("-nowarn")) {    // -nowarn
                _nowarn=true;
            }
            else if(argv[ia].equals("-view")) {    // -view
                _view=true;
            }
            else if(argv[ia].equals("-auto")) {    // -auto
                _option=1;
            }    
        }

        // Without -file the command file comes from the ini Current PatDir. The author comes from
        // Settings: UserCompany X and UserName Y give "X, Y", and a blank company gives just Y.
        if(_fname==null) {
            Sect current=_ini.getSection("Current");
            _dir=current.fieldValue("PatDir");
            _fname=S.buildFileName(_dir, Cname);
            if(_set!=null) {
                String name=_set.fieldValue("UserName", Sect.EFieldReturnBehavior.Fake);
                _author=_set.fieldValue("UserCompany", Sect.EFieldReturnBehavior.Fake);
                if(!S.isBlank(name)) {
                    if(S.isBlank(_author)) 
                        _author=name;
                    else 
                        _author+=", "+name;
                }
            }
        }
        else {
            // With -file the PDF goes next to the command file, or into the current directory when
            // the name has no parent; no author is set in this case.
            _dir=new File(_fname).getParent();
            if(_dir==null) 
                _dir=".";
        }
        

        // Cname.indexOf('.') is 6, giving out_01, so the output is always out_01.pdf whatever the
        // command file is called.
        _fnamePdf=S.buildFileName(_dir, Cname.substring(0, Cname.indexOf('.')) + ".pdf");
	}
	
    void docOpen() throws FileNotFoundException {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'docOpen'");	
        try {
            // A FileNotFoundException raised here is passed on below so run() can report the file
            // as in use.
            _pdfWriter=PdfWriter.getInstance(_doc, S.fos(_fnamePdf));
            // Helvetica is appended to the shared font list with Cp1252 encoding and no embedding.
            CmdFont.getCurrentFonts().add(BaseFont.createFont("Helvetica", Encoding, _imbed));
            // An author exists only when parseOptions built one, that is when no -file was given.
            if(!S.isBlank(_author)) _doc.addAuthor(_author);
            _doc.addCreator("www.report-vendor.example");
        }
        catch(Exception e) {
            if(e instanceof FileNotFoundException) {         // "out_01.pdf" file is being used by another process? 
                throw(FileNotFoundException)e;
            }    
            // Any other failure prints a stack trace and ends through S.fatal.
            S.stackTrace(e, 0);
            S.fatal(e.toString());    
        }
    }
    
    void docClose() {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'docClose'");	
        // Closing writes out the PDF; the viewer is launched only without -noacro and when the
        // current command reader reported success.
        _doc.close();
        if(!_noacro) {
            if(CommandReader.current._good)
                Nms.acrobat(_fnamePdf, _option);
        }
    }	
    
	/**
	 * Opens the document and stores the direct content in the static _contentByte used for
	 * drawing; _pdfWriter must already be set by docOpen.
	 */
	void open() throws Exception {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'open'");	
		_doc.open();
	    _contentByte=_pdfWriter.getDirectContent();
	}
	  
	
	// Render a file to PDF.
	public static void testRenderPDF(File file, File pdfFile) throws Exception {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'testRenderPDF'");	
		// Repeats docOpen's setup inline, opens a page and draws the HTML file with the render
		// context sized to the full 576 by 762 page.
		_doc = new Document(new Rectangle(576, 762), 0, 0, 0, 0);
		FileOutputStream os = new FileOutputStream(pdfFile);
		_pdfWriter = PdfWriter.getInstance(_doc, os);
		_doc.open();
		_contentByte = _pdfWriter.getDirectContent();
		// get(0) below is the first font in the shared list, which is this Helvetica only if the
		// list was empty before.
		CmdFont.getCurrentFonts().add(BaseFont.createFont("Helvetica", Encoding, _imbed));
	    _doc.addCreator("www.report-vendor.example");
	    _doc.newPage();

	    File htmlFile = file;
	    HTMLFileElement page = Element.parseHTML(htmlFile);
	    
	    ContentByteWrapper cb = new ContentByteWrapper(_contentByte, CmdFont.getCurrentFonts().get(0), 12);
	    cb.init(CmdFont.getCurrentFonts().get(0), 12);
	    RenderContext rc = new RenderContext(cb, null, null,576f, 762f);
	    page.draw( rc, 100, 650);

    	_doc.close();
	}
}
