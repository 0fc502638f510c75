package com.prinodex.h4j;

import com.prinodex.share.H;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Font;

//---------------------------------
final
//---------------------------------
class E
//---------------------------------
{
//---------------------------------
  private static final String MONOSPACED_FONT = "Monospaced";
  private static final String DIALOG_FONT = "Dialog";
//---------------------------------
  /** Text shown for an artifact heart rate. */
  static final String
    Stars              = "***"
  ;
  /** Filename for the strip cleric file. */
  static final String
    ClericFn           = "cleric.dat"
  /** Filename for the data card. */
  , DataCardFn         = "datacard.dat"
  /** Field layout for dialog borders. */
  , DlgBorder          = "Field = 0 +1.5 e 2.2 Border - -"
  /** Filename for the events file. */
  , EventsFn           = "events.dat"
  /** Filename for the histogram file. */
  , HistFn             = "hist.001"
  /** Filename for the superimposition file. */
  , SpecFn             = "spec2.001"
  /** Filename for the flash data card. */
  , FlashFn            = "flash.dat"
  /** Executable for printing (console). */
  , PrintRaw           = "printraw.exe"
  ;
//---------------------------------
  /** Name of the dialog expand seconds preferences setting. */
  static final String
    SecsLabel          = "PageExpand.Seconds"
  ;
//---------------------------------
  /** Patient list labels. */
  static final String
    I_NewPat           = Symbol.Patient_List_New.getText()
  , I_FlashFound       = Symbol.Patient_List_FlashFound.getText()
  , I_BackFull         = Symbol.Patient_List_Back_Full.getText()
  , I_BackRep          = Symbol.Patient_List_Back_Rep.getText()
  ;
//---------------------------------
  /** Page expand seconds text dropdown. */
  static final String[]
    Secs               = Symbol.PageExpand_Seconds.getTextList().toArrayS()
  ;
//---------------------------------
  /** units */
  static final String
     Ms                = Symbol.Unit_ms.getText()
  ,  Beats             = Symbol.Unit_beats.getText()
  , PageTextBeats      = Symbol.Page_Text_Beats.getText()
  ;
//---------------------------------
  /** Printer strings. */
  static final String
    Print_Date         = Symbol.Print_Date.getText()
  , Print_Of           = Symbol.Print_Of.getText()
  , Print_Page         = Symbol.Print_Page.getText()
  ;
//---------------------------------
  /** Set when the developer marker file exists. */
  static final boolean
    IsSB = S.isFile("c:/dev/.sb1")
  ;
//---------------------------------
  final static int MB = 1000000;
//---------------------------------
  /** Minimum distance to the neighbouring beats for an insert
   * (one second is 180 samples). */
  static final int InsertDelta = 180 / 5;
  /** The range for the ST cursor. */
  static final int
    StCursorMax        =  91 / 2
  , StCursorMin        = -69 / 2
  ;
  /** The step for moving the ST cursor. */
  static final int StCursorDelta = 10 / 2;
  /** The range for the gain. */
  static final int GainMin = 10 * 2, GainMax = 511;
  /** The number of histogram bins. */
  static final int BinMax = 16;
  /** The maximum number of section events. */
  static final int SingleEventMax = 200;
//---------------------------------
//---------------------------------
  static final Font Font8              = new Font("Dialog", Font.PLAIN, 8);
//---------------------------------
  static final Font Font9              = new Font("Dialog", Font.BOLD, 9);
  static final Font Font10             = new Font("Dialog", Font.PLAIN, 10);
  static final Font Font10Bold         = new Font("Dialog", Font.BOLD, 10);
  static final Font Font11             = new Font("Dialog", Font.PLAIN, 11);
  static final Font Font12             = new Font("Dialog", Font.PLAIN, 12);
  static final Font Font14Bold         = new Font("Dialog", Font.BOLD, 14);
//---------------------------------
  static final Font Font15Bold         = new Font("Dialog", Font.BOLD, 15);
  static final Font Font17Bold         = new Font("Dialog", Font.BOLD, 17);
  static final Font Font20 = new Font("Dialog", Font.PLAIN, 20);
  static final Font Font20Bold         = new Font("Dialog", Font.BOLD, 20);
//---------------------------------
  static final Font Font30Bold         = new Font("Dialog", Font.BOLD, 30);
  static final Font Font40Bold         = new Font("Dialog", Font.BOLD, 40);
  static final Font Font50Bold         = new Font("Dialog", Font.BOLD, 50);
//---------------------------------
  static final Font FontF12            = new Font(MONOSPACED_FONT, Font.PLAIN, 12);
  static final Font FontF11Bold        = new Font(MONOSPACED_FONT, Font.BOLD, 11);
  static final Font FontF10Bold        = new Font(MONOSPACED_FONT, Font.BOLD, 10);
//---------------------------------
  static final Font FontSideSmall1024  = Font12;
  static final Font FontSideSmall      = Font15Bold;
  static final Font FontSideMed        = Font17Bold;
  static final Font FontSideLg  = Font20Bold;
//---------------------------------
  static final Font FontFixedSmall     = FontF10Bold;
  static final Font FontFixedMed       = FontF11Bold;
  static final Font FontFixed          = FontF12;
//---------------------------------
  static final Font FontManySmall      = Font10Bold;
  static final Font FontMany           = Font14Bold;
  static final Font FontMany12         = Font20;
  static final Font FontBig            = Font20;
  static final Font FontSmall          = Font8;
  static final Font FontRR             = Font10;
//---------------------------------
  static final Font FontLabel          = Font20Bold;
  static final Font FontLabelSmall     = Font14Bold;
  /** time */
  static final Font FontTime = FontBig;
  /** 12 lead labels */
  static final Font FontL12 = Font40Bold;
//---------------------------------
//---------------------------------
  static int stConvert(int val)
  {
    return H.isArt(val) ? 32768 : (val * 100/8);
  }
//---------------------------------
  static String hr2a(int hr)
  {
    return H.isArtHr(hr) ? Stars : S.ltoa(hr);
  }
  /** @return Sample offset as millisecond text string. */
  static String off2msS(int off) { return S.ltoa(off2ms(off)); }
  /** @return Sample offset in milliseconds, rounded. */
  static int off2ms(int off)
  {
    return (off * 1000 + 90) / 180;
  }
//---------------------------------
  /** @return Bar time string for given offset from the recording start. */
  static String barTime(int off) {return Off.toStr(Math.max(off, 0) + Patient.patientSingleton.beg()._v, Bar.timeFmt());}
  /** @return Date time string for given offset from the recording start. */
  static String dhms(int off) {return Off.toStr(Math.max(off, 0) + Patient.patientSingleton.beg()._v, 15);}
//---------------------------------
  /** @return Range mapped ST cursor value. */
  static int stCursor(int off) {return S.range(StCursorMin, StCursorMax, off);}
  /** @return Range mapped gain. */
  static int gain(int val) {return S.range(GainMin, GainMax, val);}
}
