/* Stand-in for the Holter recorder (a device): writes a flash card folder with flash.dat in the SD360 layout that
   R3 and CL read (512-byte blocks; block 0 the clear-text cleric header, blocks 1-3 the patient sections, not
   encrypted, then the data blocks, each with the recording's unique id @466 and the checksum @508), carrying a
   synthetic heart: three channels at 180 samples/s, 1 count = 12.5 uV, one beat every 60/bpm s from 0.5 s on.
   Where the samples sit in a data block is this stand-in's own choice (the engine stand-in reads them back):
     @0 int 512, @4 byte type 50, @5 byte compression 0, @6 int number of the block's first sample,
     @10 456 bytes = 152 samples x 3 channels, channel-interleaved signed-byte deltas (each from the sample before),
     @466 int unique id, @480 short samples used (152, fewer in the last block),
     @482 byte SpO2 % and @483 byte pulse rate (0 = no oximeter), @508 int checksum.
   -plain writes block 0 with type 0, a card that R3 does not take for an SD360 one (Nms.procfl then unpacks it).
   Usage: java -cp prinodex.jar com.prinodex.standin.Recorder FOLDER BPM MINUTES [-spo2] [-plain]
          [-start "MM/dd/yy HH:mm:ss"] [-id PATIENT_ID] */
package com.prinodex.standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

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
	private static final int Before = 54, After = 81;	// the beat's samples around the R wave

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: Recorder FOLDER BPM MINUTES [-spo2] [-plain] [-start \"MM/dd/yy HH:mm:ss\"] [-id ID]");
			System.exit(2);
		}
		boolean spo2 = false, plain = false;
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
		File folder = new File(args[0]);
		folder.mkdirs();
		write(new File(folder, "flash.dat"), Double.parseDouble(args[1]), Double.parseDouble(args[2]), spo2, plain,
			start, id);
	}

	/** Writes a recording of minutes at bpm that started at start ("MM/dd/yy HH:mm:ss") */
	public static void write(File flash, double bpm, double minutes, boolean spo2, boolean plain, String start,
			String id) throws IOException {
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
		double[][] beat = beat();
		int[] prev = new int[Chans];
		for (int k = 0; k < blocks; k++) {
			int pos = (Header + k) * Block, first = k * PerBlock, used = Math.min(PerBlock, samples - first);
			b.putInt(pos, Block).put(pos + 4, (byte) TypeData).putInt(pos + SampleNo, first);
			for (int i = 0; i < used; i++)
				for (int c = 0; c < Chans; c++) {
					int d = Math.max(-127, Math.min(127, sample(beat, c, first + i, bpm) - prev[c]));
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

	/** The samples of one beat on each channel, in counts, from Before samples before the R wave */
	private static double[][] beat() {
		double[][] r = new double[Chans][Before + After + 1];
		for (int c = 0; c < Chans; c++)
			for (int i = 0; i < r[c].length; i++)
				for (double[] w : Waves) {
					double t = (i - Before) / (double) Rate - w[0];
					r[c][i] += w[2 + c] * 80 * Math.exp(-t * t / (2 * w[1] * w[1]));
				}
		return r;
	}

	/** R wave of beat k */
	private static int rWave(int k, double bpm) {
		return Rate / 2 + (int) Math.round(k * 60.0 * Rate / bpm);
	}

	private static int sample(double[][] beat, int c, int n, double bpm) {
		double v = 0;
		for (int k = Math.max(0, (int) ((n - Rate / 2 - After) * bpm / 60 / Rate)); rWave(k, bpm) <= n + Before; k++)
			if (rWave(k, bpm) >= n - After)
				v += beat[c][n - rWave(k, bpm) + Before];
		return (int) Math.round(v);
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
