/*
 * Shows a status strip holding a message label, a permanent label, a combo box listing patient
 * directories, and previous/next buttons. Every message method goes through tp, which turns errors
 * red with a beep and either paints at once or just sets the text. dirRefresh rebuilds one row per
 * configured directory, each formatted by dir2list from that directory's "pat.001"; dirCur then
 * selects the current directory. Action events act only while _ready is true. _ready is cleared
 * whenever the code itself changes the selection, so those changes do not switch directories. The
 * popup listeners reopen the directory popup if it closes without a selection or a cancel.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Key;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrVect;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

//------------------------------------------------------------------------------------------------------------------
// Status line: message text, permanent text, patient directory chooser and prev/next buttons
//------------------------------------------------------------------------------------------------------------------
public class StatusBar extends JPanel implements ActionListener, PopupMenuListener, ItemListener {
    static Logger logger = Logger.getLogger(StatusBar.class.getName());
    /**
     * Assigned by the constructor, so it refers to the most recently built bar.
     */
    static StatusBar t;

    /**
     * Row width is split between the directory column (_dir2w1) and the name column (_dir2w2) by
     * dirRefresh.
     */
    private final int DirW = 40;  // approx. chars

    private final StrVect _list = new StrVect();
    /**
     * Starting with 25 (and 30) 'M' characters lets the constructor freeze a wide preferred size
     * before the real text replaces them.
     */
    private final JLabel _text = new JLabel(S.strSet('M', 25), SwingConstants.LEFT);
    private final JLabel _perm = new JLabel(S.strSet('M', 30), SwingConstants.LEFT);
    private final JComboBox _dir;
    private final JButton _prev;
    private final JButton _next;
    /**
     * Example: a widest directory name of 10 gives _dir2w1 = min(12, 20) = 12 and _dir2w2 = 40 -
     * 12 - 2 = 26.
     */
    private int _dir2w1;
    private int _dir2w2;
    /**
     * False until dirRefresh finishes and during any selection change made by code;
     * actionPerformed ignores events while it is false.
     */
    private boolean _ready;
    /**
     * The current directory when it is not among the configured ones; it is chosen when the
     * selected row index is at or past dirs.length.
     */
    private String _fakeDir;
    /**
     * The last accepted row; it is restored when the patient dialog refuses to apply, and it
     * filters out events that do not change the row.
     */
    private int _dirPrevIndex = -1;
    /**
     * True while the popup is open and no selection or cancel has occurred; in that state a close
     * triggers a reopen.
     */
    private boolean _pageScreenDirectoryPopupShouldBeVisible = false;

    void text(String s) {
        tp(_text, s, false, false);
    }

    void textNow(String s) {
        tp(_text, s, true, false);
    }

    void error(String s) {
        tp(_text, s, false, true);
    }

    void errorNow(String s) {
        tp(_text, s, true, true);
    }

    void blank() {
        tp(_text, " ", false, false);
    }

    void working() {
        textNow(S.workingStr());
    }


    //------------------------------------------------------------------------------------------------------------------
    void perm(String s) {
        tp(_perm, s, false, false);
    }

    void permNow(String s) {
        tp(_perm, s, true, false);
    }

    void permErr(String s) {
        tp(_perm, s, false, true);
    }

    void permErrNow(String s) {
        tp(_perm, s, true, true);
    }

    void permBlank() {
        tp(_perm, " ", false, false);
    }

    void blankBoth() {
        blank();
        permBlank();
    }


    JComboBox dir() {
        return _dir;
    }

    public StatusBar() {
        super(new FlowLayout(FlowLayout.LEFT, 1, 0));
        t = this;
        JButton sep1 = new JButton(" ") {
            @Override
            public Insets getInsets() {
                return Res.Inset0;
            }
        };

        // Height is read while the label still holds its 30 Ms; the combo and both buttons are
        // later given this height so the row lines up.
        int permH = _perm.getPreferredSize().height;
        // Freezing the preferred sizes before the text changes keeps the labels from resizing with
        // each message.
        _perm.setPreferredSize(_perm.getPreferredSize());
        _text.setPreferredSize(_text.getPreferredSize());
        _text.setText("Sample Cardio Inc");
        _perm.setText("");

        _pageScreenDirectoryPopupShouldBeVisible = false;
        // One placeholder row of DirW Xs sizes the combo for a full-width row before dirRefresh
        // fills the real list.
        _list.add(S.strSet('X', DirW));
        _dir = new JComboBox(_list);
        _dir.addActionListener(this);
        _dir.setFont(E.FontFixed);
        // Visible rows follow screen height: 35 up to 768, 55 from 1200, 45 in between.
        _dir.setMaximumRowCount(S.h() <= 768 ? 35 : S.h() >= 1200 ? 55 : 45);

        _dir.addPopupMenuListener(this);
        _dir.addItemListener(this);

        Dimension d1 = _dir.getPreferredSize();
        d1.height = permH;
        _dir.setPreferredSize(d1);

        _prev = new JButton("<<") {
            @Override
            public Insets getInsets() {
                return new Insets(0, 6, 0, 6);
            }
        };
        _next = new JButton(">>") {
            @Override
            public Insets getInsets() {
                return _prev.getInsets();
            }
        };
        d1 = _prev.getPreferredSize();
        d1.height = permH;
        _prev.setPreferredSize(d1);
        d1 = _next.getPreferredSize();
        d1.height = permH;
        _next.setPreferredSize(d1);

        _prev.setToolTipText(Symbol.Patient_Prev.getHelpText());
        _next.setToolTipText(Symbol.Patient_Next.getHelpText());
        _prev.addActionListener(this);
        _next.addActionListener(this);
        setBorder(BorderFactory.createLoweredBevelBorder());

        add(_text);
        add(sep1);
        add(_perm);
        add(_dir);
        add(_prev);
        add(_next);
    }

    // a selection lets the popup close
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED)
            _pageScreenDirectoryPopupShouldBeVisible = false;
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        _pageScreenDirectoryPopupShouldBeVisible = false;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        _pageScreenDirectoryPopupShouldBeVisible = true;
    }

    // reopen the popup if it closed without a selection or cancel
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Deferred with invokeLater so showPopup runs after the current hide has finished.
        if (_pageScreenDirectoryPopupShouldBeVisible) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    _dir.showPopup();
                }
            });
        }
    }

    /**
     * The message is painted immediately, then the calling thread sleeps for ms before the text is
     * blanked.
     */
    void saved(int ms) {
        textNow(Symbol.Text_Saved.getText());
        S.sleep(ms);
        blank();
    }

    //------------------------------------------------------------------------------------------------------------------
    private void tp(JLabel p, String s, boolean now, boolean red) {
        // Errors beep and turn red; other text is set back to black. The now flag paints through
        // S.paintNow instead of a plain setText.
        if (red)
            S.beep();
        p.setForeground(red ? Color.red : Color.black);
        if (now)
            S.paintNow(p, s);
        else p.setText(s);
    }

    //==================================================================================================================
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!_ready)
            return;
        Object o = e.getSource();
        // Cleared while handling, so selection changes made here (such as the revert below) do not
        // re-enter as directory changes.
        _ready = false;

        // A row index at or past dirs.length is the appended current directory, which maps to
        // _fakeDir.
        if (o == _dir && _dir.getSelectedIndex() != _dirPrevIndex) {
            int row = _dir.getSelectedIndex();
            String dirs[] = Ini.iniSingleton.dirs();
            boolean good = true;
            // An open patient dialog must apply its edits first; if that fails, the selection
            // reverts to the previous row.
            if (PatientDialog.isUp())
                good = PatientDialog.patDlgSingleton.apply();

            if (good) {
                _dirPrevIndex = row;
                if (PatientDialog.patDlgSingleton != null)
                    PatientDialog.patDlgSingleton.close();
                Patient.patientSingleton.changeDir(row < dirs.length ? dirs[row] : _fakeDir);
            } else
                _dir.setSelectedIndex(_dirPrevIndex);

        } else if (o == _prev || o == _next)
            prevNext(o == _prev);

        _ready = true;
    }

    //------------------------------------------------------------------------------------------------------------------
    private void prevNext(boolean prev) {
        // From row 0, prev gives -1 and beeps; otherwise _ready is set true before selecting, so
        // the resulting event switches directory through actionPerformed.
        int pos = _dir.getSelectedIndex() + (prev ? -1 : 1);
        if (pos >= 0 && pos < _list.size()) {
            _ready = true;
            _dir.setSelectedIndex(pos);
        } else
            S.beep();
    }

    //------------------------------------------------------------------------------------------------------------------
    void dirRefresh() {
        String dirs[] = Ini.iniSingleton.dirs();
        // With _ready false during the rebuild, list changes trigger no directory switch; it
        // becomes true again before dirCur, which otherwise would return at once.
        _ready = false;

        _dir2w1 = Math.min(Ini.iniSingleton.maxDirnameWidth() + 2, 20);
        _dir2w2 = DirW - _dir2w1 - 2;

        _list.clear();
        for (int i = 0; i < dirs.length; i++) {
            String dir = dirs[i];

            logger.finer("Reading " + dir);

            _list.add(dir2list(dir));
        }

        _ready = true;
        dirCur();
    }

    //------------------------------------------------------------------------------------------------------------------
    // selects the current directory, replacing its listing or appending it if not among the configured ones
    void dirCur() {
        if (!_ready)
            return;
        String dirs[] = Ini.iniSingleton.dirs();
        String curDir = Ini.iniSingleton.curDir();
        String curAbs = new File(curDir).getAbsolutePath();
        String curDesc = dir2list(curDir);
        _ready = false;

        // Paths are compared as absolute paths ignoring case; if no match is found, i ends at
        // dirs.length.
        int i = 0;              // ..in dirs: replace that listing
        for (; i < dirs.length; i++) {
            String s = new File(dirs[i]).getAbsolutePath();
            if (s.equalsIgnoreCase(curAbs)) {
                _list.set(i, curDesc);
                break;
            }
        }
        if (i >= dirs.length) {                 // ..NOT in: append
            // After a refresh the list holds dirs.length rows. The first unmatched current
            // directory is appended; later ones overwrite that extra row (with 3 dirs: add at
            // index 3, then set index 3).
            if (_list.size() < dirs.length + 1)
                _list.add(curDesc);
            else
                _list.set(i, curDesc);
        }
        // Selecting here happens while _ready is false, so no directory change fires.
        _dir.setSelectedIndex(i);
        _dirPrevIndex = i;
        _fakeDir = curDir;
        _ready = true;
    }

    //------------------------------------------------------------------------------------------------------------------
    private String dir2list(String dir) {
        // The row's name and status come from "pat.001" in that directory; a bad key leaves the
        // row marked new.
        Key key = new Key(dir, "pat.001", Key.KST.KnoZip);
        String name = null;
        boolean isNew = true;
        if (key.good()) {
            Sect sect = key.getSectionZero();
            name = Patient.patName(sect);
            // A Status below 1 counts as new.
            isNew = sect.intValue("Status", Sect.EFieldReturnBehavior.Fake) < 1;
        }
        if (name == null)
            name = E.I_NewPat;
        // A '*' prefix marks a new or unreadable patient directory.
        char status = isNew ? '*' : ' ';
        // With widths 12 and 26 the pattern is "%c%-12s %-26s", giving 1 + 12 + 1 + 26 = 40
        // characters, which equals DirW.
        String Result = Format.sprintf("%c%-" + _dir2w1 + "s %-" + _dir2w2 + "s", new Parameters().add(status).add(dir).add(name));
        return Result;
    }

    //------------------------------------------------------------------------------------------------------------------
    void dirEnable(boolean bEnable) {
        _dir.setEnabled(bEnable);
        if (_prev != null) {
            _prev.setEnabled(bEnable);
            _next.setEnabled(bEnable);
        }
    }
}
