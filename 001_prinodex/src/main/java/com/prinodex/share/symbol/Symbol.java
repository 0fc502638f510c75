/*
 * Declares the program's catalogue of display text. Each public static field is a Symbol built
 * through SymbolRef from a dotted lookup name, usually with a default English string; some
 * defaults are pipe-separated lists or java.util.Formatter patterns. The static methods route
 * every lookup through one shared SymbolSet held in the symbols field. getDefaultSymbols builds
 * that set lazily around the set from getInternalSymbols, and loadDefaultSymbols replaces it
 * wholesale with a set loaded for a directory and locale. expand, ensureSymbol, valueOf, values
 * and isDefined all read that shared set, so resetDefaultSymbols or a new load changes what every
 * later call sees. Static fields initialize in textual order, so all the constants exist before
 * the static state declared near the end.
 */
package com.prinodex.share.symbol;

import com.prinodex.share.StrList;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only a name plus static lookup plumbing; the actual text comes from subclasses. Every
 * constant below is typed as Symbol but built as SymbolRef, so callers depend only on the abstract
 * getText, getHelpText and getTextList and on name().
 */
public abstract class Symbol {

	/**
	 * Declared first so it exists before any constant below is constructed, since static
	 * initializers run top to bottom. In this class it is written only by the two setters near the
	 * end, each guarded so nothing is logged unless FINEST is enabled.
	 */
	static Logger logger = Logger.getLogger(Symbol.class.getName());
	
	/**
	 * Built from a lookup name alone with no default string, as are ApplyAll, Dest and several
	 * others below. Like most constants in this class it is public static but not final, so any
	 * code can reassign it; the ones marked final further down cannot be.
	 */
	public static Symbol PDF_File_Open = new SymbolRef("PDF.File.CurrentlyOpen");
	/**
	 * The default holds three pipe-separated entries, Years, Months and Days, in that order; code
	 * that stores a position in this list depends on the order staying as written.
	 */
	public static Symbol Ages_Age = new SymbolRef("Ages.Age", "Years|Months|Days");
	/**
	 * The default starts with a pipe, so splitting it on '|' as String.split would gives an empty
	 * first entry followed by cm and in. It is also the first constant built with the extra true
	 * argument, which several later list defaults share.
	 */
	public static Symbol HeightUnits_List = new SymbolRef("HeightUnits.List", "|cm|in", true);
	/**
	 * The field name drops the List suffix that its lookup name WeightUnits.List keeps; lookups go
	 * by the string, so field names and lookup names need not agree. It has the same leading empty
	 * entry as the height list.
	 */
	public static Symbol WeightUnits = new SymbolRef("WeightUnits.List", "|kg|lbs", true);
	/**
	 * Each of the three entries is a $ reference to a lookup declared on the next lines. expand
	 * treats a string starting with $ as a reference, dropping the $ and returning
	 * ensureSymbol(rest).getText(), so renaming one of those lookups means editing this default
	 * too.
	 */
	public static Symbol Patient_Type_Choices = new SymbolRef("Patient.Type.Choices", "$Patient.Type.Holter|$Patient.Type.Sleep|$Patient.Type.6MWA", true);
	/**
	 * Target of the first reference in Patient_Type_Choices: expand("$Patient.Type.Holter") calls
	 * ensureSymbol("Patient.Type.Holter") and returns that symbol's text, which is how this
	 * default reaches the choice list.
	 */
	public static Symbol Patient_Type_Holter = new SymbolRef("Patient.Type.Holter", "Normal");
	public static Symbol Patient_Type_Sleep = new SymbolRef("Patient.Type.Sleep", "Sleep");
	public static Symbol Patient_Type_6MWA = new SymbolRef("Patient.Type.6MWA", "6 Minute");
	/**
	 * A separate lookup from Patient.Type.6MWA above, with different default wording, so the two
	 * can carry different loaded text.
	 */
	public static Symbol Patient_SixMinute = new SymbolRef("Patient.SixMinute", "6 Min Walk");
	/**
	 * A split on the pipe gives eleven entries, the first one empty because of the leading pipe;
	 * unlike the unit lists above, it is built without the extra true argument.
	 */
	public static Symbol LeadLabel_ChannelList = new SymbolRef("LeadLabel.ChannelList", "|Ch1|Ch2|Ch3|CM5|lead I|lead II|leadIII|mod aVF|mod V1|modV5");

