package com.prinodex.share;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public final class H {
	/*******************************************************
	 * Beat label - attribute
	 ******************************************************/
	public static final int ArtData = 0x8000, ArtDataL = 0x80000000;
	public static final int ChansCollMax = 2; // Max combined in MN
	public static final int HrMin = 20, HrMax = 300; // min,max heart rate limits
	public static final int Lead12Cnt = 12; // leads count to test
	public static final int LeadRate = 720, // changed Lead12 speed ratio
			Rate = 180; // strip speed ratio
	public static final int StChans = 3; // max st channels count
	public static final int StCursors = 2; // st cursors per channel

	/** Class Beat */
	public static final int LabelError = 0; // classification error
	public static final int LabelTach = 1; // tachycardia
	public static final int LabelBrad = 2; // non-sinus bradycardia
	public static final int LabelPause = 5;
	public static final int LabelSinary = 8; // sinus rhythm
	public static final int LabelSvpb = 9; // supraventricular premature beat
	public static final int LabelAberrantSvpb = 11; // aberrant supraventricular premature beat
	public static final int LabelSvpbPr = 12; // SVPBpair
	public static final int LabelSvt = 13; // supraventricular tachycardia
	public static final int LabelVpb = 17; // ventricular premature beat
	public static final int LabelRont = 19; // R on T PVC
	public static final int LabelVpbPr = 20; // VPBpair
	public static final int LabelBlank = 21; // none of the known rhythms
	public static final int LabelVtac = 22; // Ventricular tachycardia
	public static final int LabelBijm = 23; // Bigeminy
	public static final int LabelTrij = 24; // Trigeminy
	public static final int LabelQuad = 25; // Quadrigeminy
	public static final int LabelNorm = 40; // normal beat
	public static final int LabelArtifact = 41; // artifact
	public static final int LabelContinuous = 43; // continuous sinus rhythm - one per hour
	public static final int LabelDiary = 45; // Diary event
	public static final int LabelOnePerHour = 46; // one beat per hour
	public static final int LabelEvent = 57; // emer event
	public static final int LabelUnknown = 58; // unknown beat
	public static final int LabelNewVpb = 63; // New label (newbeattype)
	public static final int LabelPaceV = 64; // Pacemaker
	public static final int LabelCaptureFailure = 65; // Capture failure - pacemaker pilce, but not captured
	public static final int LabelSenseFailure = 66; // Sense failure - pacemaker did not sense depolarization
	public static final int LabelInhibition = 67; // Inhibition - unneed
	public static final int LabelNewNorm = 68; // New Norm
	public static final int LabelNewPace = 69; // New Pace
	public static final int LabelArrest = 70; // Arrest
	public static final int LabelStBaseline = 72; // Base line
	public static final int LabelStEnd = 73; // ST end
	public static final int LabelStOnset = 74; // ST Onset
	public static final int LabelStMaxHr = 75; // Max Heart rate
	public static final int LabelStMaxDev = 76; // ST max deviation
	public static final int LabelPaceAV = 77; // AV paced
	public static final int LabelPaceA = 78; // atrial paced
	public static final int LabelReserved1 = 80;
	public static final int LabelReserved2 = 81;
	public static final int LabelReserved3 = 82;
	public static final int LabelReserved4 = 83;
	public static final int LabelMinHr = 84; // min. heart rate (event)
	public static final int LabelMaxHr = 85; // max. heart rate (event)
	public static final int LabelMinRr = 86; // min. RR (event)
	public static final int LabelMaxRr = 87; // max. RR (event)
	public static final int LabelLongVt = 88; // longest VTAC (event)
	public static final int LabelFastVt = 89; // fastest VTAC (event)
	public static final int LabelLongSvt = 90; // longest SVT (event)
	public static final int LabelFastSvt = 91; // fastest SVT (event)
	public static final int LabelCal = 92; // calibration beat, service beat
	public static final int LabelClockError = 93;
	public static final int LabelEarlyVpb = 94; // early VPB
	public static final int LabelMaxNo = 99;
	// Beat class - begin
	public static final int LabelBeatNotUsed = 82;
	public static final int LabelBeatAll = 0;
	public static final int LabelBeatInterval = 80;
	public static final int LabelStEvents = 81;
	public static final int LabelSavedStrips = 83;
	/*******************************************************
	 * Labels as text
	 ******************************************************/

	public static final String[] Labels = { "Tachycardia",
			"Bradycardia", "Sinus arrhyth.", "S-A block", "Pause", "2ø blocked beat", "Nonconduct. APB",
			"Irregular RR", "SVPB", "Nodal SVPB", "Aberrant SVPB", "SVPB pair", "SVT", "PAT", "A. flutter",
			"A. fib.",
			"VPB", "Interpol. VPB", "R on T", "VPB pair", "-", "VTAC", "Bigeminy", "Trigeminy", "Quadrigeminy",
			"1ø AV block", "2ø AV block", "Wenckebach", "3ø AV block", "Fusion beats",
			"IVCD", "ST depression", "ST elevation", "ST changes", "T-wave changes",
			"Acc. cond.- WPW", "Acc. cond.- LGL", "Fixed pace.", "Demand pace.", "Normal",
			"Artifact", "Background", "Continuous", "End of episode", "Diary",
			"One per hour", "ST maximum", "-", "End of ST", "End of VTAC",
			"End of SVT", "Nodal rhythm", "-", "Deleted", "ST event",
			"V. fibrillation", "Event", "Unknown",
			"Vent. esc. beat", "Idioven. rhythm", "Acc. vent. rhy.", "Junctional rhy.", "-", "V. paced",
			"Capture failure", "Sense failure", "Inhibition", "-", "-",
			"Arrest", "Pacemaker error", "ST baseline", "ST end", "ST onset",
			"ST max h. rate", "ST max dev.", "AV paced", "A. paced", "Reserved",
			"Reserved", "Reserved", "Test begin", "Test end",
			"Min. heart rate", "Max. heart rate", "Shortest RR", "Longest RR",
			"Longest VTAC", "Fastest VTAC", "Longest SVT", "Fastest SVT", "Calibration",
			"-", "Early VPB", "Reserved", "Reserved", "Reserved", "Reserved", "Reserved",
	};

	/**
	 * Database returns artifact flag as artifact data in some cases
	 * 
	 * @param val
	 *            - data
	 * @return true if val is an artifact marker (+-32768 or -2147483648)
	 **/
	public static boolean isArt(int val) {
		return Math.abs(val) == ArtData || val == ArtDataL;
	}

	public static boolean isArtHr(int val) {
		return isArt(val) || (val < HrMin || val > HrMax); // hr out of range
	}

	/** Ventricular premature beat labels **/
	public static final int[] Vpb = { LabelVpb, LabelVpbPr, LabelVtac, LabelBijm, LabelTrij, LabelQuad, // Vpb1
			LabelRont, // Vpb2 based on R on T
			LabelNewVpb, LabelEarlyVpb }; // Vpb3

	public static final int[] Svpb = { LabelSvpb, LabelSvpbPr, LabelSvt, LabelAberrantSvpb };

	/** Beats excluded before VTAC, SVT run */
	public static final int[] Skips = { LabelVpbPr, LabelVtac, LabelSvt, LabelSvpbPr };
	public static final int[] Pairs = { LabelVpbPr, LabelSvpbPr };
	public static final int[] Runs = { LabelVtac, LabelSvt };
	// for output beat rec to RR, not Marker event
	public static final int[] RR = {
			LabelVpb, LabelVpbPr, LabelBijm, LabelPause, LabelTrij, LabelQuad, LabelRont, LabelNewVpb,
			LabelSvpb, LabelSvpbPr, LabelEarlyVpb, LabelAberrantSvpb };

	/*******************************************************
	 * Beats
	 ******************************************************/
	public static boolean isRun(int lbl) {
		return S.inInt(lbl, Runs) > -1;
	}

	public static class Beat {
		public static final String Fname = "beatstr.001";
		public static final int RecLen = 8;

		public int _off; // sample offset
		public short _templateNo;
		public short _label;

		public String label() {
			String Result;
			int label = _label - 1;
			if ((label < 0) || (label > Labels.length - 1))
				Result = "Error: " + _label;
			else
				Result = Labels[label];
			return Result;
		}

		public void write(final LEout out) throws IOException {
			out.writeInt(_off);
			out.writeShort(_templateNo);
			out.writeShort(_label);
		}
	} // Beat

	/*******************************************************
	 * Strips
	 ******************************************************/
	public static class Strip {
		public static final String Fname = "header.001";

		public static final int RecLen = 112;
		public static final int TextLen = 31;

		public static final int Max = 30;
		public short _chanMask, _original;
		public int _off;
		public short _hr, _label, _hr2, _saved;
		public byte[] _text = new byte[TextLen + 1];
		public short _cont;
		public byte[] _spare = new byte[80 - 18];

		public static final short Sauto = 0, Sman = 1, Sst = 2, Sevent = 3, Sterm = 4, Sdel = 5, Sdiary = 6,
				Shour = 7, Spcd = 8, // pacemaker event (for lab)
				Scal = 9, // calibration (service events)
				Scont = 10, // continuous (starts from big SVT, sinus bradycardia, pause 2500-4000 ms. ...)
				Sanno = 11,
				Sbeat = 12, // SHF80, SHF90
				Sdummy = 0x100; // mask in ChanMask SaveStrip not real

		public void read(LEin in) throws IOException {
			_chanMask = in.readShort();
			_original = in.readShort();
			_off = in.readInt();
			_hr = in.readShort();
			_label = in.readShort();
			_hr2 = in.readShort();
			_saved = in.readShort();
			in.read(_text);
			_cont = in.readShort();
			in.read(_spare);
		}

		public void write(final LEout out) throws IOException {
			out.writeShort(_chanMask);
			out.writeShort(_original);
			out.writeInt(_off);
			out.writeShort(_hr);
			out.writeShort(_label);
			out.writeShort(_hr2);
			out.writeShort(_saved);
			out.write(_text);
			out.writeShort(_cont);
			out.write(_spare);
		}

		/**
		 * Check valid file for this record structure
		 * 
		 * @param len
		 *            - data length
		 * @return - record file size multiple
		 */
		public static boolean good(long len) {
			return len > 0 && len % RecLen == 0;
		}

		public static boolean good(String fname) {
			return good(S.fileLength(fname));
		}

		/**
		 * Write all records
		 * 
		 * @param strips
		 *            - all records
		 * @param cnt
		 *            - rec count to write
		 * @param out
		 *            - output stream
		 * @throws IOException
		 */
		public static void write(final Strip[] strips, final int cnt, final LEout out) throws IOException {
			for (int ia = 0; ia < cnt; ia++)
				strips[ia].write(out);
		}

		/** Sort all records ascending by off+label+text **/
		public static void sort(Strip[] strips) {
			Arrays.sort(strips, new Comparator<Strip>() {
				@Override
				public int compare(Strip o1, Strip o2) {
					Strip a1 = o1;
					Strip a2 = o2;
					int Result = a1._off - a2._off;
					if (Result == 0) {
						Result = a1._label - a2._label;
					}
					if (Result == 0) {
						Result = new String(a1._text).compareTo(new String(a2._text));
					}
					return Result;
				}
			});
		}

	};

	/*******************************************************
	 * Beat heart rate, rr (minute), ST cursors
	 ******************************************************/
	public static class Min {
		public static final String Fname = "minute.001";
		public static final int RecLen = 148;

		public short[] _stBase = new short[3];
		public short _spare1;
		public short _hr;
		public short _rrMin, _rrMax;
		public short _vpb, _svpb, _vtac, _svt;
		public short _st12nd, _st1Slope2nd, _st22nd, _st2Slope2nd;
		public short _comment;
		public int _beatNo, _filePosSpare;
		public short[][][] _stValue = new short[StChans][2][2];
		public short[][] _stCursor = new short[StChans][3]; // per channel
		public short _mask;
		public int[] _spare = new int[16]; // 64

		/**
		 * Read rec from stream
		 * 
		 * @param in
		 *            - inputStream
		 * @throws IOException
		 */
		public void read(LEin in) throws IOException {
			in.read(_stBase);
			_spare1 = in.readShort();
			_hr = in.readShort();
			_rrMin = in.readShort();
			_rrMax = in.readShort();
			_vpb = in.readShort();
			_svpb = in.readShort();
			_vtac = in.readShort();
			_svt = in.readShort();
			_st12nd = in.readShort();
			_st1Slope2nd = in.readShort();
			_st22nd = in.readShort();
			_st2Slope2nd = in.readShort();
			_comment = in.readShort();
			_beatNo = in.readInt();
			_filePosSpare = in.readInt();
			in.read(_stValue);
			in.read(_stCursor);
			_mask = in.readShort();
			in.read(_spare);
		}

		/**
		 * Read rec from stream
		 * 
		 * @param in
		 *            - inputStream
		 * @throws IOException
		 */
		public void read(LEio in) throws IOException {
			in.read(_stBase);
			_spare1 = in.readShort();
			_hr = in.readShort();
			_rrMin = in.readShort();
			_rrMax = in.readShort();
			_vpb = in.readShort();
			_svpb = in.readShort();
			_vtac = in.readShort();
			_svt = in.readShort();
			_st12nd = in.readShort();
			_st1Slope2nd = in.readShort();
			_st22nd = in.readShort();
			_st2Slope2nd = in.readShort();
			_comment = in.readShort();
			_beatNo = in.readInt();
			_filePosSpare = in.readInt();
			in.read(_stValue);
			in.read(_stCursor);
			_mask = in.readShort();
			in.read(_spare);
		}

		/** Read record by sample offset **/
		public int readOff(LEio in, final int off) throws IOException {
			final int ih = off / 10800; // samples per record
			final int pos = ih * RecLen;
			if (pos >= in.length()) return -1; // out of range
			in.seek(pos);
			read(in);
			return 0;
		}

		/**
		 * Check valid file for this record structure
		 * 
		 * @param len
		 *            - data length
		 * @return - record file size multiple
		 */
		public static boolean good(long len) {
			return len > 0 && len % RecLen == 0;
		}

		public static boolean good(String fname) {
			return good(S.fileLength(fname));
		}

	};

	/*******************************************************
	 * Template
	 ******************************************************/
	public static class Templ {
		public static final String Fname = "templet.001";
		public static final int RecLen = 144;
		public static final int Unmask = 0x0fff, // beat template
				SvpbPre = 0x8000, Event = 0x4000, PllError = 0x2000, Pause = 0x1000;
		public static final int OffInitPos = 4;
		private static byte[] _morphs;
		private static int[] _beatCnts;

		public int _off, _offInit;
		public int _beatCnt;
		public short[] _sqrt = new short[2];
		public short[] _area1 = new short[2];
		public short[] _area2 = new short[2];
		public short[] _width = new short[2];
		public short[] _avArea1 = new short[2];
		public short[] _avArea2 = new short[2];
		public short[] _avWidth = new short[2];
		public short[] _fMorph = new short[2];
		public short[] _extra2 = new short[2];
		public short[] _extra3 = new short[2];
		public short _extra4, _fEarly, _origionalMorph, _templetActive, _bestOtherTemplet, _bestOtherTempletMatch, _sp;
		public short[] _beat_area = new short[StCursors];
		public short _similiarCount;

		public short _attribute, _morph,
				_bin, _templateInMem;
		public int[] _spare = new int[16];

		public void read(LEin in) throws IOException {
			_off = in.readInt();
			_offInit = in.readInt();
			_beatCnt = in.readInt();
			in.read(_sqrt);
			in.read(_area1);
			in.read(_area2);
			in.read(_width);
			in.read(_avArea1);
			in.read(_avArea2);
			in.read(_avWidth);
			in.read(_fMorph);
			in.read(_extra2);
			in.read(_extra3);
			_extra4 = in.readShort();
			_fEarly = in.readShort();
			_origionalMorph = in.readShort();
			_templetActive = in.readShort();
			_bestOtherTemplet = in.readShort(); // beatNo of best other template from init beats
			_bestOtherTempletMatch = in.readShort(); // best template match value between this one and others
			_sp = in.readShort();
			in.read(_beat_area);
			_similiarCount = in.readShort();
			_attribute = in.readShort();
			_morph = in.readShort();
			_bin = in.readShort();
			_templateInMem = in.readShort();
			in.read(_spare);
		}

		public void write(final LEout out) throws IOException {
			out.writeInt(_off);
			out.writeInt(_offInit);
			out.writeInt(_beatCnt);
			out.write(_sqrt);
			out.write(_area1);
			out.write(_area2);
			out.write(_width);
			out.write(_avArea1);
			out.write(_avArea2);
			out.write(_avWidth);
			out.write(_fMorph);
			out.write(_extra2);
			out.write(_extra3);
			out.writeShort(_extra4);
			out.writeShort(_fEarly);
			out.writeShort(_origionalMorph);
			out.writeShort(_templetActive);
			out.writeShort(_bestOtherTemplet); // beatNo of best other template from init beats
			out.writeShort(_bestOtherTempletMatch); // best template match value between this one and others
			out.writeShort(_sp);
			out.write(_beat_area);
			out.writeShort(_similiarCount);
			out.writeShort(_attribute);
			out.writeShort(_morph);
			out.writeShort(_bin);
			out.writeShort(_templateInMem);
			out.write(_spare);
		}

		public void read(LEio in) throws IOException {
			_off = in.readInt();
			_offInit = in.readInt();
			_beatCnt = in.readInt();
			in.read(_sqrt);
			in.read(_area1);
			in.read(_area2);
			in.read(_width);
			in.read(_avArea1);
			in.read(_avArea2);
			in.read(_avWidth);
			in.read(_fMorph);
			in.read(_extra2);
			in.read(_extra3);
			_extra4 = in.readShort();
			_fEarly = in.readShort();
			_origionalMorph = in.readShort();
			_templetActive = in.readShort();
			_bestOtherTemplet = in.readShort(); // beatNo of best other template from init beats
			_bestOtherTempletMatch = in.readShort(); // best template match value between this one and others
			_sp = in.readShort();
			in.read(_beat_area);
			_similiarCount = in.readShort();
			_attribute = in.readShort();
			_morph = in.readShort();
			_bin = in.readShort();
			_templateInMem = in.readShort();
			in.read(_spare);
		}

		public static boolean good(final long len) {
			return len > 0 && len % RecLen == 0;
		}

		public static boolean good(String fname) {
			return good(S.fileLength(fname));
		}

		public static int unMask(int templNo) {
			return templNo & Unmask;
		}

		public static boolean svpbPre(int templNo) {
			return (templNo & SvpbPre) != 0;
		}

		public static boolean event(int templNo) {
			return (templNo & Event) != 0;
		}

		public static boolean pllError(int templNo) {
			return (templNo & PllError) != 0;
		}

		public static boolean pause(int templNo) {
			return (templNo & Pause) != 0;
		}

		/**
		 * Create morph and beat count arrays for beats marking morph check
		 * 
		 * @param r
		 *            - templets
		 */
		public static void remorph(Templ[] r) {
			_morphs = new byte[r.length];
			_beatCnts = new int[r.length];
			for (int ia = 0; ia < r.length; ia++) {
				_morphs[ia] = (byte) r[ia]._morph;
				_beatCnts[ia] = r[ia]._beatCnt;
			}
		}

		/**
		 * Return a beat morph
		 * 
		 * @param r
		 *            - beat
		 * @return morph
		 */
		public static Morph getMorph(Beat r) {
			return getMorph(r._templateNo);
		}

		/**
		 * Return a beat morph
		 * 
		 * @param templateNo
		 *            - template number
		 * @return morph
		 */
		public static Morph getMorph(int templateNo) {
			// default norm
			Morph Result = Morph.Norm;
			final boolean pre = svpbPre(templateNo);
			templateNo = unMask(templateNo);
			if ((templateNo < 0) || (templateNo >= _morphs.length)) return Result;
			final short morph = (short) _morphs[templateNo];
			// byMorph
			for (Morph m : Morph.m()) {
				if (m.enumValue() == morph) {
					Result = m;
					break;
				}
			}
			// change norm to svpb for svpb morph templates
			if ((Result == Morph.Norm) && pre) Result = Morph.Svent;
			return Result;
		}
	}

}
