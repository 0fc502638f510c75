/*
 * Fixes the exact spelling of each patient-file key in one place. Every value is a compile-time
 * String constant, so Java inlines it into each class that uses it, and a changed value reaches a
 * caller only after that caller is recompiled. Java string comparison is case-sensitive, so each
 * value must be reproduced with its exact case.
 */
package com.prinodex.share;

/**
 * Constants for fields present in patient files.
 */
public final class PatientFieldConstants
{
	public static final String Fname   = "pat.001";
	public static final String F_Status = "status";
	public static final String F_StatusDate = "StatusDate";
	public static final String F_StatusTime = "StatusTime";

/**
 * The private constructor, together with the final class, leaves the constants as the only way to
 * use it.
 */
private PatientFieldConstants(){}

/**
 * F_PatFullName ("PatientName") and the separate F_PatNameLast, F_PatNameFirst and F_PatNameMI
 * keys are distinct strings, so a match on one never matches the others.
 */
public static final String 
	F_Age			= "Age",
	F_AgeUnit		= "AgeUnit",
	F_AltChan		= "AlternateChannel",
	F_DateRec		= "DateRecorded",
        F_Gain                  = "Gain",
        F_HrateBrady		= "HRateBrady",
        F_HrateSVT		= "HRateSVT",
        F_HrateTachy		= "HRateTachy",
        F_HrateVTAC		= "HRateVTAC",
        F_IdNo			= "IdNo",
        F_IsEdit		= "IsEdit",
        F_IsLock		= "IsLock",
	F_Physician		= "Physician",
	F_PhysicianInterp	= "PhysicianInterp",
	F_ScanNo		= "ScanNo",
	F_TimeBeg		= "TapeTimeBeg",
	F_TimeReq		= "TapeTimeReq",
        F_PatFullName        = "PatientName";
	
	public static final String F_StripSaveMaxSt  	= "StripSaveMaxSt";
	
	public static final String F_PrimChan = "PrimaryChannel",
				F_HideChan = "HideChannel",
        F_Release               = "Release",
        F_Notes                 = "Notes";
        public static final String F_PatNameLast             = "PatientNameLast";
        public static final String F_PatNameFirst            = "PatientNameFirst";
        public static final String F_PatNameMI               = "PatientNameMI";
        public static final String F_RecNo                   = "RecorderNo";
        public static final String F_ProcNumChans	= "ProcNumChans";
        public static final String F_RepIntervSize	= "RepIntervSize";
	/**
	 * S_H2 ("h2.Settings") and S_H ("h.Settings") differ only by the digit, so using one in place
	 * of the other still compiles and selects a different key.
	 */
	public static final String S_H2			= "h2.Settings";
	public static final String F_PaceType	= "PaceType";
	public static final String F_Invert		= "Invert";
        public static final String F_Calibration	= "Calibration";
        public static final String F_ModeNarrowQRS	= "ModeNarrowQRS";
        public static final String F_ModeArtFilter	= "ModeArtifactFilter";
        public static final String F_StDepression	= "StDepressionTime";
        public static final String F_StElevation	= "StElevationTime";
        public static final String F_AlternMax		= "SingleEventMax";
        public static final String F_PremSVPB		= "PrematuritySVPB";
        public static final String F_PremVPB		= "PrematurityVPB";
        public static final String F_LenPause		= "LengthPause";
  public static final String F_AutoDiary        = "AutoStripDiary";
        public static final String F_12ShowRefRatio	= "LeadRefRatio";

	public static final String F_12RefThresh	= "LeadRefThresh";
	public static final String F_12InclMedNotCalc	= "LeadInclMedNotCalc";
        /**
         * Unlike most keys this value is all lower case and matches only "labeleventsasartifact"
         * written exactly that way.
         */
        public static final String F_labelEventsAsArtifact   = "labeleventsasartifact";
        public static final String F_IgnoreFlash            = "IgnoreFlashFile";
        /**
         * F_Afib and F_PauseAfib hold the same string "PauseAfib", so a lookup by either finds the
         * same entry, and both cannot be case labels in one string switch because the labels would
         * duplicate.
         */
        public static final String F_Afib                   = "PauseAfib";
        public static final String F_PauseAfib  = "PauseAfib";
        public static final String F_ProcAutoStSel          = "ProcAutoStSelect";
        public static final String F_ProcStEvents           = "ProcStEvents";
        public static final String F_ProcAutoChanSel        = "ProcAutoChanSelect";
        public static final String F_SignalQuality          = "ProcSignalQuality";
        
        public static final String F_ExtraDeadTime           = "ExtraDeadTime";

  public static final String S_DiarySel               = "DIARY-SELECTIONS";
  public static final String S_Cleric                 = "Cleric";
  public static final String S_PatientType = "PatientType";

        public static final String F_VerificationNo         = "VerificationNo";
        public static final String S_Color          = "h.Color";
        public static final String F_PaceHrateMin	= "PaceHrateMin";
        public static final String F_PaceHrateMax   = "PaceHrateMax";
        public static final String F_PaceIntPrMax   = "PaceIntPrMax";
        public static final String F_PaceSvpbAllowed= "PaceSvpbAllowed";
        public static final String F_PaceIntVpaceRMax= "PaceIntVpaceRMax";
        public static final String S_12Label           =            "h.12label";
        public static final String S_Medication        =         "medication";
        public static final String S_Indication        =         "indication";
        public static final String S_Label                   =            "h.Label";
  public static final String S_Rhythm                 =           "h.Rhythm";
  public static final String S_Diary                  =            "h.Diary";
  public static final String S_Spectral               =           "Spectral";
        
  public static final String S_QTcCalculation      =  "QTcCalculation";
  public static final String S_H                      =   "h.Settings";
  public static final String F_TimeTotal = "TapeTimeTotal";
  /**
   * The prefix here is "h.settings" in lower case, which does not equal S_H's "h.Settings" under
   * case-sensitive comparison.
   */
  public static final String F_Summary     = "h.settings/summary";
}