	/**
	 * The lookup name carries a .Text suffix that the field name omits.
	 */
	public static Symbol EventsAsArtifacts = new SymbolRef("EventsAsArtifacts.Text", "Label Events as Artifact");
	public static Symbol Sexs_Sex = new SymbolRef("Sexs.Sex", "M|F");
	/**
	 * A different lookup from default.ini.h.6mwa.reasons.list further down: this one's default is
	 * a single label, while the other's is the pipe-separated list of reasons.
	 */
	public static Symbol SixMinute_Reasons = new SymbolRef("6MWA.Reasons", "Reasons for Stop");
	public static Symbol QTC_Options = new SymbolRef("QTC.options", "Bazett|Framingham|Frederica|Hodges", true);
	/**
	 * The lookup name begins with a dot. nameToKey turns it into _qtccalculation, because the dot
	 * becomes an underscore and the rest is lowercased; _Age further down follows the same
	 * pattern.
	 */
	public static Symbol QTC_Label = new SymbolRef(".QTcCalculation", "QTC Calculation");
	public static Symbol ApplyAll = new SymbolRef("ApplyAll");
	public static Symbol Back_Export = new SymbolRef("back.export");
	/**
	 * The ampersands and other punctuation in these bar labels are part of the stored defaults;
	 * nothing in this class reads or strips them.
	 */
	public static Symbol Bar_Bin_Single = new SymbolRef("Bar.Bin.Single", "Sin&gle");
	/**
	 * Built with an explicit empty default, which is a different constructor call from the
	 * name-only form used by ApplyAll and Back_Export; Bar_Time does the same.
	 */
	public static Symbol Bar_Bin_SingleCnt = new SymbolRef("Bar.Bin.SingleCnt", "");
	public static Symbol Bar_Cal_GainData = new SymbolRef("Bar.Cal.GainData", "Gain");
	public static Symbol Bar_Cal_StData = new SymbolRef("Bar.Cal.StData", "ST Segment (ms)");
	public static Symbol Bar_Exp_O2 = new SymbolRef("Bar.Exp.O2", "SpO2");
	public static Symbol Bar_Exp_ST = new SymbolRef("Bar.Exp.ST", "ST");
	public static Symbol Bar_Exp_Slope = new SymbolRef("Bar.Exp.Slope", "Slope");
	public static Symbol Bar_L1_Edit = new SymbolRef("Bar.L1.Edit", "Add/&amp.Del");
	public static Symbol Bar_L1_Excl_Excl = new SymbolRef("Bar.L1.Excl.Excl", "Exc&amp.lude");
	public static Symbol Bar_L1_HR = new SymbolRef("Bar.L1.HR", "&HR");
	public static Symbol Bar_L1_KeepCal = new SymbolRef("Bar.L1.KeepCal", "Kee&amp.p cal");
	public static Symbol Bar_L1_Ref = new SymbolRef("Bar.L1.Ref", "Re&ference");
	public static Symbol Bar_L1_Strip = new SymbolRef("Bar.L1.Strip", "Strip");
	public static Symbol Bar_L2_Hours = new SymbolRef("Bar.L2.Hours", "&Hours");
	public static Symbol Bar_L2_Type = new SymbolRef("Bar.L2.Type", "&Type");
	public static Symbol Bar_L3_Gain = new SymbolRef("Bar.L3.Gain", "S&cale");
	public static Symbol Bar_L3_Hi = new SymbolRef("Bar.L3.Hi", "High");
	public static Symbol Bar_L3_Hours = new SymbolRef("Bar.L3.Hours", "&Hours");
	public static Symbol Bar_L3_Lo = new SymbolRef("Bar.L3.Lo", "Low");
	public static Symbol Bar_L3_Rotate = new SymbolRef("Bar.L3.Rotate", "R&otate");
	public static Symbol Bar_L3_Run = new SymbolRef("Bar.L3.Run", "&Run");
	/**
	 * The three axis entries are numbered 0, 1 and 2 in their lookup names, giving X, Y and Z in
	 * that order.
	 */
	public static Symbol Bar_L3_XYZ0 = new SymbolRef("Bar.L3.XYZ0", "X");
	public static Symbol Bar_L3_XYZ1 = new SymbolRef("Bar.L3.XYZ1", "Y");
	public static Symbol Bar_L3_XYZ2 = new SymbolRef("Bar.L3.XYZ2", "Z");
	public static Symbol Bar_Page_Chan = new SymbolRef("Bar.Page.Chan", "&Lead");
	public static Symbol Bar_Page_Zoom = new SymbolRef("Bar.Page.Zoom", "&Zoom");
	/**
	 * nameToKey gives bar_rel_123_0 for this lookup, matching the lowercased field name; digits
	 * pass through unchanged.
	 */
	public static Symbol Bar_Rel_123_0 = new SymbolRef("Bar.Rel.123.0", "&1 Single");
	public static Symbol Bar_Rel_Bin = new SymbolRef("Bar.Rel.Bin", "Bin");
	public static Symbol Bar_Rel_Morph = new SymbolRef("Bar.Rel.Morph", "&Mode");
	public static Symbol Bar_Sig_Empty = new SymbolRef("Bar.Sig.Empty", "Empty");
	/**
	 * Format pattern in java.util.Formatter syntax: an integer for %d, then a string for %s.
	 * HRStrip2 on the next line repeats the prefix without placeholders, so it needs no arguments.
	 */
	public static Symbol Bar_Sig_HRStrip1 = new SymbolRef("Bar.Sig.HRStrip1", "Strip HR: %d (%s)");
	public static Symbol Bar_Sig_HRStrip2 = new SymbolRef("Bar.Sig.HRStrip2", "Strip HR:");
	public static Symbol Bar_Sig_SVPB_Disabled = new SymbolRef("Bar.Sig.SVPB.Disabled", "SVPB counts were disabled");
	public static Symbol Bar_Sig_Sort = new SymbolRef("Bar.Sig.Sort", "So&rt");
	public static Symbol Bar_Sig_Xaxis_24 = new SymbolRef("Bar.Sig.Xaxis.24", "Time of day");
	public static Symbol Bar_Sig_Xaxis_RR = new SymbolRef("Bar.Sig.Xaxis.RR", "RR interval (ms)");
	public static Symbol Bar_Sig_Yaxis = new SymbolRef("Bar.Sig.Yaxis", "Count");
	public static Symbol Bar_Ss_Chan_1 = new SymbolRef("Bar.Ss.Chan.1", "1");
	public static Symbol Bar_Ss_Chan_2 = new SymbolRef("Bar.Ss.Chan.2", "2");
	public static Symbol Bar_Ss_Chan_3 = new SymbolRef("Bar.Ss.Chan.3", "3");
	public static Symbol Bar_Ss_Channel = new SymbolRef("Bar.Ss.Channel", "Channel");
	public static Symbol Bar_Time = new SymbolRef("Bar.Time", "");
	public static Symbol Bar_Trend_ApneaLabel = new SymbolRef("Bar.Trend.ApneaLabel", "Apnea");
	public static Symbol Bar_Trend_Data_RR = new SymbolRef("Bar.Trend.Data.RR", "RR");
	/**
	 * Ends with a colon and a space and has no placeholder, so any detail is appended after the
	 * text rather than formatted into it; Beat_NotChanged and Beat_UndoAt follow the same pattern.
	 */
	public static Symbol Beat_CannotEdit = new SymbolRef("Beat.CannotEdit", "Cannot be changed (try single beat edit): ");
	public static Symbol Beat_Changed = new SymbolRef("Beat.Changed", "Changed: %s, single beat mode");
	public static Symbol Beat_Changed0 = new SymbolRef("Beat.Changed0", "Changed: %s");
	/**
	 * Takes a string, then an integer. If used with String.format and the arguments are swapped,
	 * %d receives a String and Formatter throws IllegalFormatConversionException. In correct
	 * order, ("VPB", 12) yields "Changed: VPB, 12 beats".
	 */
	public static Symbol Beat_ChangedCnt = new SymbolRef("Beat.ChangedCnt", "Changed: %s, %d beats");
	public static Symbol Beat_NotChanged = new SymbolRef("Beat.NotChanged", "Already: ");
	public static Symbol Beat_UndoAt = new SymbolRef("Beat.UndoAt", "Undo at: ");
	/**
	 * Takes one %d; formatting with 2 gives "Channel 2". DrawTime_Day below follows the same
	 * single-integer pattern.
	 */
	public static Symbol Channel_Long = new SymbolRef("Channel.Long", "Channel %d");
	public static Symbol Column_Sn = new SymbolRef("Column.Sn", "Serial #");
	public static Symbol Column_Vol = new SymbolRef("Column.Vol", "Volume");
	public static Symbol Dest = new SymbolRef("Dest");
	public static Symbol Diary_Event = new SymbolRef("Diary.Event", "Event");
	public static Symbol Dir_Refresh = new SymbolRef("Dir.Refresh", "New Directories");
	public static Symbol Dongle_CustCode = new SymbolRef("Dongle.CustCode", "CustCode: ");
	/**
	 * The run of spaces after SN: is part of the default and is kept verbatim, unlike the single
	 * space after CustCode: just above.
	 */
	public static Symbol Dongle_SN = new SymbolRef("Dongle.SN", "SN:              ");
	public static Symbol DrawTime_Day = new SymbolRef("DrawTime.Day", "Day %d");
	/**
	 * Built with the extra true argument, like the list defaults, although its default is a single
	 * word.
	 */
	public static Symbol ErrTitle = new SymbolRef("ErrTitle", "Error", true);
	/**
	 * One %s followed by several lines; the \n escapes are part of the text, so the result spans
	 * multiple lines wherever it is shown.
	 */
	public static Symbol Err_Analysis_TemplateMax = new SymbolRef("Err.Analysis.TemplateMax", "Analysis terminated after %s because the number of templates saved exceeded the maximum limit.\nPossibly, re-analyze with:\n1. Setting Signal quality to a lower level (e.g., change Excellent to Normal).\n2. Changing Primary/Alternate channel.\n3. Changing to single channel processing.");
	public static Symbol Err_CopyFailed = new SymbolRef("Err.CopyFailed", "*** Copy failed ***");
	public static Symbol Err_DOBafterRec = new SymbolRef("Err.DOBafterRec", "D.O.B. later than Date recorded");
	/**
	 * Two %d placeholders, each on its own line. The first value goes after "Hardware key:" and
	 * the second after "Recorder:", so argument order matters.
	 */
	public static Symbol Err_DR180BadCC = new SymbolRef("Err.DR180BadCC", "Hardware key customer code does not match the recorder's:\nHardware key: %d\nRecorder: %d");
	/**
	 * The default stops inside an open parenthesis after "1-", so the caller must append the upper
	 * bound and the closing text. Err_Time_HHrange below is cut off right after its open
	 * parenthesis in the same way.
	 */
	public static Symbol Err_Date_DDrange = new SymbolRef("Err.Date.DDrange", "Day of month not in range (1-");
	public static Symbol Err_Date_Incomplete = new SymbolRef("Err.Date.Incomplete", "Date entered is not complete");
	/**
	 * Name-only, like Err_DongleNotFound further down, so this class gives it no English default.
	 */
	public static Symbol Err_Date_MMM = new SymbolRef("Err.Date.MMM");
	public static Symbol Err_Date_MMrange = new SymbolRef("Err.Date.MMrange", "Month not in range (1-12): ");
	/**
	 * The 1850-2100 span exists only as wording here; no check in this class enforces it, so a
	 * range changed elsewhere must be updated in this text by hand. The same holds for the month,
	 * minute and second ranges nearby.
	 */
	public static Symbol Err_Date_YYrange = new SymbolRef("Err.Date.YYrange", "Year not in range (1850-2100): ");
	public static Symbol Err_DcDir = new SymbolRef("Err.DcDir", "*** Direct Copy directory blank or not found:");
	/**
	 * Three %s placeholders: the two ends of the range first, then the value that fell outside
	 * them.
	 */
	public static Symbol Err_Diary_Range = new SymbolRef("Err.Diary.Range", "Time not in the range of %s - %s: %s");
	public static Symbol Err_DirBad = new SymbolRef("Err.DirBad", "Inaccessible directories or directory name has an embedded space:");
	public static Symbol Err_DirInUse = new SymbolRef("Err.DirInUse", "Directory is probably in use by Holter for Windows. Change the current patient in the Patient Information dialog, then try again.");
	public static Symbol Err_DirNotFound = new SymbolRef("Err.DirNotFound", "Directory not found: ");
	public static Symbol Err_Dir_CannotCreate = new SymbolRef("Err.Dir.CannotCreate", "Directory could not be created: %s");
	public static Symbol Err_DongleNotFound = new SymbolRef("Err.DongleNotFound");
	/**
	 * Paired with the name-only Err_DongleNotFound above; the two are separate lookups.
	 */
	public static Symbol Err_DongleNotFound_Demo = new SymbolRef("Err.DongleNotFound.Demo", "A hardware key was NOT found.\nThe system will now run ONLY as a demo system.");
	public static Symbol Err_DriveFull = new SymbolRef("Err.DriveFull", "Drive is full - needed/free (MB):");
	public static Symbol Err_FileBadLen = new SymbolRef("Err.FileBadLen", "Bad file length: ");
	public static Symbol Err_FileCantOpen = new SymbolRef("Err.FileCantOpen", "Trouble opening: ");
	public static Symbol Err_FileNotFound = new SymbolRef("Err.FileNotFound", "File not found: ");
	public static Symbol Err_FileReadOnly = new SymbolRef("Err.FileReadOnly", "File is read-only: ");
	/**
	 * One %s, then a numbered two-item list on separate lines.
	 */
	public static Symbol Err_FlashNoData = new SymbolRef("Err.FlashNoData", "Flash file has no patient data on it: %s.  The likely reasons are:\n1. The incorrect flashcard is in the drive.  Try using a different flashcard.\n2. The wrong flashcard drive is selected.  Try File > Flashcard > Find to find the correct drive.");
	public static Symbol Err_FtpConnect = new SymbolRef("Err.FtpConnect", "*** FTP: Could not connect");
	public static Symbol Err_FtpOpen = new SymbolRef("Err.FtpOpen", "*** FTP: Trouble logging in");
	public static Symbol Err_InsertTooClose = new SymbolRef("Err.InsertTooClose", "Insert is too close to adjacent beats: ");
	public static Symbol Err_JavaOld1 = new SymbolRef("Err.JavaOld1", "Java version necessary: ");
	public static Symbol Err_JavaOld2 = new SymbolRef("Err.JavaOld2", "Version in use: ");
	public static Symbol Err_MagicVortex_Dir_CannotCreate = new SymbolRef("Err.MagicVortex.Dir.CannotCreate");
	/**
	 * Starts with a newline, so the text begins on a fresh line after whatever precedes it, then
	 * one %d for the status value.
	 */
	public static Symbol Err_MagicVortex_Status = new SymbolRef("Err.MagicVortex.Status", "\nFiles were NOT tranferred.\nStatus: %d");
	public static Symbol Err_MagicVortex_Unknown = new SymbolRef("Err.MagicVortex.Unknown", "Unknown MagicVortex error");
	public static Symbol Err_MismatchedQuotes = new SymbolRef("Err.MismatchedQuotes", "Mismatched quotes with the -file option");
	public static Symbol Err_Mkdir = new SymbolRef("Err.Mkdir", "Could not create directory: ");
	public static Symbol Err_MvSrcNotFound = new SymbolRef("Err.MvSrcNotFound", "Rename failure, source not found: ");
	public static Symbol Err_NoRowsSelected = new SymbolRef("Err.NoRowsSelected", "At least one patient must be selected to delete");
	public static Symbol Err_ProxyBothOn = new SymbolRef("Err.ProxyBothOn", "Socks and FTP proxy cannot be enabled simultaneously");
	public static Symbol Err_Sect_FieldNotFound = new SymbolRef("Err.Sect.FieldNotFound", "Field not found: ");
	public static Symbol Err_Sect_SectNotFound = new SymbolRef("Err.Sect.SectNotFound", "Section not found in ");
	/**
	 * The tachycardia value comes first and the bradycardia value second; for example, 120 and 50
	 * give "Tachycardia (120) must be greater than Bradycardia (50).".
	 */
	public static Symbol Err_SetScan_TachyBrady = new SymbolRef("Err.SetScan.TachyBrady", "Tachycardia (%d) must be greater than Bradycardia (%d).");
	/**
	 * Three %s placeholders: the two ends of the range, then the detail value after the colon.
	 */
	public static Symbol Err_StEvent_Ranges = new SymbolRef("Err.StEvent.Ranges", "All times must be in the range of %s to %s and Max deviation time must be between Onset and End: %s");
	public static Symbol Err_Text_Numeric = new SymbolRef("Err.Text.Numeric", "Value must be numeric: ");
	public static Symbol Err_Text_Required = new SymbolRef("Err.Text.Required", "Minimum field length: ");
	public static Symbol Err_Time_DDrange = new SymbolRef("Err.Time.DDrange", "Days not in range (1-15): ");
	public static Symbol Err_Time_HHrange = new SymbolRef("Err.Time.HHrange", "Hours not in range (");
	public static Symbol Err_Time_Incomplete = new SymbolRef("Err.Time.Incomplete", "Time entered is not complete");
	public static Symbol Err_Time_MMrange = new SymbolRef("Err.Time.MMrange", "Minutes not in range (0-59): ");
	public static Symbol Err_Time_SSrange = new SymbolRef("Err.Time.SSrange", "Seconds not in range (0-59): ");
	public static Symbol Err_Unzip_FileNotFound = new SymbolRef("Err.Unzip.FileNotFound", "Not found in ");
	public static Symbol Err_Unzip_Read = new SymbolRef("Err.Unzip.Read", "Trouble reading ");
	public static Symbol Fatal_BadData = new SymbolRef("Fatal.BadData", "Report file has no data in it: %s");
	/**
	 * Two %s placeholders: the first goes inside the parentheses, the second after the blank line
	 * made by the double newline.
	 */
	public static Symbol Fatal_InUse = new SymbolRef("Fatal.InUse", "Unable to create Acrobat report file (%s) for this patient.\nPlease check to see if the file is already opened with Acrobat.\n\n%s");
	/**
	 * Two %s placeholders: the first fills "Not found in", the second follows the colon.
	 */
	public static Symbol Fatal_Zip = new SymbolRef("Fatal.Zip", "Not found in %s: %s");
	public static Symbol FlashFound = new SymbolRef("FlashFound");
	public static Symbol Flash_Custom = new SymbolRef("Flash.Custom", "Custom");
	public static Symbol Flash_WaitAnal = new SymbolRef("Flash.WaitAnal", " (Analysis will start ...)");
	public static Symbol Hour_List_St = new SymbolRef("Hour.List.St", "ST event");
	public static Symbol Hour_Table_Col_Total = new SymbolRef("Hour.Table.Col.Total", "Total");
	public static Symbol Hour_Table_Empty = new SymbolRef("Hour.Table.Empty", "(empty)");
	public static Symbol Insert_Warning = new SymbolRef("Insert.Warning", "Warning -- beat will be replaced at: ");
	/**
	 * The lookup name contains spaces. nameToKey maps each space to two underscores and lowercases
	 * the rest, giving internal__registration__processing__error, which is exactly this field name
	 * in lower case.
	 */
	public static Symbol Internal__registration__processing__error = new SymbolRef("Internal registration processing error");
	public static Symbol Invert_Chan = new SymbolRef("Invert.Chan");
	public static Symbol L12_3lead = new SymbolRef("L12.3lead", "3 channel data");
	public static Symbol L12_Edit_New = new SymbolRef("L12.Edit.New", "*NEW*");
	public static Symbol L12_IJS = new SymbolRef("L12.IJS");
	/**
	 * Twelve $ references separated by " | ", each naming an L12.L.* lookup declared below, in the
	 * order I, aVR, V1, V4, II, aVL, V2, V5, III, aVF, V3, V6. expand checks only the first
	 * character, so an entry kept with its surrounding space, such as " $L12.L.avr", comes back
	 * unchanged; the space must be trimmed before expanding.
	 */
	public static Symbol L12_L = new SymbolRef("L12.L", "$L12.L.1 | $L12.L.avr | $L12.L.v1 | $L12.L.v4 | $L12.L.2 | $L12.L.avl | $L12.L.v2 | $L12.L.v5 | $L12.L.3 | $L12.L.avf | $L12.L.v3 | $L12.L.v6", true);
	public static Symbol L12_L3_Axis_0 = new SymbolRef("L12.L3.Axis.0", "Lead");
	public static Symbol L12_L3_Axis_1 = new SymbolRef("L12.L3.Axis.1", "Time");
	public static Symbol L12_L3_Axis_2 = new SymbolRef("L12.L3.Axis.2", "ST Level (mm)");
	/**
	 * Targets of the references in L12_L. They are declared here in the order I, II, III, aVF,
	 * aVL, aVR, V1 to V6, which is not the order in which L12_L lists them.
	 */
	public static Symbol L12_L_1 = new SymbolRef("L12.L.1", "I");
	public static Symbol L12_L_2 = new SymbolRef("L12.L.2", "II");
	public static Symbol L12_L_3 = new SymbolRef("L12.L.3", "III");
	public static Symbol L12_L_avf = new SymbolRef("L12.L.avf", "aVF");
	public static Symbol L12_L_avl = new SymbolRef("L12.L.avl", "aVL");
	public static Symbol L12_L_avr = new SymbolRef("L12.L.avr", "aVR");
	public static Symbol L12_L_v1 = new SymbolRef("L12.L.v1", "V1");
	public static Symbol L12_L_v2 = new SymbolRef("L12.L.v2", "V2");
	public static Symbol L12_L_v3 = new SymbolRef("L12.L.v3", "V3");
	public static Symbol L12_L_v4 = new SymbolRef("L12.L.v4", "V4");
	public static Symbol L12_L_v5 = new SymbolRef("L12.L.v5", "V5");
	public static Symbol L12_L_v6 = new SymbolRef("L12.L.v6", "V6");
	public static Symbol L12_QRS = new SymbolRef("L12.QRS");
	public static Symbol L12_QRS_PR = new SymbolRef("L12.QRS.PR", "PR");
	public static Symbol L12_QRS_QRS = new SymbolRef("L12.QRS.QRS", "QRS");
	public static Symbol L12_QRS_QTC = new SymbolRef("L12.QRS.QTC", "QT/C");
	public static Symbol L12_QRS_RR = new SymbolRef("L12.QRS.RR", "RR");
	public static Symbol L12_ST_JST = new SymbolRef("L12.ST.JST", "J-ST");
	public static Symbol L12_ST_STmm = new SymbolRef("L12.ST.STmm", "ST (mm)");
	/**
	 * Four %s placeholders, in order: a leading label, the sample rate, the display seconds and
	 * the scaling. The µ character is stored in this source file, so the file must be compiled
	 * with an encoding that keeps it.
	 */
	public static Symbol L12_Settings = new SymbolRef("L12.Settings", " %s   samp rate: %s,  display: %ss,  scaling: %sµv");
	public static Symbol L12_Skip_Auto = new SymbolRef("L12.Skip.Auto", "STRIP AUTOMATICALLY EXCLUDED");
	public static Symbol L12_Skip_Man = new SymbolRef("L12.Skip.Man", "STRIP MANUALLY EXCLUDED");
	public static Symbol L12_Trend_QTC = new SymbolRef("L12.Trend.QTC", "QTC");
	public static Symbol L12_Trend_QTD = new SymbolRef("L12.Trend.QTD", "QTD");
	public static Symbol Label_Dirs = new SymbolRef("Label.Dirs", "Patient directories");
	/**
	 * nameToKey leaves the underscore and the digit alone and only lowercases, giving lang_2.
	 */
	public static Symbol Lang_2 = new SymbolRef("Lang_2");
	public static Symbol LinkDone = new SymbolRef("LinkDone", "Link success ... exit");
	public static Symbol Link_AlreadySent = new SymbolRef("Link.AlreadySent", "File already transferred");
	public static Symbol Link_Dc = new SymbolRef("Link.Dc", "Direct Copy");
	public static Symbol Link_Delay = new SymbolRef("Link.Delay", "Link Delay  ... counting down ...");
	public static Symbol Link_Done = new SymbolRef("Link.Done", "Success");
	public static Symbol Link_Err_Email = new SymbolRef("Link.Err.Email", "*** Main: E-mail cannot be sent if either the Mail server/Destination email is blank");
	public static Symbol Link_Failed = new SymbolRef("Link.Failed", "Link failed ... counting down ...");
	public static Symbol Link_Retry = new SymbolRef("Link.Retry", "Retry");	
	/**
	 * The lookup name is lowercase. HIS_Export and HIS_Export_Window_Title share default text but
	 * are separate lookups, so loading new text for one leaves the other unchanged.
	 */
	public static Symbol HIS_Export = new SymbolRef("his.export", "Export to HIS");
	public static Symbol HIS_Export_Window_Title = new SymbolRef("his.export.window.title", "Export to HIS");
	public static Symbol Link_Stop = new SymbolRef("Link.Stop", "STOP");
	public static Symbol Link_Stopped = new SymbolRef("Link.Stopped", "Link stopped");
	public static Symbol Mail_Good = new SymbolRef("Mail.Good", "Successfull");
	public static Symbol Mail_Sending = new SymbolRef("Mail.Sending", "Sending email to");
	public static Symbol Main_Text_Transfer = new SymbolRef("Main.Text.Transfer", "Transferred");
	public static Symbol Menu_File = new SymbolRef("Menu.File", "File");
	/**
	 * The padding spaces between Open and ctrl-o are part of the default and are kept exactly.
	 */
	public static Symbol Menu_File_Open = new SymbolRef("Menu.File.Open", "Open                          ctrl-o");
	/**
	 * The whole default is a $ reference. Passing this symbol's text to expand yields the text of
	 * ensureSymbol("Mod.Add") rather than the literal "$Mod.Add".
	 */
	public static Symbol Mod_Add_Button = new SymbolRef("Mod.Add.Button", "$Mod.Add");
	/**
	 * Twelve month entries with spaces around each pipe; because the defaults carry those spaces,
	 * any code that compares or expands entries meets the same trimming concern as L12_L.
	 */
	public static Symbol Months_Month = new SymbolRef("Months.Month", "Jan | Feb | Mar | Apr | May | Jun | Jul | Aug | Sep | Oct | Nov | Dec", true);
	public static Symbol Morph_Paced = new SymbolRef("Morph.Paced", "&P");
	public static Symbol Msg_Copy = new SymbolRef("Msg.Copy", "Backup");
	public static Symbol Msg_ImplicitFTP_Warning = new SymbolRef("Msg.ImplicitFTP.Warning",
			"Attempting to connect with Implicit FTP.  If the server does not support this it will not respond.");
	public static Symbol NewPatient = new SymbolRef("NewPatient");
	public static Symbol No_Valid_License = new SymbolRef("no.valid.license", "No valid license found");
	public static Symbol OK_Ann_Find_Save = new SymbolRef("OK.Ann.Find.Save", "Report saved to: ");
	public static Symbol OK_MagicVortex_Success = new SymbolRef("OK.MagicVortex.Success", "MagicVortex in progress - file(s) sent: %s");
	/**
	 * Five entries whose last one, 3.75 secs, breaks the ascending order of the first four; code
	 * that indexes into this list finds it at position 4.
	 */
	public static Symbol PageExpand_Seconds = new SymbolRef("PageExpand.Seconds", "7.5 secs|15 secs|30 secs|60 secs|3.75 secs");
	public static Symbol Page_Num = new SymbolRef("Page.Num", "Page: ");
	/**
	 * A string, then an integer; for example, ("VPB", 3) gives "VPB: 3 beats".
	 */
	public static Symbol Page_Text_Beats = new SymbolRef("Page.Text.Beats", "%s: %d beats");
	public static Symbol Pat_Zip = new SymbolRef("Pat.Zip", "Archive name");
	public static Symbol Patient_Copy_Remove = new SymbolRef("Patient.Copy.Remove", "Patient copied (remove flashcard)");
	public static Symbol Patient_Copy_StartNew = new SymbolRef("Patient.Copy.StartNew", "Copy different flashcard");
	public static Symbol Patient_Copy_Stop = new SymbolRef("Patient.Copy.Stop", "Stop copying flashcard");
	public static Symbol Patient_DemoName = new SymbolRef("Patient.DemoName", "Demo Patient");
	public static Symbol Patient_Diary = new SymbolRef("Patient.Diary", "&Diary");
	public static Symbol Patient_List = new SymbolRef("Patient.List", "&List");
	public static Symbol Patient_List_Back_Full = new SymbolRef("Patient.List.Back.Full", "Full");
	public static Symbol Patient_List_Back_Rep = new SymbolRef("Patient.List.Back.Rep", "Report");
	public static Symbol Patient_List_FTP = new SymbolRef("Patient.List.FTP");
	public static Symbol Patient_List_FlashFound = new SymbolRef("Patient.List.FlashFound", " *** Flash file found");
	public static Symbol Patient_List_New = new SymbolRef("Patient.List.New", " *** New");
	public static Symbol Patient_Locked = new SymbolRef("Patient.Locked", "Patient is Locked");
	public static Symbol Patient_Next = new SymbolRef("Patient.Next", ">>");
	public static Symbol Patient_Prev = new SymbolRef("Patient.Prev", "<<");
	public static Symbol Patient_Reanal = new SymbolRef("Patient.Reanal", "Re-analyze");
	public static Symbol Patients = new SymbolRef("Patients",
			"Change columns using combo boxes, re-order in the backup screen by dragging the columns.");
	public static Symbol Print_Date = new SymbolRef("Print.Date", "Date:");
	public static Symbol Print_Of = new SymbolRef("Print.Of", "of");
	public static Symbol Print_Page = new SymbolRef("Print.Page");
	public static Symbol Print_Printing = new SymbolRef("Print.Printing", "Printing ...");
	public static Symbol Rel_Morph = new SymbolRef("Rel.Morph");
	public static Symbol Rep_Headings_List = new SymbolRef("Rep.Headings.List");
	public static Symbol Rep_List_Line = new SymbolRef("Rep.List.Line", "Line %d");
	public static Symbol Rep_Table_Col_Ful = new SymbolRef("Rep.Table.Col.Ful", "Intervals");
	public static Symbol Rep_Table_Col_Rep = new SymbolRef("Rep.Table.Col.Rep", "Reports");
	/**
	 * The lookup name Rep.No.Default.Name does not follow the field name Report_No_Default, so
	 * search by the string when tracing uses.
	 */
	public static Symbol Report_No_Default = new SymbolRef("Rep.No.Default.Name", "Report name used when there is no default report");
	public static Symbol Rep_Table_Full = new SymbolRef("Rep.Table.Full");
	public static Symbol Rep_Table_Report = new SymbolRef("Rep.Table.Report");
	public static Symbol S000_desc = new SymbolRef("S000.desc", "Custom");
	/**
	 * Unlike the list defaults, these tokens are separated by single spaces rather than pipes, and
	 * the string ends with a trailing space; any split must account for both.
	 */
	public static Symbol SD360x_Permitted = new SymbolRef("SD360x.Permitted", "0x103 0x003 0x100 0x011 0x013 0x023 ", true);
	/**
	 * One %d before the words; for example, 40 gives "40 ms. delay " with the trailing space kept.
	 */
	public static Symbol Scan_Delay = new SymbolRef("Scan.Delay", "%d ms. delay ");
	public static Symbol Scan_Message = new SymbolRef("Scan.Message",
			"'-' to slow down and '+' to speed up");
	public static Symbol Set_Description_New = new SymbolRef("Set.Description.New", "*** New type ***");
	public static Symbol Set_Err_Pop = new SymbolRef("Set.Err.Pop",
			"E-mail cannot be checked if Mail server/Destination email is blank");
	public static Symbol Set_List_List = new SymbolRef("Set.List.List",
			"Cursor up or down to select an entry. Hit Del key to delete an entry.");
	public static Symbol Set_List_List_Label = new SymbolRef("Set.List.List.Label",
			"Cursor up or down to select an entry to replace.");
	public static Symbol Set_Main_Browse_Exe = new SymbolRef("Set.Main.Browse.Exe", "Exe (*.exe)");
	public static Symbol Set_Report_Heading = new SymbolRef("Set.Report.Heading", "Report heading");
	public static Symbol Set_Save = new SymbolRef("Set.Save");
	public static Symbol Settings_Browse_Exe = new SymbolRef("Settings.Browse.Exe", "Exe (*.exe)");
	public static Symbol Settings_Justify = new SymbolRef("Settings.Justify");
	/**
	 * The lookup name is already lowercase with underscores, so nameToKey returns it unchanged;
	 * main_button_link and the login prompts further down are in the same form.
	 */
	public static Symbol Settings_License = new SymbolRef("settings_license", "License key");
	public static Symbol Settings_UpdateDst = new SymbolRef("Settings.UpdateDst", "Indicates the location where the update is to be placed.");
	public static Symbol Settings_UpdateSrc = new SymbolRef("Settings.UpdateSrc", "Indicates the file that contains the updated Holter software.");
	public static Symbol Sig_Sort_Run = new SymbolRef("Sig.Sort.Run", "Run length");
	public static Symbol Strip_Edit_Seconds = new SymbolRef("Strip.Edit.Seconds", "seconds");
	public static Symbol Strip_Edit_Single = new SymbolRef("Strip.Edit.Single", "1 strip ");
	public static Symbol Strip_Records = new SymbolRef("Strip.Records", "Strip count:");
	/**
	 * In java.util.Formatter, %c takes a char, a Character or an int code point, so the channel
	 * must be passed as one of those and not as a String.
	 */
	public static Symbol Strip_ST_chan = new SymbolRef("Strip.ST.chan", " (ch %c)");
	public static Symbol Strip_Saved_Big = new SymbolRef("Strip.Saved.Big", "saved:");
	public static Symbol Strip_Saved_Small = new SymbolRef("Strip.Saved.Small", "saved");
	/**
	 * Twenty-one plain entries with no $ markers, so expand leaves each one as it is. Prefixing
	 * any entry with Tab. gives the lookup name of a Tab_ field declared below; for example, Main
	 * becomes Tab.Main and List.h.Diary becomes Tab.List.h.Diary. Tab.Colors is the one Tab lookup
	 * this list does not include.
	 */
	public static Symbol Settings_Tabs = new SymbolRef("Settings.Tabs",
			"Main|List.h.Diary|How|List.h.Indication|List.h.Label|List.h.Medication|Miscellaneous|Oxi|Report|Research|List.h.Rhythm|Scan|Spec|HRV|What|Page|Trend|12Lead|List.h.12Label|SD360|6MWA",
			true);
	/**
	 * The lookup name starts with a digit, which a Java identifier cannot, so the field has a
	 * different name; nameToKey gives 12lead_text. n12qt_Hours and the other n12 fields further
	 * down show the same split.
	 */
	public static Symbol Twelve_Lead = new SymbolRef("12Lead.text", "12 Lead");

