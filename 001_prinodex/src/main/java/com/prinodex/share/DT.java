/*
 * Returns the current date and time as two-element string arrays. dt gives a day-month-year date,
 * and iso gives the MDate.iso form of the date. Both take their time element from MTimeUtils.iso.
 */
package com.prinodex.share;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DT {
	/**
	 * Fixed English abbreviations indexed by Calendar.MONTH, which counts from 0, so index 2 gives
	 * "Mar" in any locale.
	 */
	protected static final String Month[] = {
		"Jan","Feb","Mar","Apr","May","Jun",
		"Jul","Aug","Sep","Oct","Nov","Dec"};

	public static String[] dt() { return dt(Calendar.getInstance()); }
	public static String[] iso() { return iso(Calendar.getInstance());}
	protected static String[] iso(Calendar cal) {
		return iso(cal.getTime());
	}

	private static String[] iso(Date date) {
		String[] Result = new String[2];
		Result[0] = MDate.iso(date);
		Result[1] = MTimeUtils.iso(date);
		return Result;
	}

	private static String[] dt(Calendar cal) {
		/*
			dt[0] => date in format dd-mmm-yyyy
			dt[1] => time as given by MTimeUtils.iso
		*/
		String[] Result = new String[2];
		Date	             time = cal.getTime();
		SimpleDateFormat     fmtDD = new SimpleDateFormat("dd");
		// The day is zero-padded to two digits but the year is not, so day 5 of month index 2
		// yields a string starting "05-Mar-".
		Result[0] =
			fmtDD.format(time)   +
			"-" + Month[cal.get(Calendar.MONTH)] + "-" +
			cal.get(Calendar.YEAR);
		Result[1] = MTimeUtils.iso(cal);
		return Result;
	}
}
