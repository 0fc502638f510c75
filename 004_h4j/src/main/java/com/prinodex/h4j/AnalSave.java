/*
 * After an analysis run, the constructor saves its results in a fixed order. The auto path stamps
 * status dates and merges events.dat into the Diary section, and the manual path saves the diary
 * strips directly. It then adds the calibration and ST strips, writes one single-event section per
 * strip alternative, recounts the ST events, writes the histogram file and may start spectral
 * analysis. _key and _sect are taken from the patient singleton once, so every step edits the same
 * key, which is written last.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.BackgroundOperation;
import com.prinodex.share.BackgroundProcessOperation;
import com.prinodex.share.Key;
import com.prinodex.share.LEout;
import com.prinodex.share.MDate;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Morph;
import com.prinodex.share.Nms;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class AnalSave
{
	final Key _key = Patient.patientSingleton.key();
	final Sect _sect = _key.getSectionZero();
	
	AnalSave(boolean isAuto)
	{
		if (isAuto)
		{
			_sect.setField("StatusDate", MDate.sb());
			_sect.setField("StatusTime", MTimeUtils.sb());
			// DateRecorded is set only when blank, so a date that is already present is kept.
			if (S.isBlank(_sect.fieldValue("DateRecorded")))
				_sect.setField("DateRecorded", MDate.sb());
			diary();
		}
		else
			Diary.saveStrips(null, true);
		calSave();
		singleEvents();
		stEvents(_sect);
		STevent.t.counts();
		// A failure while writing the histogram is reported and does not stop the spectral step or
		// the patient write.
		try { hist(); } catch(Exception e) { S.err(e.toString()); }
		spectral(0);
		// This write must stay after every step above so that their section changes reach the
		// saved key.
		Patient.patientSingleton.write();
		if (Lead.isGood()) Lead.t.writeSkip();
	}
	
	/**
	 * Returns true if events.dat held at least one two-field line; a missing or empty file still
	 * saves the diary strips and returns false.
	 */
	private boolean diary()
	{
		String fname = S.buildFileName(Ini.iniSingleton.curDir(),"events.dat");
		String[] events = S.file2array(fname,true,true);
		if (events == null || events.length == 0) { Diary.saveStrips(null,true); return false; }
		Key key = Patient.patientSingleton.key();
		Sect diarySel = key.getSection("DIARY-SELECTIONS", Key.SST.AllowNullResult);
		String event = Symbol.Diary_Event.getText();
		String[] diary = null;
		StrList save = key.getSection("Diary").getRawLinesList(false);
		int i, beg = Patient.patientSingleton.beg()._v;
		boolean any = false;
		// The file is deleted before any line is parsed, so it is consumed even if no line is
		// usable.
		S.rm(fname);
		if (diarySel != null)
		{
			StrList list = diarySel.ff("Diary-selection",Sect.EFieldReturnBehavior.Null);
			if (list != null) diary = list.toArrayS();
		}
		// When there is no Diary-selection list, the descriptions come from the h.Diary section.
		if (diary == null) diary = key.getSection("h.Diary").getLines(false);
		for(i=0; i<events.length; i++)
		{
			Parse p = new Parse(events[i]);
			if (p.cnt() != 2) continue;
			any = true;
			// For example, the line "1200 3" with beg 500 gives offset 600+500=1100 and the
			// description diary[2]; an index of 0 or one past the list falls back to the default
			// event text.
			int off = S.atoi(p.get(0))/2;
			int ind = S.atoi(p.get(1));
			String desc = (ind > 0 && ind <= diary.length) ? diary[ind-1] : event;
			save.add(Off.toStr(off+beg)+" "+desc);
		}
		if (save.size() > 0) { Diary.saveStrips(save,true); _key.getSection("Diary").rep(save); }
		return any;
	}
	
	/**
	 * Each record is 14 little-endian bytes: an int offset at 0, shorts at 4, 6 and 8, and an int
	 * length at 10.
	 */
	static class SingleEvent
	{
		static final int Len = 14;
		int _off;
		short _hr;
		short _hr2;
		short _rrInt;
		int _len;
	}
	
	private void singleEvents()
	{
		// The same buffer is refilled for each alternative's label before it is parsed, and any
		// parse failure is fatal.
		byte[] buf = DC.t.r0();
		Strip.Altern[] alts = Strip.Alts;
		int i;
		for(i=0; i<alts.length; i++)
		{
			Nms.getSingleEvent(buf,alts[i]._label);
			try { singleEvent(buf,alts[i]); }
			catch(Exception e) { S.fatal(e.toString()); }
		}
	}

	private void singleEvent(byte[] buf, Strip.Altern alt) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
		List<SingleEvent> list = new ArrayList<SingleEvent>();
		int n;
		byte[] b = new byte[SingleEvent.Len];

		// records end at the first zero offset; an empty list still gets one blank entry
		for(n=0; n<200; n++)
		{
			SingleEvent se = new SingleEvent();
			in.read(b);
			se._off = S.le2int(b,0);
			se._hr = S.le2short(b,4);
			se._hr2 = S.le2short(b,6);
			se._rrInt = S.le2short(b,8);
			se._len = S.le2int(b,10);
			if (se._off != 0) list.add(se);
			else
			{
				if (n==0) list.add(new SingleEvent());
				break;
			}
		}

		SingleEvent[] ses = list.toArray(new SingleEvent[list.size()]);
		StrList slist = new StrList();
		Sect sect = _key.getSection(alt._sect, Key.SST.AddIfMissing);
		int k,idx;

		// Records are written in reverse, so with three records ses[2] gets idx 0 and ses[0] gets
		// idx 2; rep then replaces the section's old lines.
		for(idx=0, k=ses.length-1; k>-1; k--,idx++)
		{
			SingleEvent se = ses[k];
			String buf1 = Format.sprintf("%s %4d %4d %s %8d %4d",
				new Parameters().add(Off.toStr(se._off)).add(se._hr).add(se._hr2).
				add(Off.toStr(se._rrInt)).add(se._len).add(idx));
			slist.add(buf1);
		}
		sect.rep(slist);
	}
	
	/**
	 * The count is capped by StripSaveMaxSt, and the flags are read from sect, or from section
	 * zero when sect is null.
	 */
	static void stEvents(Sect sect)
	{
		ArrayList<Strip.R> rList = new ArrayList<Strip.R>();
		STevent.R r = STevent.t.r();
		int i,recCnt = Math.min(STevent.t.recordCount(), 
			Patient.patientSingleton.sectionZero().intValue("StripSaveMaxSt"));
		if (sect == null) sect = Patient.patientSingleton.sectionZero();
		boolean isDepress = sect.booleanValue("autoStripSTDepression");
		boolean isElev = sect.booleanValue("autoStripSTElevation");
		boolean isBase = sect.booleanValue("autoStripSTBaseline");
		boolean isEnd = sect.booleanValue("autoStripSTEnd");
		boolean isOnset = sect.booleanValue("autoStripSTOnset");
		boolean isMaxHr = sect.booleanValue("autoStripSTMaxHR");
		boolean isMaxDev = sect.booleanValue("autoStripSTDeviation");
		
		for(i=0; i<recCnt; i++)
		{
			STevent.t.get(i);
			int onset = Off.tenths(r.getOnset());
			int maxDev = r._maxDevSt;
			// A positive deviation passes only with the elevation flag and a negative one only
			// with the depression flag; a zero deviation needs both.
			if (! (maxDev < 0 || isElev)) continue;
			if (! (maxDev > 0 || isDepress)) continue;
			// The baseline strip goes two minutes before onset and is skipped when that would be
			// before offset zero.
			if (isBase && onset-Off.mins(2) >= 0)
				stSave(r,rList,72,onset-Off.secs(120));
			if (isEnd) stSave(r,rList,73,Off.tenths(r.getEnd()));
			if (isOnset) stSave(r,rList,74,onset);
			if (isMaxHr) stSave(r,rList,75,Off.tenths(r.getMaxHrTime()));
			if (isMaxDev) stSave(r,rList,76,Off.tenths(r.getMaxDevTime()));
		}
		Strip.R[] rs = rList.toArray(new Strip.R[rList.size()]);
		Arrays.sort(rs, new Comparator<Strip.R>() {
			@Override
			public int compare(Strip.R o1, Strip.R o2)
			{
				Strip.R first = o1, second = o2;
				int diff = first._off - second._off;
				if (diff == 0) diff = first._label - second._label;
				return diff;
			}
		});
		// drop duplicates with the same offset and label
		rList.clear();
		// Because of the sort, equal offset and label pairs are adjacent, so only the first of
		// each run is kept.
		for(i=0; i<rs.length; )
		{
			Strip.R r1 = rs[i];
			rList.add(r1);
			for(i++; i<rs.length; i++)
				if (r1._off != rs[i]._off || r1._label != rs[i]._label) break;
		}
		rs = rList.toArray(new Strip.R[rList.size()]);
		Strip.t.add(rs,true,(short)2);
	}
	
	/**
	 * Runs Bsrch.searchAll first, then writes every int of each SigT._hist row in order, with no
	 * length prefix.
	 */
	static void hist() throws IOException
	{
		LEout out = new LEout(Ini.iniSingleton.fname("hist.001"));
		Bsrch.searchAll();
		for(int i=0; i<SigT._hist.length; i++)
		{
			int[] px = SigT._hist[i];
			for(int j=0; j<px.length; j++) out.writeInt(px[j]);
		}
		out.close();
	}

	/**
	 * With neither the spectral nor the RR option on, it deletes spec2.001 and returns false. At
	 * level 1 it returns true without running when an existing result has Sz24Hr above 0, and
	 * otherwise it asks the user first. At other levels the Spectral section's Run flag raises the
	 * level to 1.
	 */
	static boolean spectral(int level)
	{
		String fname = Ini.iniSingleton.fname("spec2.001");
		boolean isSpec = Opt.optInstance.isSpec();
		if (!isSpec && !Opt.optInstance.isRR()) { S.rm(fname); return false; }
		
		if (level == 1)
		{
			Key key = new Key(fname,Key.KST.KnoZip,1);
			if (key.good() && key.getSectionZero().intValue("Sz24Hr",
				Sect.EFieldReturnBehavior.Fake) > 0) return true;
			if (!YesOrNoDialog.ask("$YN.SpecOkToRun")) return false;
		}
		else if (isSpec)
			if (Patient.patientSingleton.getSection("Spectral",
				Key.SST.AddIfMissing).booleanValue("Run",
				Sect.EFieldReturnBehavior.Fake)) level = 1;
		spectralRun(level);
		return true;
	}

	static void spectralRun(int level)
	{
		// The level is passed to spec.exe in the work directory as the argument "-level", for
		// example "-1".
		BackgroundOperation bo = new BackgroundProcessOperation(
			"Spectral Analysis",S.dirWork()+"spec.exe","-"+level);
		bo.runNormally();
	}
	
	private void calSave()
	{
		// Only when AutoStripCalibration is set does it add one strip at the calibration gain
		// offset, with the heart rate at that offset.
		if (!_sect.booleanValue("AutoStripCalibration")) return;
		Strip.R r = new Strip.R();
		Strip.R[] rs = new Strip.R[1];
		int off = Patient.patientSingleton.getCalibration()._gainOff;
		r._hr = Min.minuteInstance.getHeartRateAt(off);
		r._off = off;
		r._label = 92;
		r._original = 9;
		r._saved = 9;
		rs[0] = r;
		Strip.t.add(rs,true,(short)9);
	}
	
	/**
	 * The offset moves to the first non-artifact beat in the same minute, searching forward from
	 * the beat at off and then backward; if no such beat exists, off is kept.
	 */
	static void stSave(STevent.R stRec, ArrayList<Strip.R> list, int label, int off)
	{
		Strip.R r = new Strip.R();
		int off1 = Off.minBoundary(off);
		int i, recNo;
		Beat.BeatRecord[] beats = Beat.beatInstance.big();
		boolean found = false;
		String text = Patient.patientSingleton.label(label-1);
		String chFmt = Symbol.Strip_ST_chan.getText();
		Beat.beatInstance.beat(off);
		// move to a non-artifact beat within the same minute, searching forward first
		for(i=recNo=Beat.beatInstance.r()._recNo; i<beats.length; i++)
		{
			if (Off.minBoundary(beats[i]._off) != off1) break;
			if (Templ.templInstance.getMorph(beats[i]) != Morph.Artifact)
			{ off = beats[i]._off; found = true; break; }
		}
		if (!found)
			for(i=recNo-1; i>-1; i--)
			{
				if (Off.minBoundary(beats[i]._off) != off1) break;
				if (Templ.templInstance.getMorph(beats[i]) != Morph.Artifact)
				{ off = beats[i]._off; break; }
			}
		// The channel text is appended only when an ST record is given.
		if (stRec != null) text += Format.sprintf(chFmt,new Parameters().add(stRec.channel2ch()));
		r._hr = Min.minuteInstance.getHeartRateAt(off);
		r._off = off;
		r._label = (short) label;
		r._original = 2;
		r._saved = 2;
		S.str2c(text,r._text);
		list.add(r);
	}
}