	public static Symbol Tab_6MWA = new SymbolRef("Tab.6MWA", "6-Minute Walk Assessment");
	/**
	 * Twelve entries, each a score followed by its wording. The three default.ini.h.6mwa lookups
	 * here share a prefix and hold pipe-separated lists, while BorgScale below holds only the
	 * heading text.
	 */
	public static Symbol BorgScale_list_default = new SymbolRef("default.ini.h.6mwa.borgscale.list", "0 - Nothing at all|0.5 - Very, very slight (just noticeable)|1 - Very slight|2 - Slight|3 - Moderate|4 - Somewhat severe|5 - Severe|6 - Intentionally left blank|7 - Very severe|8  - Intentionally left blank|9 - Very, very sever (almost maximal)|10 - Maximal");
	public static Symbol SixMinute_Reasons_default = new SymbolRef("default.ini.h.6mwa.reasons.list", "SOB|Fatigue|Pain|Leg Cramp");
	public static Symbol SixMinute_walkpace_default = new SymbolRef("default.ini.h.6mwa.walkpace.list", "Slow|Moderate|Fast|Unsteady");
	public static Symbol BorgScale = new SymbolRef("borgscale", "Borg Scale");

	public static Symbol Tab_12Lead = new SymbolRef("Tab.12Lead", "12 Lead");
	public static Symbol Tab_Colors = new SymbolRef("Tab.Colors", "Colors");
	public static Symbol Tab_HRV = new SymbolRef("Tab.HRV", "Spectral HRV");
	public static Symbol Tab_How = new SymbolRef("Tab.How", "How Often Strips Auto Save");
	public static Symbol Tab_List_h_12Label = new SymbolRef("Tab.List.h.12Label", "12 Lead List");
	public static Symbol Tab_List_h_Diary = new SymbolRef("Tab.List.h.Diary", "Diary");
	public static Symbol Tab_List_h_Indication = new SymbolRef("Tab.List.h.Indication", "Indication");
	public static Symbol Tab_List_h_Label = new SymbolRef("Tab.List.h.Label", "Label");
	public static Symbol Tab_List_h_Medication = new SymbolRef("Tab.List.h.Medication", "Medication");
	public static Symbol Tab_List_h_Rhythm = new SymbolRef("Tab.List.h.Rhythm", "Rhythm");
	public static Symbol Tab_Main = new SymbolRef("Tab.Main", "Main");
	public static Symbol Tab_Miscellaneous = new SymbolRef("Tab.Miscellaneous", "Miscellaneous");
	public static Symbol Tab_Oxi = new SymbolRef("Tab.Oxi", "Oximetry");
	public static Symbol Tab_Page = new SymbolRef("Tab.Page",
			"Page/Saved Strips/Critical Events/Superimposition/Calibration");
	public static Symbol Tab_Report = new SymbolRef("Tab.Report", "Report");
	public static Symbol Tab_Research = new SymbolRef("Tab.Research", "Research");
	public static Symbol Tab_SD360 = new SymbolRef("Tab.SD360", "SD360");
	public static Symbol Tab_Scan = new SymbolRef("Tab.Scan", "Scanning Criteria");
	public static Symbol Tab_Spec = new SymbolRef("Tab.Spec", "Spectral Settings");
	public static Symbol Tab_Trend = new SymbolRef("Tab.Trend", "Trend/Lorenz Plot");
	public static Symbol Tab_What = new SymbolRef("Tab.What", "What Strips to Auto Save");

