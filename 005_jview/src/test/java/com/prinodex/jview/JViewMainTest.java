/*
 * Builds a binary command file in memory, runs JView on it in a separate JVM through this class's
 * main, and checks with PDFBox the PDF that JView writes: page count, extracted text, font names
 * and rendered pixels. Commands are appended to one shared buffer, in the order JView should carry
 * them out, by cmd and the text, font and shorts helpers. run then copies the work folder, points
 * its ini at the copy, writes a new pat.001, starts the process and captures its output. It loads
 * out_01.pdf only when the expected exit code is 0, so each test calls run once.
 */
package com.prinodex.jview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.prinodex.share.DeprecatedCancelDialog;
import com.prinodex.test.NEMTestBase;

/**
 * JView started as the README says: JViewMain.main with -work, -noacro and -file, in a process of its own (it ends in
 * System.exit), on a copy of the work folder whose current patient is a new one. That process runs this class's main,
 * which drives its dialogs as a user would.
 */
public class JViewMainTest extends NEMTestBase {
  /**
   * Holds out_01.cmd, out.txt, the copied work folder and the PDF, and is also the child process's
   * working directory.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Each command is 0xFE, a code byte, then little-endian arguments. position() marks the end of
   * the file, and more than 2048 bytes overflows the buffer.
   */
  private final ByteBuffer _cmd = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
  /**
   * Output and error of the child JVM, merged, used as the message of failing assertions.
   */
  private String _out;

  @Test
  public void commandFileBecomesThePagesOfItsPdf() throws Exception {
    // Height 120 tenths is 12 pt and weight 700 is bold, so the PDF must name a bold base font.
    font(120, 700, 0, "Arial");
    // x is in tenths of a point: 360 gives 36 pt, as the line comment below shows for 360 and
    // 5400.
    text(360, 360, "Holter Report");
    font(100, 400, 0, "Times New Roman");
    cmd(11).put(new byte[] {0, 0, (byte) 255, 0});                 // colour red (B, G, R, pad)
    text(360, 600, "Patient: Doe, John");
    shorts(cmd(6), 360, 800);
    shorts(cmd(5), 5400, 800, 0);                                  // line 36..540 pt at y 680 pt
    // A rectangle filled with grey 192, its colour in the same B, G, R, pad order as the red.
    shorts(cmd(9), 360, 900, 2160, 1260).put(new byte[] {(byte) 192, (byte) 192, (byte) 192, 0});
    ByteBuffer grid = cmd(3);                                      // x, y, xe, ye, minor/major steps and spaces
    // Ten little-endian doubles of 8 bytes each follow the code.
    for (double d : new double[] {360, 1400, 5400, 2600, 28.35, 28.35, 141.75, 141.75, 28.35, 141.75}) grid.putDouble(d);
    // Command 1 takes no arguments and ends the page: the text after it must be alone on page 2.
    cmd(1);
    text(360, 360, "Page 2");
    PDDocument pdf = run(0);
    // The child finds no hardware key and reports it, yet still exits 0.
    Assert.assertTrue(_out, _out.contains("A hardware key was NOT found."));
    Assert.assertEquals(2, pdf.getNumberOfPages());
    // The line separator set in text() joins the two lines with a single newline.
    Assert.assertTrue(text(pdf, 1).contains("Holter Report\nPatient: Doe, John"));
    Assert.assertTrue(text(pdf, 2), text(pdf, 2).contains("Page 2") && !text(pdf, 2).contains("Holter"));
    Assert.assertTrue(fonts(pdf).toString(), fonts(pdf).contains("Helvetica-Bold") && fonts(pdf).contains("Times-Roman"));

    BufferedImage page = new PDFRenderer(pdf).renderImage(0, 2);    // 2 pixels a point, y down from the top
    // The rendered page is kept in the test output for inspection when a pixel check fails.
    ImageIO.write(page, "png", getTestOutputFile("report-page1.png"));
    Assert.assertEquals("grey box", new Color(192, 192, 192), new Color(page.getRGB(2 * 126, 2 * (762 - 652))));
    Assert.assertTrue("red text", count(page, 72, 110, 2 * 56, 2 * 70, Color.RED) > 50);
    // The 36..540 pt line is sought at 82 pt, ±1 pixel, over columns 50..500 pt: 900 columns, of
    // which more than 800 must be red.
    Assert.assertTrue("red line", count(page, 100, 1000, 2 * 82 - 2, 2 * 82 + 2, Color.RED) > 800);
    int dots = count(page, 72, 1080, 2 * 142, 2 * 262, Color.BLACK);
    Assert.assertTrue("grid dots " + dots, dots > 5000);
    // Nothing may be inked below 270 pt across the first 576 pt, so the grid stays inside its box.
    Assert.assertEquals("nothing below", 0, count(page, 0, 1152, 2 * 270, 2 * 740, Color.BLACK));
    pdf.close();
  }

