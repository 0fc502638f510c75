/*
 * Drives RunIt end to end through its Swing windows. start writes a temporary work folder with
 * runit.ini, h4w.ini and a patient file, copies the symbols sheet, and builds the application once
 * on the event thread; stop disposes it after the last test. The tests find components by walking
 * the container tree, poll for windows to show, and click buttons on the event thread. They check
 * that each enabled entry's button runs its program with its $field$ filled in, that Setup moves,
 * deletes and saves entries up to its 16 rows, that Setup's buttons report a missing selection,
 * and that exit writes the window bounds.
 */
package com.prinodex.runit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinodex.share.ErrorDialog;
import com.prinodex.share.Key;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.test.DialogWatch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * RunIt started on a work folder the test writes: a runit.ini with three enabled entries (one per
 * $field$ form) and a disabled one, an h4w.ini and the current patient's pat.001.
 * RunIt's classes hold one start per JVM, so the tests share it.
 */
public class RunItTest {
    /**
     * Fails a test when a NonfatalErrorDialog appears or a modal dialog stays open too long, so an
     * exception on the event thread cannot go unnoticed.
     */
    @Rule public DialogWatch dialogs = new DialogWatch();
    /**
     * Static because the folder is made once for all tests; _out collects the files that the touch
     * commands create.
     */
    static File _work, _out;

    @BeforeClass
    public static void start() throws Exception {
        _work = Files.createTempDirectory("runit").toFile();
        _out = new File(_work, "out");
        new File(_work, "lang").mkdir();
        new File(_work, "pat").mkdir();
        _out.mkdir();
        // The symbols sheet is copied from the folder named by the "work" system property, so the
        // run must set that property; REPLACE_EXISTING keeps the copy from failing when the file
        // is already there.
        Files.copy(new File(System.getProperty("work"), "lang/symbols_en.xls").toPath(),
            new File(_work, "lang/symbols_en.xls").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Name is given at the top level and in [Current], and PatDir points to the pat folder
        // written next. So $Name$, $Current.Name$ and $pat.IdNo$ resolve to Zero, Current and
        // 415886671, the values the first test expects.
        write("h4w.ini", "Name = Zero", "[Current]", "PatDir = " + _work + "/pat", "Name = Current");
        write("pat/pat.001", "PatientName = Patient, One", "IdNo = 415886671");
        // Four Run numbers are listed, but Run-3 has Enable = 0, so only three buttons are
        // expected in the main window. Setup still shows all four entries.
        write("runit.ini", "[Settings]", "Run = 0", "Run = 1", "Run = 2", "Run = 3",
            "[Run-0]", "Exe = /bin/touch", "Args = " + _out + "/$Name$", "Enable = 1", "Wait = 1",
            "[Run-1]", "Exe = /bin/touch", "Args = " + _out + "/$Current.Name$", "Enable = 1", "Wait = 1",
            "[Run-2]", "Exe = /bin/touch", "Args = " + _out + "/$pat.IdNo$", "Enable = 1", "Wait = 1",
            "[Run-3]", "Exe = /bin/true", "Args = off", "Enable = 0");
        // invokeAndWait returns only after construction is done, so every test sees the finished
        // frame; -work points RunIt at the temporary folder and -lang at the English sheet.
        SwingUtilities.invokeAndWait(() -> new A(new String[] { "-work", _work.getPath(), "-lang", "en" }));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The frame is disposed on the event thread, once after all tests.
        SwingUtilities.invokeAndWait(() -> A.t.dispose());
    }

    static void write(String name, String... lines) throws Exception {
        Files.write(new File(_work, name).toPath(), Arrays.asList(lines));
    }

    /**
     * Depth-first walk that collects every component of the given type, including those in nested
     * containers, in getComponents order. The first test takes this order to be the order of the
     * entries.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                result.add(type.cast(child));
            if (child instanceof Container)
                result.addAll(find((Container) child, type));
        }
        return result;
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), for a showing window of the type. This is
     * needed because the window opens from an invokeLater call after the caller has already gone
     * on.
     */
    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shows");
    }

    static Setup openSetup() throws InterruptedException {
        // invokeLater lets the test go on while the command opens Setup; with invokeAndWait, a
        // modal dialog would hold the call until it closed.
        SwingUtilities.invokeLater(() -> Cmd.t.cmd("menu.file.setup"));
        return showing(Setup.class);
    }

    static void press(JButton b) throws Exception {
        // invokeAndWait returns after doClick has run the action, so the test sees its effects
        // right away.
        SwingUtilities.invokeAndWait(() -> b.doClick());
    }

    @Test
    public void buttonsRunTheirProgramWithTheFieldFilledIn() throws Exception {
        // One button for each enabled entry: Run-0 to Run-2 give three, and the disabled Run-3
        // gives none.
        List<JButton> buttons = find(P.t, JButton.class);
        assertEquals(3, buttons.size());
        String[] filled = { "Zero", "Current", "415886671" };
        for (int i = 0; i < buttons.size(); i++) {
            // The tooltip shows the program and the filled-in arguments. For example, button 1
            // turns $Current.Name$ into Current, giving "/bin/touch <out>/Current", and pressing
            // it must create out/Current.
            assertEquals("/bin/touch " + _out + "/" + filled[i], buttons.get(i).getToolTipText());
            press(buttons.get(i));
            assertTrue(filled[i], new File(_out, filled[i]).isFile());
        }
    }