	/**
	 * A name-only lookup; with no default string here, its text depends entirely on SymbolRef and
	 * the loaded set.
	 */
	public static Symbol Table = new SymbolRef("Table");
	public static Symbol Table_Sort = new SymbolRef("Table.Sort",
			"Click any column heading to sort ascending for that field. Click again to sort descending.");
	public static Symbol Text_Apply = new SymbolRef("Text.Apply", "Save without exiting.");
	public static Symbol Text_Cancel = new SymbolRef("Text.Cancel", "Exit without saving.");
	public static Symbol Text_CpSkip = new SymbolRef("Text.CpSkip", "Skip ");
	public static Symbol Text_Done = new SymbolRef("Text.Done", "Exit the dialog.");
	public static Symbol Text_Ok = new SymbolRef("Text.Ok", "Save and exit.");
	public static Symbol Text_Print = new SymbolRef("Text.Print", "&Print");
	public static Symbol Text_Saved = new SymbolRef("Text.Saved", "Saved");
	/**
	 * A column heading whose spacing lines up the words; the spaces are part of the default and
	 * are kept verbatim.
	 */
	public static Symbol Text_Unzip_Ok_Heading = new SymbolRef("Text.Unzip.Ok.Heading",
			"File                                      Date      Time       Length");
	public static Symbol Text_Working = new SymbolRef("Text.Working", "Working ...");
	public static Symbol Title_About = new SymbolRef("Title.About", "About");
	public static Symbol Title_ColorChooser = new SymbolRef("Title.ColorChooser", "Color Chooser");
	public static Symbol Title_Erase = new SymbolRef("Title.Erase", "Flashcard Initialization");
	public static Symbol Title_Strip_Edit = new SymbolRef("Title.Strip.Edit", "Edit");
	public static Symbol Title_YN = new SymbolRef("Title.YN", "Confirm");
	public static Symbol Trend_HRarr = new SymbolRef("Trend.HRarr", "HR");
	public static Symbol Trend_SvpbDisEnaRange = new SymbolRef("Trend.SvpbDisEnaRange");
	public static Symbol Unit_beats = new SymbolRef("Unit.beats", "beats");
	public static Symbol Unit_ms = new SymbolRef("Unit.ms", "ms");
	public static Symbol Upd_Directory = new SymbolRef("Upd.Directory", "Directories");
	public static Symbol Upd_Preview = new SymbolRef("Upd.Preview", "Preview");
	public static Symbol Upd_Updated = new SymbolRef("Upd.Updated", "Updated files");
	public static Symbol ViewLog_Volume_Col = new SymbolRef("ViewLog.Volume.Col", "Volume");
	public static Symbol View_Log_Title = new SymbolRef("View.Log.Title", "Backup log");
	public static Symbol Wait_back = new SymbolRef("Wait.back", "Exit Backup first!");
	public static Symbol Wait_erase = new SymbolRef("Wait.erase", "Exit Flashcard Initialization first!");
	public static Symbol Wait_external = new SymbolRef("Wait.external", "Exit External first!");
	public static Symbol Wait_set = new SymbolRef("Wait.set", "Exit Configurator first!");
	public static Symbol Wait_specview = new SymbolRef("Wait.specview", "Exit Spectral first!");
	public static Symbol Warn_Adobe_Print_Message = new SymbolRef("Warn.Adobe.Print.Message",
			"If you choose to print the displayed Acrobat document:\n1. Turn on  Print as Image\n2. Acrobat 6: turn off  Fit to paper\n3. Acrobat 5: turn off  Expand small pages to paper size");
	public static Symbol YN_FlashFileIgnored = new SymbolRef("YN.FlashFileIgnored", "OK to ignore flash file: ");
	public static Symbol YN_Flash_Zero_Format = new SymbolRef("YN.Flash.Zero.Format",
			"This card contains unknown files.  Initialization will format the card and destroy these files.  Proceed? ");
	public static Symbol YN_Lead_KeepCal = new SymbolRef("YN.Lead.KeepCal", "OK to keep calipers at %s?");
	public static Symbol YN_Reanalyze_Stop = new SymbolRef("YN.Reanalyze.Stop",
			"OK to re-analyze, stopping at: %s.\nALL edit changes will be lost?");
	public static Symbol YN_RelabelTwave = new SymbolRef("YN.RelabelTwave", "OK to relabel beat as a single?");
	public static Symbol YN_TrendArtifact = new SymbolRef("YN.TrendArtifact",
			"Relabeling %s as artifact is NOT reversible.\nOK to continue?");
	public static Symbol YN_SPO2TrendArtifact = new SymbolRef("YN.SPO2TrendArtifact",
			"Relabeling %s as Oxi artifact is NOT reversible.\nOK to continue?");

	public static Symbol YN_TrendArtifactDrag = new SymbolRef("YN.TrendArtifactDrag",
			"Relabeling %s through %s as artifact is NOT reversible.\nOK to continue?");
	public static Symbol YN_SPO2TrendArtifactDrag = new SymbolRef("YN.SPO2TrendArtifactDrag",
			"Relabeling %s through %s as Oxi artifact is NOT reversible.\nOK to continue?");
	public static Symbol YN_UseDatacard = new SymbolRef("YN.UseDatacard",
			"OK to analyze using the datacard (rather than a flash file): ");
	public static Symbol Zip_Title = new SymbolRef("Zip.Title", "Zip");
	/**
	 * The lookup ".Age" maps through nameToKey to _age, which is this field name lowercased.
	 */
	public static Symbol _Age = new SymbolRef(".Age", "Age");
	public static Symbol default_mod_report_6mwa_front_page = new SymbolRef("default.mod.report.6mwa.front.page", "6 Minute Walk Assessment");

	public static Symbol default_mod_report_concise = new SymbolRef("default.mod.report.concise", "Concise");
	public static Symbol default_mod_report_lcsummary1 = new SymbolRef("default.mod.report.lcsummary1", "Verbal");
	public static Symbol default_mod_report_narrative = new SymbolRef("default.mod.report.narrative", "Narrative");

	/**
	 * The pairs link and main_button_link, linkdelay and main_button_linkdelay, and refresh and
	 * main_button_refresh share defaults but are distinct lookups, so each can carry its own
	 * loaded text.
	 */
	public static Symbol link = new SymbolRef("link", "Link");
	public static Symbol linkdelay = new SymbolRef("linkdelay", "Delay");
	public static Symbol main_button_link = new SymbolRef("main_button_link", "Link");
	public static Symbol main_button_linkdelay = new SymbolRef("main_button_linkdelay", "Delay");
	public static Symbol main_button_refresh = new SymbolRef("main_button_refresh", "Refresh");
	public static Symbol refresh = new SymbolRef("refresh", "Refresh");
	/**
	 * Three entries with spaces around the pipes, built without the extra true argument.
	 */
	public static Symbol trend_type = new SymbolRef("trend_type", "ST level | Arrhythmia | Oxi");
	/**
	 * From here on, some constants are final, so their references cannot be reassigned, unlike the
	 * public static non-final fields above.
	 */
	public static final Symbol Login_Button_Label = new SymbolRef("login_button_label", "Log in");
	public static final Symbol Password_Prompt = new SymbolRef("password_prompt", "Password:");
	public static final Symbol Register_User_Button_Label = new SymbolRef("register_user_button_label", "Create new user");
	public static final Symbol Username_Prompt = new SymbolRef("username_prompt", "Username:");

	public static final Symbol Patient_Start = new SymbolRef("Patient.Start", "Start");
	public static final Symbol DefaultTimeDomainLabel = new SymbolRef("default.timedomain.label");

	/**
	 * Final and built with the extra true argument. Because the reference never changes, comparing
	 * a Symbol against Symbol.Null by identity stays meaningful for the life of the class.
	 */
	public static final Symbol Null = new SymbolRef("Null", "Null Object Value internal program use", true);

	/**
	 * The lookup is Phrases.Add, plural, while the field is Phrase_Add.
	 */
	public static final Symbol Phrase_Add =  new SymbolRef("Phrases.Add", "Phrase addition text");

	/**
	 * The default embeds single quotes around field labels; they are literal characters, not
	 * format syntax.
	 */
	public static final Symbol Bigeminy_OutOfRange = new SymbolRef("Bigeminy.OutOfRange", "'Bigeminy beats' must be less than the sum of 'VPB singles' and 'Early VPB'", true);

	/**
	 * The lookup name has a space, so nameToKey gives summary__phrases with two underscores.
	 */
	public static Symbol Phrase_Title = new SymbolRef("Summary Phrases");

