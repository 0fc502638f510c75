package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;

import java.awt.Color;
import java.io.InputStream;

/**
 * What the annotation views share for the recording's device: its description
 * (AnnDev, resource med/<device>.ini of the application), the colours, the share of
 * the ECG window the ECG keeps, and the labels of the device log with their
 * descriptions ([Log] lines "Value = label|desc|desc...").
 */
final class AnnShr
{
	static AnnShr t;
	Color _cError = Color.red, _cLabelLine = Color.lightGray, _cLabel = Color.blue, _cNone = Color.gray;
	double _ecgPct = .5;
	String[] _logLabel = new String[0];
	String[][] _logDesc = new String[0][];
	private boolean _telemB;

	/** The device sends telemetry records (ann1ex.dat) besides its markers ([Settings] TelemB). */
	boolean isTelemB() { return _telemB; }

	/** Reads the description of the device; false if it has none. */
	static boolean init(String device)
	{
		InputStream in = device == null ? null : AnnShr.class.getResourceAsStream(S.getResourceLocator("med/" + device + ".ini"));
		if (in == null) return false;
		new AnnDev(in, device + ".ini");
		t = new AnnShr();
		Sect set = AnnDev.t.getSection("Settings", Key.SST.AllowNullResult);
		t._telemB = set != null && set.booleanValue("TelemB", Sect.EFieldReturnBehavior.Fake);
		Sect log = AnnDev.t.getSection("Log", Key.SST.AllowNullResult);
		StrList lines = log == null ? new StrList() : log.ff("Value", Sect.EFieldReturnBehavior.Fake);
		t._logLabel = new String[lines.size()];
		t._logDesc = new String[lines.size()][];
		for (int i = 0; i < lines.size(); i++) {
			String[] parts = lines.getS(i).split("\\|");
			t._logLabel[i] = parts[0].trim();
			t._logDesc[i] = new String[parts.length - 1];
			for (int j = 1; j < parts.length; j++) t._logDesc[i][j - 1] = parts[j].trim();
		}
		return true;
	}
}
