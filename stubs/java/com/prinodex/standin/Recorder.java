/* Stand-in for the Holter recorder (a device): writes a flash card folder with flash.dat in the SD360 layout that
   R3 and CL read (512-byte blocks; block 0 the clear-text cleric header, blocks 1-3 the patient sections, not
   encrypted, then the data blocks, each with the recording's unique id @466 and the checksum @508), carrying a
   synthetic heart: three channels at 180 samples/s, 1 count = 12.5 uV, one beat every 60/bpm s from 0.5 s on;
   -ectopic N makes every N-th beat start an ectopic event, in turn an SVPB (premature, normal shape), a VPB
   (premature, wide, no P wave), a VPB pair and a run of three VPBs, each beat 60 % of an RR after the one before;
   the next normal beat is the first one due a whole RR after the event.
   Where the samples sit in a data block is this stand-in's own choice (the engine stand-in reads them back):
     @0 int 512, @4 byte type 50, @5 byte compression 0, @6 int number of the block's first sample,
     @10 456 bytes = 152 samples x 3 channels, channel-interleaved signed-byte deltas (each from the sample before),
     @466 int unique id, @480 short samples used (152, fewer in the last block),
     @482 byte SpO2 % and @483 byte pulse rate (0 = no oximeter), @508 int checksum.
   -plain writes block 0 with type 0, a card that R3 does not take for an SD360 one (Nms.procfl then unpacks it).
   -12lead SECONDS records a 12-lead snapshot every SECONDS from the start, as a 12-lead recorder does: 3 s of the
   nine electrodes (v5, ra, v1, la, ll, v2, v6, v4, v3) at 720 samples/s, 1 count = 6.25 uV, each electrode's 2160
   signed-byte deltas in turn, the heart seen from each electrode as a dipole, with an ST elevation that rises to
   0.15 mV at mid-recording and falls back; after the data blocks, 43 blocks a snapshot:
     @0 int 512, @4 byte type 51, @6 int the recording's sample (180/s) the snapshot starts at, @10 456 bytes of the
     snapshot, @466 int unique id, @480 short bytes used, @508 int checksum.
   Usage: java -cp prinodex.jar com.prinodex.standin.Recorder FOLDER BPM MINUTES [-spo2] [-plain]
          [-start "MM/dd/yy HH:mm:ss"] [-id PATIENT_ID] [-ectopic N] [-12lead SECONDS] */