	/**
	 * nameToKey gives 12qt_hours for this lookup. Its six entries match Trend_Hours below exactly,
	 * while Spec2d1_Hours has 12 where these have 16, so the three lists are not interchangeable.
	 */
	public static Symbol n12qt_Hours = new SymbolRef("12qt.Hours", "1 | 2 | 4 | 8 | 16 | 24", true);
	public static Symbol n12qt_Type = new SymbolRef("12qt.Type", "Beat measurements | ST level");
	public static Symbol n12st_Gain = new SymbolRef("12st.Gain", "Auto | .5x | 1x | 2x");
	public static Symbol n12st_Hours = new SymbolRef("12st.Hours", "1 | 2 | 3 | 4 | 8 | 12 | 16 | 20 | 24", true);
	public static Symbol n12st_Vselect = new SymbolRef("12st.Vselect", "Depression | Elevation | Custom");
	public static Symbol Calibrate_Select = new SymbolRef("Calibrate.Select", "Gain | ST markers");
	public static Symbol Lead_Measure = new SymbolRef("Lead.Measure", "Actual | Average");
	public static Symbol Lead_Select = new SymbolRef("Lead.Select", "QRS | ST Markers");
	/**
	 * Twenty-eight entries: four general sorts, then twelve per-lead elevation sorts, then twelve
	 * depression sorts. The per-lead order is I, II, III, aVr, aVl, aVf, V1 to V6, which differs
	 * from L12_L's order (I, aVR, V1, V4, II and so on), so a position in one list does not map to
	 * the same lead in the other.
	 */
	public static Symbol Lead_Sort = new SymbolRef("Lead.Sort",
			"Time | Elev./Depr. | Elevation | Depression | I elevation | II elevation | III elevation | aVr elevation | aVl elevation | aVf elevation | V1 elevation | V2 elevation | V3 elevation | V4 elevation | V5 elevation | V6 elevation | I depression | II depression | III depression | aVr depression | aVl depression | aVf depression | V1 depression | V2 depression | V3 depression | V4 depression | V5 depression | V6 depression");
	/**
	 * Five gain entries, each double the one before, built with the extra true argument.
	 */
	public static Symbol Page_Gain = new SymbolRef("Page.Gain", "0.25 | 0.50 | 1.0 | 2.0 | 4.0", true);
	public static Symbol Page_RelMode = new SymbolRef("Page.RelMode", "All matches | Single beat");
	/**
	 * Seven entries, each twice as long as the one before, running from 30 seconds to 32 minutes.
	 */
	public static Symbol Page_Zoom = new SymbolRef("Page.Zoom",
			"30 seconds | 1 minute | 2 minutes | 4 minutes | 8 minutes | 16 minutes | 32 minutes");
	/**
	 * These three defaults are single labels even though they are built with the extra true
	 * argument; the x-suffixed lookups just after them hold the pipe-separated choices.
	 */
	public static Symbol SD360_PaceWidthDetection = new SymbolRef("SD360.PaceWidthDetection", "Pace detection", true);
	public static Symbol SD360_SampleRate = new SymbolRef("SD360.SampleRate", "Sampling rate", true);
	public static Symbol SD360_SampleStorageFormat = new SymbolRef("SD360.SampleStorageFormat", "Recording mode",
			true);
	public static Symbol SD360x_PaceWidthDetection = new SymbolRef("SD360x.PaceWidthDetection",
			"None | Narrow | Wide narrow | Normal", true);
	/**
	 * Three numeric entries separated by pipes, each twice the one before.
	 */
	public static Symbol SD360x_SampleRate = new SymbolRef("SD360x.SampleRate", "180 | 360 | 720", true);
	public static Symbol SD360x_SampleStorageFormat = new SymbolRef("SD360x.SampleStorageFormat",
			"High resolution | Normal", true);
	/**
	 * The entries run in descending order, from 5000 down to 1000.
	 */
	public static Symbol Scatter_Scale = new SymbolRef("Scatter.Scale", "5000 | 4000 | 3000 | 2000 | 1000", true);
	public static Symbol Scatter_Type = new SymbolRef("Scatter.Type", "Normal | Ventricular | Supraventricular | All",
			true);
	public static Symbol Set_Chan = new SymbolRef("Set.Chan", "Chan 1 | Chan 2 | Chan 3");
	public static Symbol Set_List_Add = new SymbolRef("Set.List.Add", "&Add");
	public static Symbol Set_List_Clr = new SymbolRef("Set.List.Clr", "Delete all");
	public static Symbol Set_List_Del = new SymbolRef("Set.List.Del", "&Delete");
	public static Symbol Set_List_Rep = new SymbolRef("Set.List.Rep", "&Replace");
	public static Symbol Set_PrintAnnotate = new SymbolRef("Set.PrintAnnotate", "Labels | RR | Heart rate | None");
	/**
	 * Thirteen entries. Compared with RecTypes_RecorderType near the end, every position matches
	 * except 0 and 11, where the dash placeholder and another label trade places, so the two lists
	 * cannot be indexed interchangeably at those positions.
	 */
	public static Symbol Set_RecorderType = new SymbolRef("Set.RecorderType",
			"- | Cassette 2-Channel | Oxford MR-10 | Oxford MR-14 | Reynolds | Clock test | No Clock 1 mm | Cassette 3-Channel | Paced-Cassette | Clock Scope | No Clock 2 mm | Not supported | DR180+ Flashcard");
	public static Symbol Set_RecorderType_OxiOnly = new SymbolRef("Set.RecorderType.OxiOnly", "PC card");
	public static Symbol Set_Report_Config = new SymbolRef("Set.Report.Config", "&Mod files");
	public static Symbol Set_Report_Edit = new SymbolRef("Set.Report.Edit", "Configure");
	public static Symbol Set_Report_New = new SymbolRef("Set.Report.New", "Copy");
	public static Symbol Set_Scan_Channels = new SymbolRef("Set.Scan.Channels", "Channel 1 | Channel 2 | Channel 3");
	public static Symbol Set_Scan_FullDisclosure = new SymbolRef("Set.Scan.FullDisclosure",
			"None | One channel | Two channels");
	public static Symbol Set_Scan_Paced = new SymbolRef("Set.Scan.Paced", "Not paced | VVI | AV sequential | DDD");
	public static Symbol Set_Scan_SignalQuality = new SymbolRef("Set.Scan.SignalQuality",
			"Research | Excellent | Normal");
	public static Symbol Set_Settings_Annotate = new SymbolRef("Set.Settings.Annotate", "RR | Heart rate");
	public static Symbol Set_Settings_Calibration = new SymbolRef("Set.Settings.Calibration",
			"Manual | Auto: Cal Pulse | Auto: R-wave");
	public static Symbol Set_Settings_StMeasurement = new SymbolRef("Set.Settings.StMeasurement",
			"J-point | ST segment");
	public static Symbol Set_Settings_StripSort = new SymbolRef("Set.Settings.StripSort", "Label | Time");
	/**
	 * Seven numbered a/b pairs. Joining each a and b default with a space, and dropping empty a
	 * parts, gives the matching h_Spec2d1_Range01 to Range07 default: 1a ULF and 1b USR1 give "ULF
	 * USR1", and an empty 4a with 4b LF gives "LF". The two groups are separate lookups, so
	 * editing one does not change the other.
	 */
	public static Symbol Set_Spec_Range1a = new SymbolRef("Set.Spec.Range1a", "ULF");
	public static Symbol Set_Spec_Range1b = new SymbolRef("Set.Spec.Range1b", "USR1");
	public static Symbol Set_Spec_Range2a = new SymbolRef("Set.Spec.Range2a", "VLF");
	public static Symbol Set_Spec_Range2b = new SymbolRef("Set.Spec.Range2b", "USR2");
	public static Symbol Set_Spec_Range3a = new SymbolRef("Set.Spec.Range3a", "");
	public static Symbol Set_Spec_Range3b = new SymbolRef("Set.Spec.Range3b", "VLF");
	public static Symbol Set_Spec_Range4a = new SymbolRef("Set.Spec.Range4a", "");
	public static Symbol Set_Spec_Range4b = new SymbolRef("Set.Spec.Range4b", "LF");
	public static Symbol Set_Spec_Range5a = new SymbolRef("Set.Spec.Range5a", "");
	public static Symbol Set_Spec_Range5b = new SymbolRef("Set.Spec.Range5b", "HF");
	public static Symbol Set_Spec_Range6a = new SymbolRef("Set.Spec.Range6a", "");
	public static Symbol Set_Spec_Range6b = new SymbolRef("Set.Spec.Range6b", "Total");
	public static Symbol Set_Spec_Range7a = new SymbolRef("Set.Spec.Range7a", "Total");
	public static Symbol Set_Spec_Range7b = new SymbolRef("Set.Spec.Range7b", "USR3");
	/**
	 * Two entries, built without the extra true argument, as are the size and window lists around
	 * it.
	 */
	public static Symbol Set_Spectral_Extrapolate = new SymbolRef("Set.Spectral.Extrapolate", "Restart | Interpolation");
	public static Symbol Set_Spectral_Size = new SymbolRef("Set.Spectral.Size", "100 | 300");
	/**
	 * Nine entries that are not evenly spaced: 1 to 6 in steps of one, then 10, 20 and 30.
	 */
	public static Symbol Set_Spectral_Spacing = new SymbolRef("Set.Spectral.Spacing",
			"1 | 2 | 3 | 4 | 5 | 6 | 10 | 20 | 30", true);
	public static Symbol Set_Spectral_Window = new SymbolRef("Set.Spectral.Window",
			"None | Hamming 1 | Hamming 2 | Triangle");
	public static Symbol Set_Verbal_MaskFull = new SymbolRef("Set.Verbal.MaskFull",
			"Chan 1 | Chan 2 | Chan 3 | Chan 1 & 2 | Chan 1 & 3 | Chan 2 & 3");
	public static Symbol Set_Verbal_MaskStrip = new SymbolRef("Set.Verbal.MaskStrip", "Both | Automatic | Manual");
	/**
	 * Six interval entries, built with the extra true argument.
	 */
	public static Symbol Sig_Interval = new SymbolRef("Sig.Interval", "5 | 10 | 15 | 20 | 30 | 60", true);
	public static Symbol Sig_Sort = new SymbolRef("Sig.Sort", "RR interval | Time | 24 hours");
	/**
	 * Twenty-eight entries with spaces around each pipe. Multi-word entries such as R on T and
	 * Diary or event contain spaces of their own, so only the pipe, not whitespace, separates
	 * entries.
	 */
	public static Symbol Sig_Type = new SymbolRef("Sig.Type",
			"VPB | Early VPB | VPB pair | VTAC | Bigeminy | Trigeminy | Quadrigeminy | R on T | SVPB | SVPB pair | SVT | Aberrant SVPB | V. paced | A. paced | AV paced | Sense failure | Saved strips | ST event | Capture failure | Inhibition | Pause | Diary or event | Irregular RR | Questionable | HR strips | Artifact | Normal | All");
	public static Symbol Spec24hr_Type = new SymbolRef("Spec24hr.Type", "Log | Linear");
	/**
	 * Six entries that differ from Trend_Hours on the next line only at position 4, which holds 12
	 * here instead of 16.
	 */
	public static Symbol Spec2d1_Hours = new SymbolRef("Spec2d1.Hours", "1 | 2 | 4 | 8 | 12 | 24", true);
	public static Symbol Trend_Hours = new SymbolRef("Trend.Hours", "1 | 2 | 4 | 8 | 16 | 24", true);
	/**
	 * The h.12qt.* lookups sit beside the unprefixed 12qt.* lookups above; h.12qt.Hours and
	 * h.12qt.Type have the same suffixes as 12qt.Hours and 12qt.Type, and the h.12st.* group pairs
	 * with 12st.* in the same way.
	 */
	public static Symbol h_12qt_ColorAxis = new SymbolRef("h.12qt.ColorAxis", "Axis");
	public static Symbol h_12qt_ColorHr = new SymbolRef("h.12qt.ColorHr", "Hr");
	public static Symbol h_12qt_ColorPr = new SymbolRef("h.12qt.ColorPr", "Pr");
	public static Symbol h_12qt_ColorQrs = new SymbolRef("h.12qt.ColorQrs", "Qrs");
	public static Symbol h_12qt_ColorQt = new SymbolRef("h.12qt.ColorQt", "Qt");
	public static Symbol h_12qt_ColorQtd = new SymbolRef("h.12qt.ColorQtd", "Qtd");
	public static Symbol h_12qt_ColorSt = new SymbolRef("h.12qt.ColorSt", "ST");
	public static Symbol h_12qt_ColorText = new SymbolRef("h.12qt.ColorText", "Text");
	public static Symbol h_12qt_Hours = new SymbolRef("h.12qt.Hours", "Hours");
	public static Symbol h_12qt_Type = new SymbolRef("h.12qt.Type", "Type");
	public static Symbol h_12st_ColorBack = new SymbolRef("h.12st.ColorBack", "Background");
	public static Symbol h_12st_ColorMeshBot = new SymbolRef("h.12st.ColorMeshBot", "Bottom mesh");
	public static Symbol h_12st_ColorMeshTop = new SymbolRef("h.12st.ColorMeshTop", "Top mesh");
	public static Symbol h_12st_ColorText = new SymbolRef("h.12st.ColorText", "Text");
	public static Symbol h_12st_Gain = new SymbolRef("h.12st.Gain", "Gain");
	public static Symbol h_12st_Hours = new SymbolRef("h.12st.Hours", "Hours");
	public static Symbol h_12st_Rotate = new SymbolRef("h.12st.Rotate", "Rotate x,y,z");
	public static Symbol h_12st_RotateB = new SymbolRef("h.12st.RotateB", "Enable x,y,z");
	public static Symbol h_12st_StHi = new SymbolRef("h.12st.StHi", "ST high");
	public static Symbol h_12st_StLow = new SymbolRef("h.12st.StLow", "ST low");
	public static Symbol h_12st_Vselect = new SymbolRef("h.12st.Vselect", "View");
	public static Symbol h_Calibrate_Cal1 = new SymbolRef("h.Calibrate.Cal1", "Iso-electric");
	public static Symbol h_Calibrate_Cal2 = new SymbolRef("h.Calibrate.Cal2", "J-point");
	public static Symbol h_Calibrate_Cal3 = new SymbolRef("h.Calibrate.Cal3", "ST segment");
	public static Symbol h_Calibrate_Select = new SymbolRef("h.Calibrate.Select", "Type");
	public static Symbol h_Color_Artifact = new SymbolRef("h.Color.Artifact", "Artifact");
	public static Symbol h_Color_Background = new SymbolRef("h.Color.Background", "Background");
	public static Symbol h_Color_Beat = new SymbolRef("h.Color.Beat", "Expand ecg beat rectangle");
	public static Symbol h_Color_Border = new SymbolRef("h.Color.Border", "Border");
	public static Symbol h_Color_Box = new SymbolRef("h.Color.Box", "Page current beat border");
	public static Symbol h_Color_Drag = new SymbolRef("h.Color.Drag", "Drag");
	public static Symbol h_Color_EcgGrid = new SymbolRef("h.Color.EcgGrid", "Grid");
	public static Symbol h_Color_ManyLabel = new SymbolRef("h.Color.ManyLabel", "Many text");
	public static Symbol h_Color_ManySelect = new SymbolRef("h.Color.ManySelect", "Many select border");
	public static Symbol h_Color_Normal = new SymbolRef("h.Color.Normal", "Normal");
	public static Symbol h_Color_OxiPulse = new SymbolRef("h.Color.OxiPulse", "SPO2 pulse waveform");
	public static Symbol h_Color_Paced = new SymbolRef("h.Color.Paced", "Paced");
	public static Symbol h_Color_Pause = new SymbolRef("h.Color.Pause", "Pause");
	public static Symbol h_Color_RRText = new SymbolRef("h.Color.RRText", "RR text");
	public static Symbol h_Color_Reviewbar = new SymbolRef("h.Color.Reviewbar", "Review bar highlight");
	public static Symbol h_Color_Svent = new SymbolRef("h.Color.Svent", "Supraventricular");
	public static Symbol h_Color_Vent = new SymbolRef("h.Color.Vent", "Ventricular");
	public static Symbol h_Ecg_Data = new SymbolRef("h.Ecg.Data", "Data");
	public static Symbol h_Ecg_Expand = new SymbolRef("h.Ecg.Expand", "Expanded");
	public static Symbol h_Hist_Expand = new SymbolRef("h.Hist.Expand", "Expanded");
	public static Symbol h_Hist_Graph = new SymbolRef("h.Hist.Graph", "Graph");
	public static Symbol h_Hist_Grid = new SymbolRef("h.Hist.Grid", "Grid");
	public static Symbol h_Hist_Interval = new SymbolRef("h.Hist.Interval", "Interval (mins)");
	public static Symbol h_Hist_Sort = new SymbolRef("h.Hist.Sort", "Sort");
	public static Symbol h_Hist_Text = new SymbolRef("h.Hist.Text", "Text");
	public static Symbol h_Hist_Type = new SymbolRef("h.Hist.Type", "Type");
	public static Symbol h_Lead_ColorCal = new SymbolRef("h.Lead.ColorCal", "Calipers");
	public static Symbol h_Lead_ColorExclude = new SymbolRef("h.Lead.ColorExclude", "Excluded strip");
	public static Symbol h_Lead_ColorMax = new SymbolRef("h.Lead.ColorMax", "QTD max");
	public static Symbol h_Lead_ColorMin = new SymbolRef("h.Lead.ColorMin", "QTD min");
	public static Symbol h_Lead_ColorRef = new SymbolRef("h.Lead.ColorRef", "Reference strip");
	public static Symbol h_Lead_ColorRefThresh = new SymbolRef("h.Lead.ColorRefThresh", "Reference threshold");
	public static Symbol h_Lead_ColorText = new SymbolRef("h.Lead.ColorText", "Text");
	public static Symbol h_Lead_Expand = new SymbolRef("h.Lead.Expand", "Expanded");
	public static Symbol h_Lead_FilterLine = new SymbolRef("h.Lead.FilterLine", "12 lead line filter");
	public static Symbol h_Lead_Grid = new SymbolRef("h.Lead.Grid", "Grid");
	public static Symbol h_Lead_Measure = new SymbolRef("h.Lead.Measure", "Caliper measurement");
	public static Symbol h_Lead_Select = new SymbolRef("h.Lead.Select", "Type");
	public static Symbol h_Lead_Sort = new SymbolRef("h.Lead.Sort", "Sort");
	public static Symbol h_Page_Chan = new SymbolRef("h.Page.Chan", "Channel");
	public static Symbol h_Page_Expand = new SymbolRef("h.Page.Expand", "Expanded");
	public static Symbol h_Page_RelMode = new SymbolRef("h.Page.RelMode", "Expanded relabel mode");
	public static Symbol h_Page_Zoom = new SymbolRef("h.Page.Zoom", "Zoom");
	public static Symbol h_PageExpand_Seconds = new SymbolRef("h.PageExpand.Seconds", "Expanded seconds");
	public static Symbol h_Scatter_ColorAxis = new SymbolRef("h.Scatter.ColorAxis", "Axis");
	public static Symbol h_Scatter_ColorPlot = new SymbolRef("h.Scatter.ColorPlot", "Plot");
	public static Symbol h_Scatter_ColorText = new SymbolRef("h.Scatter.ColorText", "Text");
	public static Symbol h_Scatter_Scale = new SymbolRef("h.Scatter.Scale", "Scale");
	public static Symbol h_Scatter_Type = new SymbolRef("h.Scatter.Type", "Type");
	public static Symbol h_Settings_Annotate = new SymbolRef("h.Settings.Annotate", "Annotate");
	public static Symbol h_Settings_Custom = new SymbolRef("h.Settings.Custom", "Custom form");
	public static Symbol h_Settings_Description = new SymbolRef("h.Settings.Description", "Description");
	public static Symbol h_Settings_MaskFull = new SymbolRef("h.Settings.MaskFull", "Full disclosure");
	public static Symbol h_Settings_MaskStrip = new SymbolRef("h.Settings.MaskStrip", "Saved strips");
	public static Symbol h_Settings_PrintAnnotate = new SymbolRef("h.Settings.PrintAnnotate", "Strip annotation");
	public static Symbol h_Settings_PrintManager = new SymbolRef("h.Settings.PrintManager", "Print manager");
	public static Symbol h_Settings_StMeasurement = new SymbolRef("h.Settings.StMeasurement", "ST measurement");
	public static Symbol h_Settings_StripSort = new SymbolRef("h.Settings.StripSort", "Sort by");
	public static Symbol h_Settings_Summary = new SymbolRef("h.Settings.Summary", "Report summary");
	public static Symbol h_Spec24hr_ColorText = new SymbolRef("h.Spec24hr.ColorText", "Text");
	public static Symbol h_Spec24hr_Graph = new SymbolRef("h.Spec24hr.Graph", "Graph");
	public static Symbol h_Spec24hr_Type = new SymbolRef("h.Spec24hr.Type", "Type");
	public static Symbol h_Spec2d1_ColorText = new SymbolRef("h.Spec2d1.ColorText", "Text");
	public static Symbol h_Spec2d1_Hours = new SymbolRef("h.Spec2d1.Hours", "Hours");
	/**
	 * Each of the seven defaults is the matching Set_Spec_Range a and b defaults joined by a
	 * space, as described at Set_Spec_Range1a; for example, 2a VLF and 2b USR2 give "VLF USR2".
	 */
	public static Symbol h_Spec2d1_Range01 = new SymbolRef("h.Spec2d1.Range01", "ULF USR1");
	public static Symbol h_Spec2d1_Range02 = new SymbolRef("h.Spec2d1.Range02", "VLF USR2");
	public static Symbol h_Spec2d1_Range03 = new SymbolRef("h.Spec2d1.Range03", "VLF");
	public static Symbol h_Spec2d1_Range04 = new SymbolRef("h.Spec2d1.Range04", "LF");
	public static Symbol h_Spec2d1_Range05 = new SymbolRef("h.Spec2d1.Range05", "HF");
	public static Symbol h_Spec2d1_Range06 = new SymbolRef("h.Spec2d1.Range06", "Total");
	public static Symbol h_Spec2d1_Range07 = new SymbolRef("h.Spec2d1.Range07", "Total USR3");
	public static Symbol h_Spec2d2_ColorText = new SymbolRef("h.Spec2d2.ColorText", "Text");
	public static Symbol h_Spec2d2_Hours = new SymbolRef("h.Spec2d2.Hours", "Hours");
	public static Symbol h_Spec2d2_MeanRr = new SymbolRef("h.Spec2d2.MeanRr", "MeanRr");
	public static Symbol h_Spec2d2_Nn50 = new SymbolRef("h.Spec2d2.Nn50", "Nn50");
	public static Symbol h_Spec2d2_Pnn50 = new SymbolRef("h.Spec2d2.Pnn50", "Pnn50");
	public static Symbol h_Spec2d2_ProcTime = new SymbolRef("h.Spec2d2.ProcTime", "Process time");
	public static Symbol h_Spec2d2_Rms = new SymbolRef("h.Spec2d2.Rms", "Rms");
	public static Symbol h_Spec2d2_Sdnn = new SymbolRef("h.Spec2d2.Sdnn", "Sdnn");
	public static Symbol h_Spec2d2_Sdsd = new SymbolRef("h.Spec2d2.Sdsd", "Sdsd");
	public static Symbol h_Spec3d_ColorBack = new SymbolRef("h.Spec3d.ColorBack", "Background");
	public static Symbol h_Spec3d_ColorMeshBot = new SymbolRef("h.Spec3d.ColorMeshBot", "Mesh bottom");
	public static Symbol h_Spec3d_ColorMeshTop = new SymbolRef("h.Spec3d.ColorMeshTop", "Mesh top");
	public static Symbol h_Spec3d_ColorText = new SymbolRef("h.Spec3d.ColorText", "Text");
	public static Symbol h_Spec3d_DrawContours = new SymbolRef("h.Spec3d.DrawContours", "Contours");
	public static Symbol h_Spec3d_DrawShaded = new SymbolRef("h.Spec3d.DrawShaded", "Shaded");
	public static Symbol h_Spec3d_DrawZones = new SymbolRef("h.Spec3d.DrawZones", "Zones");
	public static Symbol h_Spec3d_HiddenLines = new SymbolRef("h.Spec3d.HiddenLines", "Hidden lines");
	public static Symbol h_Spec3d_Hours = new SymbolRef("h.Spec3d.Hours", "Hours");
	public static Symbol h_Spec3d_MeshX = new SymbolRef("h.Spec3d.MeshX", "Mesh x");
	public static Symbol h_Spec3d_MeshY = new SymbolRef("h.Spec3d.MeshY", "Mesh y");
	/**
	 * The eleven zone labels form adjacent half-unit bands from 0.0+ down to -5.0+. Declaration
	 * order differs from band order: h_Spec3d_ZP5, the -0.5 .. 0.0 band, is declared last although
	 * it lies between Z0 and Z1P0.
	 */
	public static Symbol h_Spec3d_Z0 = new SymbolRef("h.Spec3d.Z0", "0.0+");
	public static Symbol h_Spec3d_Z1P0 = new SymbolRef("h.Spec3d.Z1P0", "-1.0 .. -0.5");
	public static Symbol h_Spec3d_Z1P5 = new SymbolRef("h.Spec3d.Z1P5", "-1.5 .. -1.0");
	public static Symbol h_Spec3d_Z2P0 = new SymbolRef("h.Spec3d.Z2P0", "-2.0 .. -1.5");
	public static Symbol h_Spec3d_Z2P5 = new SymbolRef("h.Spec3d.Z2P5", "-2.5 .. -2.0");
	public static Symbol h_Spec3d_Z3P0 = new SymbolRef("h.Spec3d.Z3P0", "-3.0 .. -2.5");
	public static Symbol h_Spec3d_Z3P5 = new SymbolRef("h.Spec3d.Z3P5", "-3.5 .. -3.0");
	public static Symbol h_Spec3d_Z4P0 = new SymbolRef("h.Spec3d.Z4P0", "-4.0 .. -3.5");
	public static Symbol h_Spec3d_Z4P5 = new SymbolRef("h.Spec3d.Z4P5", "-4.5 .. -4.0");
	public static Symbol h_Spec3d_Z5P0 = new SymbolRef("h.Spec3d.Z5P0", "-5.0+");
	public static Symbol h_Spec3d_ZP5 = new SymbolRef("h.Spec3d.ZP5", "-0.5 ..  0.0");
	public static Symbol h_St_AbsDeprThresh = new SymbolRef("h.St.AbsDeprThresh", "Absolute depression threshold");
	public static Symbol h_St_AbsElevThresh = new SymbolRef("h.St.AbsElevThresh", "Absolute elevation threshold");
	public static Symbol h_St_ConsecCnt = new SymbolRef("h.St.ConsecCnt", "Consecutive count");
	public static Symbol h_St_DevDeprThresh = new SymbolRef("h.St.DevDeprThresh", "Deviation depression threshold");
	public static Symbol h_St_DevElevThresh = new SymbolRef("h.St.DevElevThresh", "Deviation elevation threshold");
	public static Symbol h_St_MinDur = new SymbolRef("h.St.MinDur", "Minimum duration");
	public static Symbol h_St_OnsetTermDur = new SymbolRef("h.St.OnsetTermDur", "Onset termination duration");
	public static Symbol h_St_OnsetTermThresh = new SymbolRef("h.St.OnsetTermThresh", "Onset termination threshold");
	public static Symbol h_St_StabilityCnt = new SymbolRef("h.St.StabilityCnt", "Stability count");
	public static Symbol h_St_WindowSize = new SymbolRef("h.St.WindowSize", "Window size");
	public static Symbol h_St_WindowThresh = new SymbolRef("h.St.WindowThresh", "Window threshold");
	public static Symbol h_Super_Hash = new SymbolRef("h.Super.Hash", "Hash");
	public static Symbol h_Super_Markers = new SymbolRef("h.Super.Markers", "Markers");
	public static Symbol h_Super_RR = new SymbolRef("h.Super.RR", "RR");
	public static Symbol h_Super_Text = new SymbolRef("h.Super.Text", "Text");
	public static Symbol h_Trend_Data = new SymbolRef("h.Trend.Data", "Data");
	public static Symbol h_Trend_Drag = new SymbolRef("h.Trend.Drag", "Drag");
	public static Symbol h_Trend_Grid = new SymbolRef("h.Trend.Grid", "Grid");
	public static Symbol h_Trend_Hours = new SymbolRef("h.Trend.Hours", "Hours");
	public static Symbol h_Trend_Hr = new SymbolRef("h.Trend.Hr", "Heart rate");
	public static Symbol h_Trend_Oxi = new SymbolRef("h.Trend.Oxi", "Oximetry");
	public static Symbol h_Trend_OxiEvent = new SymbolRef("h.Trend.OxiEvent", "Oximetry event");
	public static Symbol h_Trend_OxiHr = new SymbolRef("h.Trend.OxiHr", "Oximetry heart rate");
	public static Symbol h_Trend_RR = new SymbolRef("h.Trend.RR", "RR");
	public static Symbol h_Trend_St1 = new SymbolRef("h.Trend.St1", "ST Event 1");
	public static Symbol h_Trend_St2 = new SymbolRef("h.Trend.St2", "ST Event 2");
	public static Symbol h_Trend_StBaseLine = new SymbolRef("h.Trend.StBaseLine", "ST base line");
	public static Symbol h_Trend_Text = new SymbolRef("h.Trend.Text", "Text");
	public static Symbol h_Trend_Type = new SymbolRef("h.Trend.Type", "Type");
	/**
	 * Several p.* defaults repeat wording found elsewhere, such as p.HRateBrady and
	 * p.AutoStripBradycardia both defaulting to Bradycardia, yet each remains a separate lookup.
	 */
	public static Symbol p_AlternateChannel = new SymbolRef("p.AlternateChannel", "Alternate channel");
	public static Symbol p_Analyst = new SymbolRef("p.Analyst", "Analyst");
	public static Symbol p_AutoLabelStrips = new SymbolRef("p.AutoLabelStrips", "Label strips");
	public static Symbol p_AutoStrip1perHR = new SymbolRef("p.AutoStrip1perHR", "Save 1 strip/hour");
	public static Symbol p_AutoStripArrest = new SymbolRef("p.AutoStripArrest", "Arrest");
	public static Symbol p_AutoStripBigeminy = new SymbolRef("p.AutoStripBigeminy", "Bigeminy");
	public static Symbol p_AutoStripBradycardia = new SymbolRef("p.AutoStripBradycardia", "Bradycardia");
	public static Symbol p_AutoStripCalibration = new SymbolRef("p.AutoStripCalibration", "Calibration strip");
	public static Symbol p_AutoStripCaptureFail = new SymbolRef("p.AutoStripCaptureFail", "Failure to capture");
	public static Symbol p_AutoStripDiary = new SymbolRef("p.AutoStripDiary", "Diary or event");
	public static Symbol p_AutoStripEarlyVPB = new SymbolRef("p.AutoStripEarlyVPB", "Early VPB");
	public static Symbol p_AutoStripFastSVT = new SymbolRef("p.AutoStripFastSVT", "Fastest SVT");
	public static Symbol p_AutoStripFastVT = new SymbolRef("p.AutoStripFastVT", "Fastest VTAC");
	public static Symbol p_AutoStripInhibit = new SymbolRef("p.AutoStripInhibit", "Inhibition");
	public static Symbol p_AutoStripIrregularRR = new SymbolRef("p.AutoStripIrregularRR", "Irregular RR");
	public static Symbol p_AutoStripLongSVT = new SymbolRef("p.AutoStripLongSVT", "Longest SVT");
	public static Symbol p_AutoStripLongVT = new SymbolRef("p.AutoStripLongVT", "Longest VTAC");
	public static Symbol p_AutoStripMaxHR = new SymbolRef("p.AutoStripMaxHR", "Maximum HR");
	public static Symbol p_AutoStripMaxRR = new SymbolRef("p.AutoStripMaxRR", "Longest RR");
	public static Symbol p_AutoStripMinHR = new SymbolRef("p.AutoStripMinHR", "Minimum HR");
	public static Symbol p_AutoStripMinRR = new SymbolRef("p.AutoStripMinRR", "Shortest RR");
	public static Symbol p_AutoStripNewVPB = new SymbolRef("p.AutoStripNewVPB", "New VPB template");
	public static Symbol p_AutoStripPause = new SymbolRef("p.AutoStripPause", "Pause");
	public static Symbol p_AutoStripQuadrigeminy = new SymbolRef("p.AutoStripQuadrigeminy", "Quadrigeminy");
	public static Symbol p_AutoStripRonT = new SymbolRef("p.AutoStripRonT", "R on T");
	public static Symbol p_AutoStripSTBaseline = new SymbolRef("p.AutoStripSTBaseline", "Baseline");
	public static Symbol p_AutoStripSTDepression = new SymbolRef("p.AutoStripSTDepression", "Depression");
	public static Symbol p_AutoStripSTDeviation = new SymbolRef("p.AutoStripSTDeviation", "Maximum deviation");
	public static Symbol p_AutoStripSTElevation = new SymbolRef("p.AutoStripSTElevation", "Elevation");
	public static Symbol p_AutoStripSTEnd = new SymbolRef("p.AutoStripSTEnd", "End");
	public static Symbol p_AutoStripSTMaxHR = new SymbolRef("p.AutoStripSTMaxHR", "Maximum HR");
	public static Symbol p_AutoStripSTOnset = new SymbolRef("p.AutoStripSTOnset", "Onset");
	public static Symbol p_AutoStripSVPB = new SymbolRef("p.AutoStripSVPB", "SVPB");
	public static Symbol p_AutoStripSVPBPair = new SymbolRef("p.AutoStripSVPBPair", "SVPB pair");
	public static Symbol p_AutoStripSVT = new SymbolRef("p.AutoStripSVT", "SVT");
	public static Symbol p_AutoStripSenseFail = new SymbolRef("p.AutoStripSenseFail", "Failure to sense");
	public static Symbol p_AutoStripTachycardia = new SymbolRef("p.AutoStripTachycardia", "Tachycardia");
	public static Symbol p_AutoStripTrigeminy = new SymbolRef("p.AutoStripTrigeminy", "Trigeminy");
	public static Symbol p_AutoStripVPB = new SymbolRef("p.AutoStripVPB", "VPB");
	public static Symbol p_AutoStripVPBPair = new SymbolRef("p.AutoStripVPBPair", "VPB pair");
	public static Symbol p_AutoStripVTAC = new SymbolRef("p.AutoStripVTAC", "VTAC");
	/**
	 * This ErrorLimitCal group has seven entries (Iso, J, P, Q, S, ST Seg, T), while the
	 * MinPeakCal group further down has five (J, P, Q, S, T); the two groups are independent
	 * lookups.
	 */
	public static Symbol p_ErrorLimitCalIso = new SymbolRef("p.ErrorLimitCalIso", "Max difference between detection of two Iso");
	public static Symbol p_ErrorLimitCalJ = new SymbolRef("p.ErrorLimitCalJ", "Max difference between detection of two J");
	public static Symbol p_ErrorLimitCalP = new SymbolRef("p.ErrorLimitCalP", "Max difference between detection of two P");
	public static Symbol p_ErrorLimitCalQ = new SymbolRef("p.ErrorLimitCalQ", "Max difference between detection of two Q");
	public static Symbol p_ErrorLimitCalS = new SymbolRef("p.ErrorLimitCalS", "Max difference between detection of two S");
	public static Symbol p_ErrorLimitCalStSeg = new SymbolRef("p.ErrorLimitCalStSeg", "Max difference between detection of two ST Seg");
	public static Symbol p_ErrorLimitCalT = new SymbolRef("p.ErrorLimitCalT", "Max difference between detection of two T");
	public static Symbol p_ExportExe = new SymbolRef("p.ExportExe", "Export program");
	public static Symbol p_ExportLabel = new SymbolRef("p.ExportLabel", "Export label");
	public static Symbol p_ExtraDeadTime = new SymbolRef("p.ExtraDeadTime", "Extra dead-time");
	public static Symbol p_FullDisclosure = new SymbolRef("p.FullDisclosure", "Full disclosure output");
	public static Symbol p_Gain = new SymbolRef("p.Gain", "Gain");
	public static Symbol p_HRateBrady = new SymbolRef("p.HRateBrady", "Bradycardia");
	public static Symbol p_HRateSVT = new SymbolRef("p.HRateSVT", "SVT");
	public static Symbol p_HRateTachy = new SymbolRef("p.HRateTachy", "Tachycardia");
	public static Symbol p_HRateVTAC = new SymbolRef("p.HRateVTAC", "VTAC");
	public static Symbol p_HookupTech = new SymbolRef("p.HookupTech", "Hookup tech");
	/**
	 * The default names a file, flash.dat, as literal text; nothing in this class reads that file.
	 */
	public static Symbol p_IgnoreFlashFile = new SymbolRef("p.IgnoreFlashFile",
			"Ignore flash.dat in patient dir (datacard will be used to analyze)");
	public static Symbol p_ImportExe = new SymbolRef("p.ImportExe", "Import program");
	public static Symbol p_ImportLabel = new SymbolRef("p.ImportLabel", "Import label");
	public static Symbol p_JSt = new SymbolRef("p.JSt", "12 lead J-ST");
	public static Symbol p_LeadContInterval = new SymbolRef("p.LeadContInterval", "12-lead continuous interval");
	public static Symbol p_LeadDispNonCaliper = new SymbolRef("p.LeadDispNonCaliper",
			"12 lead turn off artifact detection during analysis");
	public static Symbol p_LeadDispNonNormal = new SymbolRef("p.LeadDispNonNormal",
			"12 lead display info with non-normal beats");
	public static Symbol p_LeadInclMedNotCalc = new SymbolRef("p.LeadInclMedNotCalc",
			"12-lead include beats where median can't be calculated");
	public static Symbol p_LeadRefRatio = new SymbolRef("p.LeadRefRatio",
			"12 lead ratio of current ST level vs the reference");
	/**
	 * The unit (uv) is part of the label text only.
	 */
	public static Symbol p_LeadRefThresh = new SymbolRef("p.LeadRefThresh", "Lead reference threshold (uv)");
	public static Symbol p_LengthArrest = new SymbolRef("p.LengthArrest", "Arrest length (sec.)");
	public static Symbol p_LengthPause = new SymbolRef("p.LengthPause", "Pause length (sec.)");
	public static Symbol p_MinPeakCalJ = new SymbolRef("p.MinPeakCalJ", "J min peak");
	public static Symbol p_MinPeakCalP = new SymbolRef("p.MinPeakCalP", "P min peak");
	public static Symbol p_MinPeakCalQ = new SymbolRef("p.MinPeakCalQ", "Q min peak");
	public static Symbol p_MinPeakCalS = new SymbolRef("p.MinPeakCalS", "S min peak");
	public static Symbol p_MinPeakCalT = new SymbolRef("p.MinPeakCalT", "T min peak");
	public static Symbol p_ModeArtifactFilter = new SymbolRef("p.ModeArtifactFilter", "Artifact filter");
	public static Symbol p_ModeNarrowQRS = new SymbolRef("p.ModeNarrowQRS", "Narrow QRS");
	public static Symbol p_Notes = new SymbolRef("p.Notes", "Notes");
	public static Symbol p_O2_Event = new SymbolRef("p.O2.Event", "SpO2 event");
	public static Symbol p_PaceHrateMax = new SymbolRef("p.PaceHrateMax", "Maximum heart rate");
	public static Symbol p_PaceHrateMin = new SymbolRef("p.PaceHrateMin", "Minimum heart rate");
	public static Symbol p_PaceIntPrMax = new SymbolRef("p.PaceIntPrMax", "Maximum atrial to R interval");
	public static Symbol p_PaceIntVpaceRMax = new SymbolRef("p.PaceIntVpaceRMax", "Maximum vent. to R interval");
	public static Symbol p_PaceSvpbAllowed = new SymbolRef("p.PaceSvpbAllowed",
			"Paced beat and the beat after can be called a SVPB");
	public static Symbol p_PaceType = new SymbolRef("p.PaceType", "Pacemaker type");
	public static Symbol p_PauseAfib = new SymbolRef("p.PauseAfib", "Disable SVPB counts");
	public static Symbol p_Physician = new SymbolRef("p.Physician", "Physician");
	public static Symbol p_PhysicianInterp = new SymbolRef("p.PhysicianInterp", "Interpreting physician");
	public static Symbol p_PrematuritySVPB = new SymbolRef("p.PrematuritySVPB", "SVPB prematurity");
	public static Symbol p_PrematurityVPB = new SymbolRef("p.PrematurityVPB", "VPB prematurity");
	public static Symbol p_PrimaryChannel = new SymbolRef("p.PrimaryChannel", "Primary channel");
	public static Symbol p_ProcAutoChanSelect = new SymbolRef("p.ProcAutoChanSelect", "Automatic channel selection");
	public static Symbol p_ProcAutoStSelect = new SymbolRef("p.ProcAutoStSelect", "Automatic ST Marker selection");
	public static Symbol p_ProcNumChans = new SymbolRef("p.ProcNumChans", "Number of channels processed");
	public static Symbol p_ProcSignalQuality = new SymbolRef("p.ProcSignalQuality", "Signal quality");
	public static Symbol p_ProcStEvents = new SymbolRef("p.ProcStEvents", "Process ST events");
	public static Symbol p_RecorderType = new SymbolRef("p.RecorderType", "Recorder type");
	public static Symbol p_RepIntervSize = new SymbolRef("p.RepIntervSize", "Interval size (min.)");
	public static Symbol p_Report_Address1 = new SymbolRef("p.Report.Address1", "Address 1");
	public static Symbol p_Report_Address2 = new SymbolRef("p.Report.Address2", "Address 2");
	public static Symbol p_Report_Address3 = new SymbolRef("p.Report.Address3", "Address 3");
	public static Symbol p_Report_City = new SymbolRef("p.Report.City", "City");
	public static Symbol p_Report_Company = new SymbolRef("p.Report.Company", "Company");
	public static Symbol p_Report_Email = new SymbolRef("p.Report.Email", "Email");
	public static Symbol p_Report_Fax = new SymbolRef("p.Report.Fax", "Fax");
	public static Symbol p_Report_FirstName = new SymbolRef("p.Report.FirstName", "First name");
	public static Symbol p_Report_LastName = new SymbolRef("p.Report.LastName", "Last name");
	public static Symbol p_Report_MI = new SymbolRef("p.Report.MI", "Middle initial");
	public static Symbol p_Report_State = new SymbolRef("p.Report.State", "State");
	public static Symbol p_Report_Telephone = new SymbolRef("p.Report.Telephone", "Telephone");
	public static Symbol p_Report_Zip = new SymbolRef("p.Report.Zip", "Zip");
	public static Symbol p_Reprocess12lead = new SymbolRef("p.Reprocess12lead",
			"Update 12 lead records after every Update Tables");
	public static Symbol p_SD360_PaceWidthDetection = new SymbolRef("p.SD360.PaceWidthDetection", "Pace detectio");
	public static Symbol p_SD360_SampleRate = new SymbolRef("p.SD360.SampleRate", "Sampling rate");
	public static Symbol p_SD360_SampleStorageFormat = new SymbolRef("p.SD360.SampleStorageFormat", "Storage format");
	public static Symbol p_ScanNo = new SymbolRef("p.ScanNo", "Scan #");
	public static Symbol p_SingleEventMax = new SymbolRef("p.SingleEventMax", "Maximum number of alternative strips");
	public static Symbol p_Spectral_AvgFreq = new SymbolRef("p.Spectral.AvgFreq",
			"Frequency range used for average");
	public static Symbol p_Spectral_AvgOfLog = new SymbolRef("p.Spectral.AvgOfLog", "Take average of logs");
	public static Symbol p_Spectral_AvgSeconds = new SymbolRef("p.Spectral.AvgSeconds",
			"Number of seconds over which the spectral average is made");
	public static Symbol p_Spectral_DiffIndLim = new SymbolRef("p.Spectral.DiffIndLim",
			"Lower/upper limits for differential index measurements");
	public static Symbol p_Spectral_Extrapolate = new SymbolRef("p.Spectral.Extrapolate", "Extrapolate");
	public static Symbol p_Spectral_MinValPct = new SymbolRef("p.Spectral.MinValPct",
			"Minimum percentage of an interval that is valid");
	public static Symbol p_Spectral_RangeBeg = new SymbolRef("p.Spectral.RangeBeg",
			"Beginning of frequency ranges");
	public static Symbol p_Spectral_RangeEnd = new SymbolRef("p.Spectral.RangeEnd", "End of frequency ranges");
	public static Symbol p_Spectral_Run = new SymbolRef("p.Spectral.Run",
			"Run spectral analysis after analysis completes");
	public static Symbol p_Spectral_Size = new SymbolRef("p.Spectral.Size", "Size (secs.)");
	public static Symbol p_Spectral_Spacing = new SymbolRef("p.Spectral.Spacing",
			"Spacing (secs.) between spectrums for average calculations");
	public static Symbol p_Spectral_Window = new SymbolRef("p.Spectral.Window", "Window type");
	/**
	 * These strip-limit entries hold only the label wording; the numeric limits are not stored in
	 * this class.
	 */
	public static Symbol p_StripSaveMax = new SymbolRef("p.StripSaveMax", "Maximum number of arrhythmia strips");
	public static Symbol p_StripSaveMaxInter = new SymbolRef("p.StripSaveMaxInter",
			"Maximum number of strips per interval");
	public static Symbol p_StripSaveMaxInterSame = new SymbolRef("p.StripSaveMaxInterSame",
			"Maximum strips per interval of the same name");
	public static Symbol p_StripSaveMaxSame = new SymbolRef("p.StripSaveMaxSame", "Maximum strips of the same name");
	public static Symbol p_StripSaveMaxSt = new SymbolRef("p.StripSaveMaxSt", "Maximum number of ST events documented");
	public static Symbol p_StripSaveMinTimeSame = new SymbolRef("p.StripSaveMinTimeSame",
			"Minimum time (minutes) between strips of the same name");