    @Test
    public void setupMovesDeletesAndSavesTheEntries() throws Exception {
        Setup setup = openSetup();
        JTable table = (JTable) setup._res.scroll("table", true).getViewport().getView();
        // The table always has 16 rows. The four entries fill rows 0 to 3, row 3 being the
        // disabled one, and row 4 is empty.
        assertEquals(16, table.getRowCount());
        assertEquals("/bin/touch", table.getValueAt(0, Setup.Exe));
        assertEquals(_out + "/$Current.Name$", table.getValueAt(1, Setup.Args));
        assertEquals(Boolean.FALSE, table.getValueAt(3, Setup.Enable));
        assertEquals("", table.getValueAt(4, Setup.Exe));

        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        // Moving row 0 down swaps the first two entries, so $Name$ is now in row 1 and
        // $Current.Name$ in row 0.
        press(setup._res.findButtonControl("down"));
        assertEquals(_out + "/$Name$", table.getValueAt(1, Setup.Args));
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(2, 2));
        // Deleting row 2 (the $pat.IdNo$ entry) shifts /bin/true up into row 2 while the row count
        // stays 16. Blanking its Exe then drops that entry on save, as the null Run-2 and Run-3
        // sections below show.
        press(setup._res.findButtonControl("del"));
        assertEquals(16, table.getRowCount());
        assertEquals("/bin/true", table.getValueAt(2, Setup.Exe));
        SwingUtilities.invokeAndWait(() -> table.setValueAt("", 2, Setup.Exe));

        // OK saves, then restarts RunIt and exits: the test stops before the restart
        SwingUtilities.invokeAndWait(() -> ((Setup.T1) table.getModel()).save());
        // Closes the dialog after the direct save, so runit.ini already holds the new entries.
        press(setup._res.getCancelButton());

        // The saved entries are renumbered from 0 in table order: Run-0 holds the former Run-1
        // arguments, Run-1 the former Run-0 arguments with its Wait kept, and the other sections
        // are gone.
        Key ini = new Key(new File(_work, "runit.ini"));
        assertEquals(Arrays.asList("0", "1"), ini.getSection("Settings").ff("Run"));
        assertEquals(_out + "/$Current.Name$", ini.f("Run-0/Args"));
        assertEquals(_out + "/$Name$", ini.f("Run-1/Args"));
        assertEquals("1", ini.f("Run-1/Wait"));
        assertNull(ini.getSection("Run-2", Key.SST.AllowNullResult));
        assertNull(ini.getSection("Run-3", Key.SST.AllowNullResult));

        // 16 entries, as many as Setup has rows: Setup shows the 16th, and OK keeps it
        for (int pass = 0; pass < 2; pass++) {
            Setup full = openSetup();
            JTable rows = (JTable) full._res.scroll("table", true).getViewport().getView();
            if (pass == 0)
                SwingUtilities.invokeAndWait(() -> { for (int r = 2; r < 16; r++) rows.setValueAt("/bin/true", r, Setup.Exe); });
            assertEquals("/bin/true", rows.getValueAt(15, Setup.Exe));
            SwingUtilities.invokeAndWait(() -> ((Setup.T1) rows.getModel()).save());
            press(full._res.getCancelButton());
        }
        assertEquals(16, new Key(new File(_work, "runit.ini")).getSection("Settings").ff("Run").size());
    }

    @Test
    public void setupButtonsWithNoRowSelectedShowAnError() throws Exception {
        Setup setup = openSetup();
        // Each of these buttons needs a selected row. With none selected, each opens an
        // ErrorDialog that must show the Err.NoRowsSelected text. The click uses invokeLater
        // because the dialog blocks it until closed, and the dialog's first button closes it.
        for (String name : new String[] { "browse", "del", "up", "down" }) {
            JButton b = setup._res.findButtonControl(name);
            SwingUtilities.invokeLater(() -> b.doClick());
            ErrorDialog err = showing(ErrorDialog.class);
            assertEquals(Symbol.ensureSymbol("Err.NoRowsSelected").getText(),
                find(err.getContentPane(), JTextArea.class).get(0).getText());
            press(find(err.getContentPane(), JButton.class).get(0));
        }
        press(setup._res.getCancelButton());
    }

    @Test
    public void exitWritesTheWindowPosition() throws Exception {
        // The bounds the frame must end with; they are written as x, y, width and height separated
        // by spaces, "10 20 330 340".
        Rectangle r = new Rectangle(10, 20, 330, 340);
        // without a window manager, Xvfb may still move the frame back to where it was shown
        for (int stable = 0, i = 0; stable < 3 && i < 100; i++, Thread.sleep(50)) {
            if (r.equals(A.t.getBounds()))
                stable++;
            else {
                stable = 0;
                SwingUtilities.invokeAndWait(() -> A.t.setBounds(r));
            }
        }
        RunitIni.t.write(); // A.exit writes the ini, then exits
        // Coord holds the four numbers of the bounds set above.
        assertEquals("10 20 330 340", new Key(new File(_work, "runit.ini")).f("Settings/Coord"));
    }
}