  @Test
  public void fileTooShortForACommandShowsBadData() throws Exception {
    cmd(1);
    cmd(1);
    // Two bare page ends give no data: the child's closer prints the fatal dialog with the file's
    // path, and the process exits 1.
    run(1);
    Assert.assertTrue(_out, _out.contains("Dialog Fatal: Report file has no data in it: " + new File(tmp.getRoot(), "out_01.cmd")));
  }

  /** iText names the built-in italics of Helvetica and Courier Oblique. */
  @Test
  public void italicArialAndCourierAreObliques() throws Exception {
    // Italic byte 1: plain weight must map to the oblique face, and weight 700 to the bold oblique
    // one.
    font(100, 400, 1, "Arial");
    text(360, 360, "Arial italic");
    font(100, 700, 1, "Courier New");
    text(360, 600, "Courier bold italic");
    PDDocument pdf = run(0);
    Assert.assertTrue(fonts(pdf).toString(), fonts(pdf).contains("Helvetica-Oblique") && fonts(pdf).contains("Courier-BoldOblique"));
    pdf.close();
  }

  @Test
  public void imageWithoutPropertiesIsDrawnOnce() throws Exception {
    // The GIF is put in the temporary root, the folder of both the command file and the child
    // process, where the relative name is looked up.
    ImageIO.write(new BufferedImage(72, 36, BufferedImage.TYPE_INT_RGB), "gif", new File(tmp.getRoot(), "logo.gif"));
    text(360, 360, "<image:logo.gif>");
    PDDocument pdf = run(0);
    InputStream in = pdf.getPage(0).getContents();
    String content = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    in.close();
    // Counts the image-drawing operator Do as a whole word. Latin-1 maps each content byte to one
    // char, and split with −1 keeps trailing pieces, so "q … Do Q" gives 2 pieces, that is, 1
    // draw.
    Assert.assertEquals(content, 1, content.split("\\bDo\\b", -1).length - 1);
    pdf.close();
  }

  /** Two images in one line are two objects, with the text between them. */
  @Test
  public void twoImagesInOneLine() throws Exception {
    ImageIO.write(new BufferedImage(72, 36, BufferedImage.TYPE_INT_RGB), "gif", new File(tmp.getRoot(), "logo.gif"));
    // The second image carries a scale property, and the text between the two images must still be
    // extracted.
    text(360, 360, "<image:logo.gif> and <image:logo.gif?scale=0.5>");
    PDDocument pdf = run(0);
    Assert.assertTrue(text(pdf, 1), text(pdf, 1).contains("and"));
    pdf.close();
  }

  private ByteBuffer cmd(int code) {
    // Returns the buffer so the arguments can be put straight after the marker and code.
    return _cmd.put((byte) 0xFE).put((byte) code);
  }

  private ByteBuffer shorts(ByteBuffer b, int... values) {
    // Each value is narrowed to 16 bits, so it must lie within a signed short; 5400 does.
    for (int v : values) b.putShort((short) v);
    return b;
  }

  private void text(int x, int y, String s) {
    // NUL-terminated Latin-1, with the length written before the bytes counting the NUL.
    byte[] t = (s + "\0").getBytes(StandardCharsets.ISO_8859_1);
    shorts(cmd(10), x, y, -1, -1, t.length).put(t);
  }

  /** A Windows LOGFONT: height (1/10 pt), width, escapement, orientation, weight, italic, 7 more bytes, the name. */
  private void font(int height, int weight, int italic, String name) {
    shorts(cmd(2), height, 0, 0, 0, weight).put((byte) italic).put(new byte[7]).put((name + "\0").getBytes(StandardCharsets.ISO_8859_1));
  }