	/**
	 * The lookup name starts with a digit and uses lowercase 6mwa, unlike Tab.6MWA; nameToKey
	 * gives 6mwa_totaldistanceunit_list. The four entries have no spaces around the pipes.
	 */
	public static Symbol totalDistanceUnits = new SymbolRef("6mwa.TotalDistanceUnit.List", "ft|m|km|miles");

	/**
	 * The cut-offs 5 and 15 appear only inside these three texts; nothing in this class ties them
	 * to a calculation, so a threshold changed elsewhere must be mirrored here by hand.
	 */
	public static Symbol apnea_noOSA = new SymbolRef("apnea.noOSA", "<5 no OSA");
	public static Symbol apnea_possibleOSA = new SymbolRef("apnea.possibleOSA", "5 <= AHI <= 15 Possible OSA");
	public static Symbol apnea_highProbabilityOSA = new SymbolRef("apnea.highProbabilityOSA",
			"> 15 High Probability OSA");
	/**
	 * Ends with "= " so that a value can be appended after it; there is no placeholder.
	 */
	public static Symbol apnea_AHIEquals = new SymbolRef("apnea.AHIEquals", "AHI = ");
	public static Symbol apnea_AHIReRun = new SymbolRef("apnea.AHIReRun", "re-run to update AHI");
	public static Symbol apnea_AHINan = new SymbolRef("apnea.AHINan", "Cannot calculate AHI");

