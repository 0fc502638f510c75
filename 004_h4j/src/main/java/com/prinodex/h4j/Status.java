/*
 * Status bar panel holding a transient message label, a permanent message label, a directory combo
 * and previous/next buttons. The message methods all pass through tp(), which picks colour, beep
 * and immediate painting. The combo lists one formatted entry per ini directory, plus one extra
 * entry when the current directory is not among them. The _ready flag is cleared while the list or
 * selection is changed in code, so that actionPerformed ignores the events this causes. The static
 * t points at the most recently constructed instance.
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
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Status extends JPanel implements ActionListener {
  static Status t;
  private final int DirW = 40;
  private final StrVect _list = new StrVect();
  /**
   * The labels start with runs of 'M' so their preferred width is fixed from that text before the
   * real messages replace it.
   */
  final JLabel _text = new JLabel(S.strSet('M', 25), JLabel.LEFT);
  final JLabel _perm = new JLabel(S.strSet('M', 30), JLabel.LEFT);

  private final JComboBox _dir;
  private final JButton _prev;
  private final JButton _next;
  private int _dir2w1;
  private int _dir2w2;
  private boolean _ready;
  private String _fakeDir;
  private int _dirPrevIndex = -1;

  void text(String msg) {
    tp(_text, msg, false, false);
  }

  void textNow(String msg) {
    tp(_text, msg, true, false);
  }

  void error(String msg) {
    tp(_text, msg, false, true);
  }

  void errorNow(String msg) {
    tp(_text, msg, true, true);
  }

  void blank() {
    tp(_text, " ", false, false); // real space
  }

  void working() {
    textNow(S.workingStr());
  }

  void perm(String msg) {
    tp(_perm, msg, false, false);
  }

  void permNow(String msg) {
    tp(_perm, msg, true, false);
  }

  void permErr(String msg) {
    tp(_perm, msg, false, true);
  }

  void permErrNow(String msg) {
    tp(_perm, msg, true, true);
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

  Status() {
    super(new FlowLayout(FlowLayout.LEFT, 1, 0));
    t = this;

    JButton sep1 = new JButton(" ") {
      public Insets getInsets() {
        return Res.Inset0;
      }
    };
    // Each label's preferred size is frozen at its placeholder width, and that height is reused
    // for the combo and buttons so the row lines up.
    int permH = _perm.getPreferredSize().height;
    _perm.setPreferredSize(_perm.getPreferredSize());
    _text.setPreferredSize(_text.getPreferredSize());
    _text.setText("Example Medical Corp.");
    _perm.setText("");
    _list.add(S.strSet('X', DirW));
    _dir = new JComboBox(_list);
    
    _dir.addActionListener(this);
    _dir.setFont(E.FontFixed);
    // More dropdown rows on taller screens: 35 up to 768 pixels, 55 from 1200, otherwise 45.
    _dir.setMaximumRowCount(S.h() <= 768 ? 35 : S.h() >= 1200 ? 55 : 45);

    Dimension d1 = _dir.getPreferredSize();
    d1.height = permH;

    _dir.setPreferredSize(d1);

    _prev = new JButton("<<") {
      public Insets getInsets() {
        return new Insets(0, 6, 0, 6);
      }
    };

    _next = new JButton(">>") {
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

    _prev.setToolTipText(S.help("Patient.Prev"));
    _next.setToolTipText(S.help("Patient.Next"));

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

  void saved(int ms) {
    textNow(Symbol.ensureSymbol("Text.Saved").getText());
    S.sleep(ms);
    blank();
  }

  /**
   * Errors beep and turn red; "now" paints at once through S.paintNow instead of waiting for a
   * normal repaint.
   */
  void tp(JLabel label, String msg, boolean now, boolean error) {
    if (error) {
      S.beep();
    }
    label.setForeground(error ? Color.red : Color.black);
    if (now) {
      S.paintNow(label, msg);
    }
    else {
      label.setText(msg);
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (!_ready) {
      return;
    }
    Object o = e.getSource();

    // Cleared while handling so that selections made here, such as the revert below, do not come
    // back in as new events.
    _ready = false;
    if (o == _dir && _dir.getSelectedIndex() != _dirPrevIndex) {
      int row = _dir.getSelectedIndex();
      String[] dirs = Ini.iniSingleton.dirs();
      boolean good = true;
      // An open patient dialog must apply its edits before the directory changes; if that fails,
      // the combo reverts to the previous row.
      if (PatientDialog.isUp()) {
        good = PatientDialog.patDlgSingleton.apply();
      }

      if (good) {
        _dirPrevIndex = row;
        if (PatientDialog.patDlgSingleton != null) {
          PatientDialog.patDlgSingleton.close();
        }
        // A row past the ini list is the extra entry dirCur added for a current directory outside
        // that list, so _fakeDir is used.
        Patient.patientSingleton.changeDir(row < dirs.length ? dirs[row] : _fakeDir);
      } else {
        _dir.setSelectedIndex(_dirPrevIndex);
      }
    }
    else if (o == _prev || o == _next) {
      prevNext(o == _prev);
    }
    _ready = true;
  }

  private void prevNext(boolean prev) {
    int pos = _dir.getSelectedIndex() + (prev ? -1 : 1);
    if (pos < 0 || pos >= _list.size()) {
      S.beep();
    }
    else {
      // actionPerformed has just cleared _ready, so it is set back here so that the event fired by
      // setSelectedIndex is processed as a directory change. Moving before the first or past the
      // last row only beeps.
      _ready = true;
      _dir.setSelectedIndex(pos);
    }
  }

  void dirRefresh() {
    String[] dirs = Ini.iniSingleton.dirs();

    _ready = false;
    // The first column is the widest directory name plus 2, capped at half of DirW. The second
    // column takes the rest minus 2: a width of 8 gives 10 and 28.
    _dir2w1 = Math.min(Ini.iniSingleton.maxDirnameWidth() + 2, DirW / 2);
    _dir2w2 = DirW - _dir2w1 - 2;

    _list.clear();
    for (int ia = 0; ia < dirs.length; ia++) {
      _list.add(dir2list(dirs[ia]));
    }
    _ready = true;
    dirCur();
  }

  void dirCur() {
    if (!_ready) {
      return;
    }
    String[] dirs = Ini.iniSingleton.dirs();
    String curDir = Ini.iniSingleton.curDir();
    String curAbs = new File(curDir).getAbsolutePath();
    String curDesc = dir2list(curDir);
    int ia;

    _ready = false;
    // Paths are matched as absolute paths, ignoring case; the matching entry is rebuilt so its
    // name and new-patient mark are current.
    for (ia = 0; ia < dirs.length; ia++) {
      if (new File(dirs[ia]).getAbsolutePath().equalsIgnoreCase(curAbs)) {
        _list.set(ia, curDesc);
        break;
      }
    }
    // Not found leaves ia equal to dirs.length, so the extra slot at that index is appended once
    // and replaced after that.
    if (ia >= dirs.length) {
      if (_list.size() < dirs.length + 1) {
        _list.add(curDesc);
      }
      else {
        _list.set(ia, curDesc);
      }
    }
    _dir.setSelectedIndex(ia);
    _dirPrevIndex = ia;
		_fakeDir = curDir;
    _ready = true;
  }

  private String dir2list(String dir) {
    Key key = new Key(dir, "", Key.KST.KnoZip);
    String name = null;
    boolean isNew = true;
    char status;

    // A directory whose key cannot be read, or whose section zero Status is below 1, counts as new
    // and is marked '*'; with no patient name, E.I_NewPat is shown.
    if (key.good()) {
      Sect sect = key.getSectionZero();
      name = Patient.patName(sect);
      isNew = sect.intValue("Status", Sect.EFieldReturnBehavior.Fake) < 1;
    }
    if (name == null) {
      name = E.I_NewPat;
    }
    status = isNew ? '*' : ' ';
    String Result = Format.sprintf(""+_dir2w1+""+_dir2w2+"", new Parameters().add(status).add(dir).add(name));
    return Result;
  }

  void dirEnable(boolean enable) {
    _dir.setEnabled(enable);
    // The _prev check is null-safe; when it passes, _next is enabled together with it.
    if (_prev != null) {
      _prev.setEnabled(enable);
      _next.setEnabled(enable);
    }
  }
}