  /** Writes the commands to out_01.cmd, runs JView on it and expects the exit code; returns the PDF it wrote. */
  private PDDocument run(int exitCode) throws Exception {
    File cmd = new File(tmp.getRoot(), "out_01.cmd");
    // Writes only up to position(): the rest of the array is unused zeros.
    Files.write(cmd.toPath(), java.util.Arrays.copyOf(_cmd.array(), _cmd.position()));
    // TemporaryFolder refuses a second folder of the same name, one more reason run is called once
    // per test.
    File work = tmp.newFolder("work");
    Path from = new File(System.getProperty("work")).toPath();
    try (Stream<Path> all = Files.walk(from)) {
      // Files.walk gives each folder before its contents, so directories exist before files are
      // copied into them. Jar files are left out.
      for (Path p : (Iterable<Path>) all::iterator) {
        Path to = work.toPath().resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(to);
        else if (!p.toString().endsWith(".jar")) Files.copy(p, to);
      }
    }
    Path ini = new File(work, "h4w.ini").toPath();
    // The ini names the source work folder. A Latin-1 round trip keeps every byte while its paths
    // are redirected to the copy.
    Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.ISO_8859_1)
        .replace(from.toString(), work.getPath()).getBytes(StandardCharsets.ISO_8859_1));
    // Replaces the current patient with a new one, whose name must appear on page 1.
    Files.write(new File(work, "pat/1/pat.001").toPath(), "PatientName = Doe, John\r\n".getBytes(StandardCharsets.ISO_8859_1));

    File out = new File(tmp.getRoot(), "out.txt");
    // Same java and classpath, but the main class is this test, so the dialog closer runs before
    // JViewMain.main.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        JViewMainTest.class.getName(), "-work", work.getPath(), "-noacro", "-file", cmd.getPath())
        .directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
    // After 60 s the child is killed; the second waitFor then returns the exit code of the killed
    // process, and the assertion fails with the output.
    if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
    _out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
    Assert.assertEquals(_out, exitCode, p.waitFor());
    return exitCode == 0 ? Loader.loadPDF(new File(tmp.getRoot(), "out_01.pdf")) : null;
  }

  private static String text(PDDocument pdf, int page) throws IOException {
    PDFTextStripper stripper = new PDFTextStripper();
    // Start and end page are the same 1-based page, so only that page's text is returned.
    stripper.setStartPage(page);
    stripper.setEndPage(page);
    stripper.setLineSeparator("\n");
    return stripper.getText(pdf);
  }

  /** The fonts of the first page. */
  private static List<String> fonts(PDDocument pdf) throws IOException {
    List<String> fonts = new ArrayList<String>();
    for (COSName f : pdf.getPage(0).getResources().getFontNames())
      fonts.add(pdf.getPage(0).getResources().getFont(f).getName());
    return fonts;
  }

  /** Pixels in the box inked with the colour, however faintly (lines of 0.05 pt only tint theirs). */
  private static int count(BufferedImage image, int x0, int x1, int y0, int y1, Color c) {
    // Ink is measured as 255 minus each channel. A pixel counts when its ink is long enough (qq >
    // 100) and points within a cosine of √0.9 of the colour's. For red, ink is (0, 255, 255): pink
    // (255, 200, 200) gives dot² 786,802,500 > 0.9 × 6050 × 130050 and counts, while grey (200,
    // 200, 200) does not.
    int[] ink = {255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue()};
    int n = 0;
    for (int x = x0; x < x1; x++)
      for (int y = y0; y < y1; y++) {
        Color p = new Color(image.getRGB(x, y));
        int[] q = {255 - p.getRed(), 255 - p.getGreen(), 255 - p.getBlue()};
        double dot = 0, qq = 0, ii = 0;
        for (int i = 0; i < 3; i++) { dot += q[i] * ink[i]; qq += q[i] * q[i]; ii += ink[i] * ink[i]; }
        // Comparing squares avoids square roots. For black every grey is aligned, so only qq
        // decides.
        if (qq > 100 && dot * dot > .9 * qq * ii) n++;
      }
    return n;
  }

  /**
   * JView's process: each dialog seen showing twice (its modal loop runs) is written out as "Dialog title: text" and its
   * first button pressed, all but JView's own progress dialog, which its job closes.
   */
  public static void main(String[] argv) throws Exception {
    Thread closer = new Thread() {
      public void run() {
        // seen is last poll's list, so a dialog is answered only once it has shown in two polls
        // 100 ms apart. done keeps it from being answered again.
        List<Window> seen = new ArrayList<Window>(), done = new ArrayList<Window>();
        while (true) {
          List<Window> showing = new ArrayList<Window>();
          for (Window w : Window.getWindows())
            if (w instanceof Dialog && !(w instanceof DeprecatedCancelDialog) && w.isShowing()) showing.add(w);
          for (Window w : showing)
            if (seen.contains(w) && !done.contains(w)) {
              done.add(w);
              System.out.println("Dialog " + ((Dialog) w).getTitle() + ": " + text(w));
              final AbstractButton b = button(w);
              // The press is posted to the event thread, since this poller runs outside it.
              SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
            }
          seen = showing;
          try { Thread.sleep(100); } catch (InterruptedException e) { return; }
        }
      }
    };
    // A daemon thread cannot keep the JVM alive after JViewMain.main returns.
    closer.setDaemon(true);
    closer.start();
    JViewMain.main(argv);
  }

  private static String text(Container c) {
    StringBuilder sb = new StringBuilder();
    for (Component k : c.getComponents()) {
      // Labels with no text are skipped. Every component that is a Container is searched
      // recursively as well, so nested panels add their text.
      if (k instanceof JLabel && ((JLabel) k).getText() != null) sb.append(((JLabel) k).getText()).append(' ');
      if (k instanceof JTextComponent) sb.append(((JTextComponent) k).getText()).append(' ');
      if (k instanceof Container) sb.append(text((Container) k));
    }
    return sb.toString();
  }

  private static AbstractButton button(Container c) {
    for (Component k : c.getComponents()) {
      // Depth-first in component order: the first button found is pressed.
      AbstractButton b = k instanceof AbstractButton ? (AbstractButton) k : k instanceof Container ? button((Container) k) : null;
      if (b != null) return b;
    }
    return null;
  }
}