	/**
	 * The four Config.Reset lookups make up one prompt: a message with an embedded newline, a
	 * title and two answer labels, each a separate lookup.
	 */
	public static Symbol configResetMessage = new SymbolRef("Config.Reset.Message",
			"Changing the configuration will reset all data except demographics.\nDo you wish to change the configuration?");
	public static Symbol configResetTitle = new SymbolRef("Config.Reset.Title", "Change configuration");
	public static Symbol configResetYes = new SymbolRef("Config.Reset.Yes", "Yes. Reset the analysis");
	public static Symbol configResetNo = new SymbolRef("Config.Reset.No", "No.  Keep the current configuration.");

	public static Symbol p_TapeTimeReq = new SymbolRef("p.TapeTimeReq", "Analysis duration");

	/**
	 * The same length as Set_RecorderType; see that entry for the two positions that differ.
	 */
	public static Symbol RecTypes_RecorderType = new SymbolRef("RecTypes.RecorderType",
			"Old NEM PC Card | Cassette 2-Channel | Oxford MR-10 | Oxford MR-14 | Reynolds | Clock test | No Clock 1 mm | Cassette 3-Channel | Paced-Cassette | Clock Scope | No Clock 2 mm | - | DR180+ Flashcard");
	public static Symbol Set_Settings_FlashRecorders = new SymbolRef("Set.Settings.FlashRecorders",
			"DR180+ and SD360 | DR180+ only | SD360 only");

