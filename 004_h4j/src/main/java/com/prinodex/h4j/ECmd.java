package com.prinodex.h4j;

import com.prinodex.share.Feature;

//---------------------------------
/**
 * Enumeration for program options and functions. Many of these functions require
 * certain features of the system. The {@code name} of the object is the
 * corresponding menu element.
 */
enum ECmd
//---------------------------------
{
  /** Exit or close the program. */
  CmdExit("menu.file.exit"),
  /** General patient information. */
  CmdInfo("menu.file.info"),
  /** Open (or reopen) a patient file. */
  CmdOpen("menu.file.open"),
  /** Preview a recording. */
  CmdPreview("menu.file.preview"),
  /** Brings up the open window. */
  CmdNew("menu.file.new"),
  /** Change preferences. */
  CmdPrefer("menu.file.prefer"),
  /** Bring up the zero flash control dialog. */
  CmdFlashZero("menu.file.flash.zero"),
  /** Find flash. */
  CmdFlashFind("menu.file.flash.find"),
  /** Histogram bins. */
  CmdBin("menu.review.bin.check", Feature.REVIEW_BINS),
  /** Critical events. */
  CmdSig("menu.review.sig.check", Feature.REVIEW_CRITICAL_EVENTS),
  /** ECG strips. */
  CmdEcg("menu.review.ecg.check"),
  /** Verbal review. */
  CmdVerbal("menu.review.verbal.check"),
  /** Page expand. */
  CmdPage("menu.review.page.check"),
  /** Superimposition. */
  CmdSup("menu.review.sup.check", Feature.REVIEW_SUPERIMPOSITION),
  /** Trends. */
  CmdTrend("menu.review.trnd.check"),
  /** Hourly review. */
  CmdHour("menu.review.hour.check"),
  /** Report. */
  CmdReport("menu.review.report.check"),
  /** Update review. */
  CmdUpdate("menu.review.update", Feature.REVIEW_UPDATE),
  /** HRV scatter graph. */
  CmdHRVScatter("menu.hrv.scatter"),
  /** HRV 3d scatter graph. */
  CmdHRV3d("menu.hrv.3d"),
  /** HRV circadian distribution. */
  CmdHRVCirc("menu.hrv.circ"),
  /** HRV time statistics. */
  CmdHRVTime("menu.hrv.time"),
  /** HRV table. */
  CmdHRVTable("menu.hrv.table"),
  /** HRV 24 hour plot. */
  CmdHRV24("menu.hrv.24"),
  /** 12 lead strips. */
  Cmd12Strips("menu.12.strips", Feature.LEAD_12_STRIPS),
  /** 12 lead graph. */
  Cmd12Graph("menu.12.graph", Feature.LEAD_12_TRENDS_AND_GRAPHS),
  /** 12 lead trends. */
  Cmd12Trends("menu.12.trends", Feature.LEAD_12_TRENDS_AND_GRAPHS),
  /** Settings: what. */
  CmdSetWhat("menu.settings.setwhat"),
  /** Settings: how. */
  CmdSetHow("menu.settings.sethow"),
  /** Oximetry settings. */
  CmdSetOxi("menu.settings.setoxi"),
  /** Scan settings. */
  CmdSetScan("menu.settings.setscan"),
  /** Superimposition settings. */
  CmdSetSpec("menu.settings.setspec", Feature.SPEC_LEGACY),
  /** Resolution settings. */
  CmdSetRes("menu.settings.setres"),
  /** Options. */
  CmdOptions("menu.help.options"),
  /** About. */
  CmdAbout("menu.help.about"),
  /** Oximeter settings. */
  CmdOxiSettings("menu.file.oxi.settings"),
  /** Print review screens. */
  CmdPrintReview("menu.print.review"),
  /** Print screen. */
  CmdPrintScreen("menu.print.screen"),
  /** Print strips. */
  CmdPrintStrips("menu.print.strips"),
  /** Find annotations. */
  CmdMedFind("menu.medtronic.find", Feature.ANNO_LEGACY),
  /** Device log. */
  CmdMedDeviceLog("menu.medtronic.devicelog", Feature.ANNO_LEGACY),
  /** Annotation editor. */
  CmdMedAnnotation("menu.medtronic.annotation", Feature.ANNO_LEGACY),
  /** Edit editor. */
  CmdMedEditEx("menu.medtronic.editex", Feature.ANNO_LEGACY),
  /** Invert. */
  CmdInvert("menu.invert"),
  /** Reanalyze. */
  CmdReanalyze("menu.reanalyze", Feature.REVIEW_SHORTEN_ANALYSIS_TIME),
  /** Calibration. */
  CmdCal("menu.review.cal.check", Feature.REVIEW_CALIBRATION),
  /** Magic Vortex. */
  CmdMagicVortex("menu.file.magicvortex"),

  /** Used when we don't need a command. */
  CmdNone("nothing");
//---------------------------------
//---------------------------------
  private String _name;
  private Feature _feature;
//---------------------------------
  ECmd(String name) {this(name, Feature.ALWAYS_ON);}
  ECmd(String name, Feature feature)
  {
    this._name = name;
    if (feature != null) this._feature = feature;
  }
//---------------------------------
  public Feature getFeature() {return _feature;}
  public String getName() {return _name;}
//---------------------------------
}