package com.prinodex.standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Recorder {
	static final int Block = 512, Rate = 180, Chans = 3, PerBlock = 152, Header = 4;
	static final int TypeClear = 32, TypePat = 41, TypeData = 50;
	static final int SampleNo = 6, Samples = 10, UniqueId = 466, Used = 480, SpO2 = 482, Pulse = 483, Chksum = 508;

	/** P, Q, R, S, T waves: centre and width in seconds, amplitude in mV on each channel */
	private static final double[][] Waves = {
		{-0.17, 0.025, 0.15, 0.10, 0.12},
		{-0.03, 0.008, -0.10, 0, -0.05},
		{0, 0.011, 1.20, 0.40, 0.80},
		{0.03, 0.009, -0.30, -1.00, -0.20},
		{0.26, 0.045, 0.35, -0.10, 0.25}};
	/** The same for a ventricular beat: a wide QRS and a discordant T wave */
	private static final double[][] VWaves = {
		{0, 0.03, 1.60, -1.60, 1.20},
		{0.26, 0.06, -0.50, 0.40, -0.40}};
	private static final int Before = 54, After = 81;	// the beat's samples around the R wave

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: Recorder FOLDER BPM MINUTES [-spo2] [-plain] [-start \"MM/dd/yy HH:mm:ss\"] [-id ID]"
				+ " [-ectopic N]");
			System.exit(2);
		}
		boolean spo2 = false, plain = false;
		int ectopic = 0, leadEvery = 0;
		String start = new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date()), id = "1001";
		for (int i = 3; i < args.length; i++)
			if (args[i].equals("-spo2"))
				spo2 = true;
			else if (args[i].equals("-plain"))
				plain = true;
			else if (args[i].equals("-start") && i + 1 < args.length)
				start = args[++i];
			else if (args[i].equals("-id") && i + 1 < args.length)
				id = args[++i];
			else if (args[i].equals("-ectopic") && i + 1 < args.length)
				ectopic = Integer.parseInt(args[++i]);
			else if (args[i].equals("-12lead") && i + 1 < args.length)
				leadEvery = Integer.parseInt(args[++i]);
		File folder = new File(args[0]);
		folder.mkdirs();
		write(new File(folder, "flash.dat"), Double.parseDouble(args[1]), Double.parseDouble(args[2]), spo2, plain,
			start, id, ectopic);
		if (leadEvery > 0)
			writeLeads(new File(folder, "flash.dat"), Double.parseDouble(args[1]), leadEvery);
	}

	/** Writes a recording of minutes at bpm that started at start ("MM/dd/yy HH:mm:ss") */
	public static void write(File flash, double bpm, double minutes, boolean spo2, boolean plain, String start,
			String id) throws IOException {
		write(flash, bpm, minutes, spo2, plain, start, id, 0);
	}

	/** The same with an ectopic event every ectopic-th beat (0: none) */
	public static void write(File flash, double bpm, double minutes, boolean spo2, boolean plain, String start,
			String id, int ectopic) throws IOException {
		int samples = (int) Math.round(minutes * 60 * Rate), blocks = (samples + PerBlock - 1) / PerBlock;
		int uniqueId = Math.abs(start.hashCode() ^ id.hashCode()) | 1;
		String[] dateTime = start.trim().split("\\s+");
		ByteBuffer b = ByteBuffer.allocate((Header + blocks) * Block).order(ByteOrder.LITTLE_ENDIAN);
		String clear = "start_date=" + dateTime[0] + "\nstart_time=" + dateTime[1] + "\npatient_id=" + id
			+ "\nserial_number=360" + id + "\nVerificationNo=" + uniqueId + "\nCustCode=0\nRecorder_version=V2.12"
			+ "\nregistration_no=0\n";
		byte[] text = clear.getBytes(StandardCharsets.ISO_8859_1);
		b.putInt(0, Block).put(4, (byte) (plain ? 0 : TypeClear));
		b.position(5);
		b.put(text, 0, Math.min(text.length, Block - 11));
		b.put(Block - 5, (byte) 0);
		chksum(b, 0);
		text = ("[Pat.0]\nIdNo=" + id + "\nPatientName=Synthetic, Heart\n[Pat.indication]\nPalpitations\n"
			+ "[Pat.medication]\nNone\n").getBytes(StandardCharsets.ISO_8859_1);
		for (int k = 1, at = 0; k < Header; k++) {
			int pos = k * Block, len = Math.max(0, Math.min(Block - 76, text.length - at));
			b.putInt(pos, Block).put(pos + 4, (byte) TypePat);
			b.position(pos + 5);
			b.put(text, at, len);
			b.putShort(pos + Block - 71, (short) len).put(pos + Block - 69, (byte) 0).put(pos + Block - 5, (byte) k);
			at += len;
			chksum(b, pos);
		}
		double[][][] shapes = {beat(Waves), beat(VWaves)};
		int[][] beats = beats(bpm, samples, ectopic);
		int[] prev = new int[Chans];
		for (int k = 0; k < blocks; k++) {
			int pos = (Header + k) * Block, first = k * PerBlock, used = Math.min(PerBlock, samples - first);
			b.putInt(pos, Block).put(pos + 4, (byte) TypeData).putInt(pos + SampleNo, first);
			for (int i = 0; i < used; i++)
				for (int c = 0; c < Chans; c++) {
					int d = Math.max(-127, Math.min(127, sample(shapes, beats, c, first + i) - prev[c]));
					prev[c] += d;
					b.put(pos + Samples + i * Chans + c, (byte) d);
				}
			b.putInt(pos + UniqueId, uniqueId).putShort(pos + Used, (short) used);
			if (spo2) {
				// 97 %, with a desaturation to 88 % from 40 to 50 % of the recording
				boolean desat = first >= samples * 2 / 5 && first < samples / 2;
				b.put(pos + SpO2, (byte) (desat ? 88 : 97)).put(pos + Pulse, (byte) Math.min(255, Math.round(bpm)));
			}
			chksum(b, pos);
		}
		Files.write(flash.toPath(), b.array());
	}

	/** The samples of one beat of these waves on each channel, in counts, from Before samples before the R wave */
	private static double[][] beat(double[][] waves) {
		double[][] r = new double[Chans][Before + After + 1];
		for (int c = 0; c < Chans; c++)
			for (int i = 0; i < r[c].length; i++)
				for (double[] w : waves) {
					double t = (i - Before) / (double) Rate - w[0];
					r[c][i] += w[2 + c] * 80 * Math.exp(-t * t / (2 * w[1] * w[1]));
				}
		return r;
	}

	/** R wave of the k-th beat due */
	private static int rWave(int k, double bpm) {
		return Rate / 2 + (int) Math.round(k * 60.0 * Rate / bpm);
	}

	/** The beats up to the end: their R waves, and 1 for a ventricular beat, else 0 */
	private static int[][] beats(double bpm, int samples, int ectopic) {
		int[] r = new int[16], v = new int[16];
		int n = 0;
		for (int k = 0, e = 0; rWave(k, bpm) < samples + Before; ) {
			double t = rWave(k, bpm);
			int m = ectopic > 0 && k > 0 && k % ectopic == ectopic - 1 ? new int[] {1, 1, 2, 3}[e % 4] : 0;
			for (int i = 0; i < Math.max(1, m); i++) {
				if (n + 1 >= r.length) {
					r = Arrays.copyOf(r, n * 2);
					v = Arrays.copyOf(v, n * 2);
				}
				if (m > 0)
					t = (i == 0 ? rWave(k - 1, bpm) : t) + 0.6 * 60 * Rate / bpm;
				r[n] = (int) Math.round(t);
				v[n++] = m > 0 && e % 4 > 0 ? 1 : 0;
			}
			e += m > 0 ? 1 : 0;
			for (k++; m > 0 && rWave(k, bpm) < t + 60.0 * Rate / bpm; k++)
				;
		}
		return new int[][] {Arrays.copyOf(r, n), Arrays.copyOf(v, n)};
	}

	private static int sample(double[][][] shapes, int[][] beats, int c, int n) {
		double v = 0;
		int j = Arrays.binarySearch(beats[0], n - After);
		for (j = j < 0 ? -j - 1 : j; j < beats[0].length && beats[0][j] <= n + Before; j++)
			v += shapes[beats[1][j]][c][n - beats[0][j] + Before];
		return (int) Math.round(v);
	}

	static final int TypeLead = 51, LeadRate = 720, LeadSamps = 3 * LeadRate, Electrodes = 9;
	static final int LeadBytes = LeadSamps * Electrodes, LeadBlocks = (LeadBytes + PerBlock * Chans - 1) / (PerBlock * Chans);
	/** Where each electrode (v5, ra, v1, la, ll, v2, v6, v4, v3) sees the heart from: the waves' three channel
	    amplitudes are taken as the heart's dipole */
	private static final double[][] Electrode = {
		{0.8, 0.2, 0.3}, {-0.6, -0.4, 0}, {-0.3, 0.1, 0.8}, {0.6, -0.4, 0}, {0, 0.7, 0},
		{0, 0.1, 0.9}, {0.9, 0.2, 0}, {0.6, 0.2, 0.55}, {0.35, 0.15, 0.75}};
	/** The ST elevation: its dipole in mV at its height, its centre and width after the R wave in s */
	private static final double[] St = {0.05, 0.15, 0.10, 0.14, 0.05};

	/** Appends to the card flash a 12-lead snapshot every seconds of the heart at bpm that it carries */
	public static void writeLeads(File flash, double bpm, int seconds) throws IOException {
		byte[] card = Files.readAllBytes(flash.toPath());
		ByteBuffer c = ByteBuffer.wrap(card).order(ByteOrder.LITTLE_ENDIAN);
		int blocks = card.length / Block - Header, samples = (blocks - 1) * PerBlock + c.getShort(card.length - Block + Used);
		int uniqueId = c.getInt(Header * Block + UniqueId), every = seconds * Rate, snaps = 0;
		for (int first = 0; first + LeadSamps / 4 <= samples; first += every)
			snaps++;
		ByteBuffer b = ByteBuffer.allocate(card.length + snaps * LeadBlocks * Block).order(ByteOrder.LITTLE_ENDIAN);
		b.put(card);
		for (int k = 0; k < snaps; k++) {
			byte[] snap = snapshot(k * every, bpm, samples);
			for (int j = 0; j < LeadBlocks; j++) {
				int pos = card.length + (k * LeadBlocks + j) * Block, at = j * PerBlock * Chans;
				int used = Math.min(PerBlock * Chans, LeadBytes - at);
				b.putInt(pos, Block).put(pos + 4, (byte) TypeLead).putInt(pos + SampleNo, k * every);
				b.position(pos + Samples);
				b.put(snap, at, used);
				b.putInt(pos + UniqueId, uniqueId).putShort(pos + Used, (short) used);
				chksum(b, pos);
			}
		}
		Files.write(flash.toPath(), b.array());
	}

	/** The electrodes' deltas of the 3 s from sample first of a recording of samples */
	private static byte[] snapshot(int first, double bpm, int samples) {
		byte[] Result = new byte[LeadBytes];
		for (int e = 0, prev = 0; e < Electrodes; e++)
			for (int i = 0; i < LeadSamps; i++) {
				double t = first / (double) Rate + i / (double) LeadRate, v = 0, st = Math.sin(Math.PI * t * Rate / samples);
				for (int k = Math.max(0, (int) ((t - 1) * bpm / 60)); rWave(k, bpm) / (double) Rate < t + 1; k++) {
					double r = t - rWave(k, bpm) / (double) Rate;
					for (double[] w : Waves)
						v += dot(Electrode[e], w[2], w[3], w[4]) * Math.exp(-(r - w[0]) * (r - w[0]) / (2 * w[1] * w[1]));
					v += dot(Electrode[e], St[0], St[1], St[2]) * st * Math.exp(-(r - St[3]) * (r - St[3]) / (2 * St[4] * St[4]));
				}
				int now = (int) Math.round(v * 160), d = i == 0 ? 0 : Math.max(-127, Math.min(127, now - prev));
				prev = i == 0 ? now : prev + d;
				Result[e * LeadSamps + i] = (byte) d;
			}
		return Result;
	}

	private static double dot(double[] e, double x, double y, double z) {
		return e[0] * x + e[1] * y + e[2] * z;
	}

	/** The 12-lead snapshots of a card: the sample each starts at, then its bytes */
	static List<Object[]> leads(String fname) throws IOException {
		byte[] b = Files.readAllBytes(new File(fname).toPath());
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		List<Object[]> Result = new ArrayList<Object[]>();
		int id = b.length > (Header + 1) * Block ? bb.getInt(Header * Block + UniqueId) : 0;
		for (int pos = Header * Block, j = 0; pos + Block <= b.length; pos += Block) {
			if (bb.get(pos + 4) != TypeLead || bb.getInt(pos + UniqueId) != id)
				continue;
			if (j == 0)
				Result.add(new Object[] {bb.getInt(pos + SampleNo), new byte[LeadBytes]});
			int used = Math.max(0, Math.min(PerBlock * Chans, bb.getShort(pos + Used)));
			System.arraycopy(b, pos + Samples, (byte[]) Result.get(Result.size() - 1)[1], j * PerBlock * Chans,
				Math.min(used, LeadBytes - j * PerBlock * Chans));
			j = (j + 1) % LeadBlocks;
		}
		return Result;
	}

	private static void chksum(ByteBuffer b, int pos) {
		int tot = 0;
		for (int i = 4; i < Chksum; i++)
			tot += b.get(pos + i) & 0xFF;
		b.putInt(pos + Chksum, 314159 - tot);
	}

	/** A recording read back from a card: the deltas as in the blocks, and the oximeter's SpO2 and pulse rate a second
	    (null if none) */
	static class Card {
		byte[] _deltas;
		int _samples;
		byte[] _oxi;
	}

	/** The header text of a card: block 0's clear text, extra (section zero lines), then the patient sections */
	static String header(String fname, String extra) throws IOException {
		byte[] b = new byte[Header * Block];
		try (RandomAccessFile in = new RandomAccessFile(fname, "r")) {
			in.readFully(b);
		}
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		StringBuilder Result = new StringBuilder(text(b, 5, Block - 10)).append(extra);
		for (int k = 1; k < Header && bb.get(k * Block + 4) == TypePat; k++)
			Result.append(new String(b, k * Block + 5, Math.min(Block - 76, bb.getShort(k * Block + Block - 71)),
				StandardCharsets.ISO_8859_1));
		return Result.toString();
	}

	private static String text(byte[] b, int at, int max) {
		int len = 0;
		while (len < max && b[at + len] != 0)
			len++;
		return new String(b, at, len, StandardCharsets.ISO_8859_1);
	}

	/** The samples of a card's recording, up to the first block of another recording; a block with a bad checksum is
	    left flat */
	static Card read(String fname) throws IOException {
		byte[] b = Files.readAllBytes(new File(fname).toPath());
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		int blocks = b.length / Block - Header, id = blocks > 0 ? bb.getInt(Header * Block + UniqueId) : 0;
		Card Result = new Card();
		Result._deltas = new byte[Math.max(0, blocks) * PerBlock * Chans];
		byte[] spo2 = new byte[Math.max(0, blocks)], pulse = new byte[spo2.length];
		boolean oxi = false;
		for (int k = 0; k < blocks; k++) {
			int pos = (Header + k) * Block, tot = 0;
			if (bb.getInt(pos) != Block || bb.get(pos + 4) != TypeData || bb.getInt(pos + UniqueId) != id)
				break;
			for (int i = 4; i < Chksum; i++)
				tot += b[pos + i] & 0xFF;
			int used = Math.max(0, Math.min(PerBlock, bb.getShort(pos + Used)));
			Result._samples = k * PerBlock + used;
			if (314159 - tot != bb.getInt(pos + Chksum))
				continue;
			System.arraycopy(b, pos + Samples, Result._deltas, k * PerBlock * Chans, used * Chans);
			spo2[k] = b[pos + SpO2];
			pulse[k] = b[pos + Pulse];
			oxi |= b[pos + SpO2] != 0;
		}
		if (oxi) {
			Result._oxi = new byte[(Result._samples + Rate - 1) / Rate * 2];
			for (int i = 0; i < Result._oxi.length / 2; i++) {
				Result._oxi[i * 2] = spo2[i * Rate / PerBlock];
				Result._oxi[i * 2 + 1] = pulse[i * Rate / PerBlock];
			}
		}
		return Result;
	}
}