	/**
	 * The only constant here built with two strings after the lookup name; how each string is used
	 * is decided in SymbolRef.
	 */
	public static Symbol Verbal_Redo = new SymbolRef("Verbal.Redo", "Re-run generator",
			"Replace the current text with a freshly generated version");

	/**
	 * Package-private and not final. Nothing in this class assigns it, so any value it holds is
	 * set by other code in the package. name() and toString both return it unchanged, and it is
	 * null if it is never set.
	 */
	String name;

	/**
	 * Builds the shared set on first use and caches it in symbols. A trace: on the first call
	 * symbols is null, so getInternalSymbols creates or returns the internal set, and a new
	 * SymbolSet named "Default Symbols" is wrapped around it and stored. The second call returns
	 * that same instance.
	 */
	public static SymbolSet getDefaultSymbols() {
		// Returns whatever is cached, including a set installed by loadDefaultSymbols, so a loaded
		// set stays in force until resetDefaultSymbols clears it.
		if (null != symbols) {
			return symbols;
		}

		// getInternalSymbols runs first, as the constructor argument, so the internal set is
		// created if needed before the default set that wraps it.
		symbols = new SymbolSet("Default Symbols", getInternalSymbols());

		return symbols;
	}

	/**
	 * Built lazily once and then kept; resetDefaultSymbols clears only symbols, so every later
	 * rebuild of the default set reuses this same instance.
	 */
	public static SymbolSet getInternalSymbols() {
		if (null != internalSymbols) {
			return internalSymbols;
		}

		internalSymbols = new SymbolSet("hard-coding");

		return internalSymbols;
	}

	/**
	 * Implemented by subclasses; nothing in this class calls it.
	 */
	public abstract String getHelpText();

	/**
	 * Supplies the value that expand returns for a $ reference; implemented by subclasses.
	 */
	public abstract String getText();

	/**
	 * Only a leading $ triggers a lookup: "$Tab.Main" becomes ensureSymbol("Tab.Main").getText(),
	 * while "Tab.Main" or " $Tab.Main" comes back unchanged. A null argument throws
	 * NullPointerException from startsWith.
	 */
	public static String expand(String s) {
		if (s.startsWith("$")) {
			// substring(1) drops exactly one character, and the rest is passed on as is, without
			// nameToKey; so "$$Mod.Add" asks ensureSymbol for "$Mod.Add". The lookup goes through
			// getDefaultSymbols, so it may build the default set on first use.
			return ensureSymbol(s.substring(1)).getText();
		}
		return s;
	}

	/**
	 * Initialized only after every constant above has been constructed, because static
	 * initializers run in textual order; code run during those constructors would still see this
	 * field as null.
	 */
	static Set<Symbol> missingValues = new HashSet<Symbol>();

	/**
	 * Ignores all state and returns the same fixed message on every call; nothing in this class
	 * calls it.
	 */
	private String legacyLookup() {
		return "LEGACY SYMBOLS NO LONGER SUPPORTED";
	}

	/**
	 * Normalizes a lookup name into key form: strips one leading $, turns each space into two
	 * underscores and each dot into one underscore, then lowercases. For example, "$Bar.L1.HR"
	 * becomes bar_l1_hr and "Summary Phrases" becomes summary__phrases.
	 */
	static String nameToKey(String key) {
		if (key.startsWith("$")) {
			key = key.substring(1);
		}
		return key.replace(" ", "__").replace('.', '_').toLowerCase();
	}

	/**
	 * Delegates to the shared default set, building it first if needed; the key is passed on
	 * unchanged.
	 */
	public static Symbol ensureSymbol(String key) {
		return getDefaultSymbols().ensureSymbol(key);
	}

	/**
	 * Normalizes with nameToKey before calling valueOf, unlike ensureSymbol and valueOf, which
	 * pass their argument through as given; so isDefined("$Tab.Main") looks up tab_main. The
	 * result is true exactly when the default set's get returns non-null for that key.
	 */
	public static boolean isDefined(String key) {
		String name = nameToKey(key);
		Symbol s = Symbol.valueOf(name);
		if (s == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the raw name field; together with the static valueOf and values, it gives this class
	 * an enum-like set of lookup methods.
	 */
	public String name() {
		return this.name;
	}
	
	/**
	 * Passes the name straight to the default set's get; a caller holding a dotted or $-prefixed
	 * name must normalize it first, as isDefined does with nameToKey.
	 */
	public static Symbol valueOf(String name) {
		return getDefaultSymbols().get(name);
	}

	/**
	 * Returns whatever the default set's values() returns, typed as a collection of SymbolImp,
	 * building the default set first if needed.
	 */
	public static Collection<SymbolImp> values() {
		return getDefaultSymbols().values();
	}

	/**
	 * Installs a new set built from fallback before loading, then returns the result of
	 * loadSymbols. Because the assignment comes first, a false result still leaves the new set in
	 * place and drops the previously cached one; later getDefaultSymbols calls return this new
	 * set.
	 */
	public static boolean loadDefaultSymbols(File workingDir, Locale locale, SymbolSet fallback) {
		symbols = new SymbolSet(fallback);
		return symbols.loadSymbols(workingDir, locale);
	}

	/**
	 * Implemented by subclasses; nothing in this class calls it or splits the pipe-separated
	 * defaults itself.
	 */
	public abstract StrList getTextList();

	/**
	 * These two fields have no initializer, so static initialization does not reset them after the
	 * constants above are built; their first non-null values come from the lazy getters or
	 * loadDefaultSymbols.
	 */
	static SymbolSet internalSymbols;
	static SymbolSet symbols;
	/**
	 * This field and the three flags below have explicit initializers, which run after every
	 * constant above; a value assigned to any of them while those constants were being built would
	 * be overwritten here.
	 */
	static File unknownSymbolLogFile = null;
	static boolean useLegacyLookup = false;
	static boolean useEnglishFallback = true;
	static boolean useSymbolName = false;

	/**
	 * Returns the file last passed to setUnknownSymbolLogFile, or null if none was set.
	 */
	public static File getUnknownSymbolLogFile() {
		return unknownSymbolLogFile;
	}

	/**
	 * Stores the argument as given, null included, with no check that the file exists or can be
	 * written.
	 */
	public static void setUnknownSymbolLogFile(File unknownSymbolLogFile) {
		// The level check skips the logging call entirely unless FINEST is enabled.
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'setUnknownSymbolLogFile'");
		}
		Symbol.unknownSymbolLogFile = unknownSymbolLogFile;
	}

	/**
	 * Plain getter for the flag; nothing else in this class reads it.
	 */
	public static boolean isUseSymbolName() {
		return useSymbolName;
	}

	/**
	 * Stores the flag, with the same FINEST-guarded entry log as setUnknownSymbolLogFile; it has
	 * effect only where other code reads isUseSymbolName.
	 */
	public static void setUseSymbolName(boolean useSymbolName) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'setUseSymbolName'");
		}
		Symbol.useSymbolName = useSymbolName;
	}

	/**
	 * Returns the lookup name, not the text, so concatenating a Symbol into a message yields its
	 * name; call getText for the display string.
	 */
	@Override
	public String toString() {
		return name();
	}

	/**
	 * Clears only the cached default set. The next getDefaultSymbols call builds a fresh one
	 * around the retained internal set, discarding anything loadDefaultSymbols had installed.
	 */
	public static void resetDefaultSymbols() {
		Symbol.symbols = null;
	}
}
