/*
 * Builds a Swing toolbar panel of relabel controls and carries out the relabel actions they
 * trigger. The constructor adds different controls for the bin, signal and other commands: a mode
 * combo, an undo button, an "All" button, one button per morphology, and optionally bin radio
 * buttons, three "123" buttons and a research label combo. actionPerformed first loads the ECG
 * pane through getEcg, then sends each source to its handler. A morphology or 123 button sets _m
 * and calls relabel, which gets an Undo and then runs relabelx. relabelx chooses drag,
 * many-selection, template or per-beat relabelling, marks the data dirty and posts a status
 * message. The static _dirtyCnt and _resLabelInd are shared by every instance and outlive any one
 * panel.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.H;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class Rel extends JPanel implements ActionListener {
  final static String Prefix = "Bar.Rel.";
  final static String[] AllSingle = Symbol.Rel_Morph.getTextList().toArrayS();
  final static String RelabelTwave = Symbol.YN_RelabelTwave.getText();
  final static String BeatChanged0 = Symbol.Beat_Changed0.getText();
  final static String BeatChanged = Symbol.Beat_Changed.getText();
  final static String BeatChangedCnt = Symbol.Beat_ChangedCnt.getText();
  final static String BeatNotChanged = Symbol.Beat_NotChanged.getText();
  final static String BeatCannotEdit = Symbol.Beat_CannotEdit.getText();
  final static String BeatUndoAt = Symbol.Beat_UndoAt.getText();

  /**
   * Mode values; actionPerformed copies the mode combo's selected index straight into _mode, so
   * combo index 0 means RMorph and index 1 means RBeat.
   */
  final static int RMorph = 0;
  final static int RBeat = 1;
  final static int BinsCnt = 4;
  final static Morph[] M = new Morph[]
          {Morph.Artifact, Morph.Vent, Morph.Norm, Morph.Svent, Morph.Paced,
                  Morph.Aberrant, Morph.Unknown, Morph.Twave};
  /**
   * Bin morphologies, used instead of M for the bin command when bin123 is at most 1; unlike M it
   * has no Svent or Twave.
   */
  final static Morph[] BinM = new Morph[]
          {Morph.Artifact, Morph.Vent, Morph.Norm,
                  Morph.Paced, Morph.Aberrant, Morph.Unknown};


  /**
   * Static counter of relabel changes, so isDirty reflects edits made through any panel; the
   * constructor re-seeds it from the tool's dirty flag.
   */
  private static int _dirtyCnt = 0;
  private static int _resLabelInd = 0;

  static boolean isDirty() {
    return _dirtyCnt > 0;
  }

  static void setDirty() {
    setDirty(1);
  }

  static void clrDirty() {
    _dirtyCnt = 0;
  }

  final ECmd _cmd;
  /**
   * _rel123 is -1 after a morphology button and 0..2 after a 123 button.
   */
  private int _mode, _manyRelCnt, _rel123;
  private boolean _manySetAll;
  JRadioButton[] binButtons() {return _bins;}
  Undo getUndo() {return _undo;}
  int manyRelCnt() {return _manyRelCnt;}
  int rel123() {return _rel123;};
  boolean manySetAll() {return _manySetAll;}
  boolean manySetAll(boolean v) {return _manySetAll = v;}

  private Ecg _ecg;
  private final Morph[] _m0;
  private Morph _m;
  Morph morph() {return _m;}

  private JButton _all;
  JButton getAll() {return _all;}
  private JComboBox _modeB;
  JComboBox modeB() {return _modeB;}
  private JComboBox _resLabel;
  private JButton[] _rel;
  private JButton[] _s123 = new JButton[0];
  private JButton _undoB;
  private JButton _resGo;

  private Undo _undo;

  private JRadioButton[] _bins;
  private ButtonGroup _binsGroup;
  private JPanel _s123Panel;

  Rel() {
    _cmd = Root.cmd();
    // For example, the bin command with bin123 of 0 or 1 gets the six BinM buttons; bin123 of 2 or
    // any other command gets the eight M buttons.
    _m0 = _cmd == ECmd.CmdBin 
            && Bin.bin123() <= 1
            ? BinM : M;
    _rel = new JButton[_m0.length];
    _mode = RBeat;
    _dirtyCnt = Tool.t._isDirty ? 1 : 0;
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    Bar.set0(this);
    // When the patient is locked none of these controls are created, so the _rel entries stay
    // null; manyEnable checks _rel[0] for this case.
    if (! Patient.patientSingleton.isLock()) {
      add(new JLabel(" "));
      if (_cmd == ECmd.CmdBin) {
        if (Bin.bin123() == 0) {
          add(Bar.label(Prefix + "Bin"));
        } else {
          // A bin123 of 1 shows AllSingle[0]; any other nonzero value shows AllSingle[1].
          add(new JLabel(AllSingle[
                  Bin.bin123() == 1 ? 0 : 1]));
        }
      } else if (_cmd == ECmd.CmdSig) {
        add(new JLabel(AllSingle[1]));
      } else if (Opt.optInstance.isBasic()) {
        PageWindow.setRelMode(1);
        // In basic mode this combo is never added to the panel; its selected index of 1 still
        // makes actionPerformed pick RBeat.
        _modeB = new JComboBox<String>(
          new String[]{"X", "Y", "Z"});
        _modeB.setSelectedIndex(1);
        add(new JLabel(AllSingle[1]));
      } else {
        add(_modeB = Bar.combo("Rel.Morph", Prefix + "Morph",
                PageWindow.relMode()));
      }

      Bar.separator(2);
      add(_undoB = Bar.button(Prefix + "Undo"));
      // Starts disabled, which also clears any held Undo.
      undoEnable(false);

      Bar.separator(3);
      // The page command gets no All button; allTest1 shows the button only while the ECG has a
      // many-selection.
      if (_cmd != ECmd.CmdPage) add(_all = Bar.button(Prefix + "All"));

      for (int i = 0; i < _m0.length; i++) {
        add(_rel[i] = new ButRel(_m0[i], this));
        // Paced is hidden rather than left out, so _rel indices stay aligned with _m0.
        if (_m0[i] == Morph.Paced 
                && ! Patient.patientSingleton.isPaced()) {
          _rel[i].setVisible(false);
        } // hide paced
      }

      Bar.separator(3);
    }

    if (_cmd == ECmd.CmdBin) {
      addBin();
    } else if (_cmd == ECmd.CmdSig) {
      add123();
    }
    // Research controls appear only at research level 2 or higher, whether or not the patient is
    // locked.
    if (Ini.iniSingleton.research() >= 2) {
      Bar.separator(3);
      add(_resLabel = Bar.combo("Bar.Res.Combo",
              Patient.patientSingleton.labels(), null, _resLabelInd));
      add(_resGo = Bar.button("Bar.Res.Relabel"));
      _resLabel.setEditable(false);
      _resLabel.setMaximumRowCount(20);
    }
  }

  void resGo() {
    // Labels are 1-based: combo index 0 writes label 1.
    short label = (short) (_resLabel.getSelectedIndex() + 1);
    Beat.beatInstance.beat(Off._cur._v);
    Undo.Undo_R[] beats;
    if (_ecg.isMany()) {
      Ecg[] many = _ecg.many();
      // Collects one entry per selected, non-hidden ECG, taking only the first result of relBeats
      // for each.
      beats = new Undo.Undo_R[_ecg.manySelCnt()];
      Ecg.M m;
      for (int i = 0, n = 0; i < many.length; i++) {
        if (many[i]._m._select && ! many[i]._m._hide) {
          m = many[i]._m;
          Beat.beatInstance.beat(m._off);
          beats[n++] = _ecg.relBeats(i, Beat.beatInstance.r())[0];
        }
      }
    } else {
      beats = _ecg.relBeats(0, Beat.beatInstance.r());
    }
    for (int i = 0; i < beats.length; i++) {
      Undo.Undo_R beat = beats[i];
      if (beat == null) continue;

      // At least one record is rewritten even when _numBeats is 0; recNo 10 with _numBeats 3
      // rewrites records 10, 11 and 12.
      for (int k = 0; k < Math.max(1, beat._numBeats); k++) {
        Beat.beatInstance.get(beat._recNo + k);
        Beat.beatInstance.r()._label = label;
        Beat.beatInstance.put();
      }
    }
    if (beats.length > 0 && beats[0] != null) _ecg.setOld();
  }

  void addBin() {
    _bins = new JRadioButton[BinsCnt];
    _binsGroup = new ButtonGroup();
    // A bin of the "other" kind relabels beat by beat; any other bin relabels by morphology.
    _mode = Bin.isOther()? RBeat: RMorph;
    Bar.separator(2);
    JPanel b = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    b.setBorder(BorderFactory.createLoweredBevelBorder());
    for (int i = 0; i < _bins.length; i++) {
      b.add(_bins[i] = Bar.radio("Bar.Bin." + i));
      _binsGroup.add(_bins[i]);
    }
    // Clamps the selection to the last radio button, so a bin123 of 5 selects index 3.
    _bins[Math.min(Bin.bin123(), (_bins.length - 1))].setSelected(true);
    add(b);
  }

  void manyEnable(boolean enable) {
    // _rel[0] stands for the whole set: nothing changes if it is missing or already in the
    // requested state.
    if (_rel[0] != null && _rel[0].isEnabled() != enable) {
      for (int i = 0; i < _rel.length; i++) _rel[i].setEnabled(enable);
      for (int i = 0; i < _s123.length; i++) _s123[i].setEnabled(enable);
    }
  }

  void test123() {
    // The signal's current label decides which two of the three buttons show: Rel1 shows buttons 1
    // and 2, Pairs shows 0 and 2, Runs shows 0 and 1, and any other label hides the panel.
    int label = SigT._cur._label;
    if (S.inInt(label, SigT.Rel1) < 0
            && S.inInt(label, H.Pairs) < 0
            && S.inInt(label, H.Runs) < 0) {
      _s123Panel.setVisible(false);
      return;
    }
    boolean[] vis = new boolean[_s123.length];
    _s123Panel.setVisible(true);
    if (S.inInt(label, SigT.Rel1) >= 0) {
      vis[2] = true;
      vis[1] = true;
    } else if (S.inInt(label, H.Pairs) >= 0) {
      vis[2] = true;
      vis[0] = true;
    } else if (S.inInt(label, H.Runs) >= 0) {
      vis[1] = true;
      vis[0] = true;
    }
    for (int i = 0; i < _s123.length; i++) _s123[i].setVisible(vis[i]);
  }

  void add123() {
    Bar.separator(2);
    _s123 = new JButton[3];
    _s123Panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    _s123Panel.setBorder(BorderFactory.createLoweredBevelBorder());
    for (int i = 0; i < _s123.length; i++) {
      _s123[i] = Bar.button(Prefix + "123." + i);
      _s123Panel.add(_s123[i]);
    }
    add(_s123Panel);
  }

  void bin(int ind) {
    // Selecting the bin that is already active does nothing.
    if (ind == Bin.bin123()) {
      return;
    }
    Bin.bin123(ind);
  }

  int src2bin(Object src) {
    // Returns the radio button's index, or -1 when the source is not a bin button or the panel has
    // no bins.
    int Result = -1;
    if (_bins != null) {
      for (int i = 0; i < _bins.length; i++) {
        if (src == _bins[i]) {
          Result = i;
          break;
        }
      }
    }
    return Result;
  }

  // ======== static functions
  static void allTest() {
    Rel rel = Bar.rel();
    if (rel != null) rel.allTest1();
  }

  // ======== non static functions
  private void allTest1() {
    // Non-fatal lookup; a single ECG re-enables the relabel buttons that a many-selection may have
    // disabled.
    if (_all != null && getEcg(false)) {
      _all.setVisible(_ecg.isMany());
      if (! _ecg.isMany()) manyEnable(true); // restore
    }
  }

  boolean getEcg(boolean isFatal) {
    // The signal command always refreshes from pane1; other commands cache the first non-null ECG
    // and keep it.
    if (_cmd == ECmd.CmdSig) {
      _ecg = Sig.t.pane1();
    } else if (_ecg == null) {
      _ecg = Root.ecg(isFatal);
    }
    return _ecg != null;
  } // getEcg

  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    if (Bar.event(e)) {
      return;
    }

    // Fatal lookup, so the handlers below can use _ecg.
    getEcg(true);
    int binInd = src2bin(src);

    if (src == _undoB) undo();
    else if (src == _modeB) {
      if (_ecg instanceof PagePanel)
              PageWindow.setRelMode(_modeB.getSelectedIndex());
      _ecg.requestFocus();
    } else if (src == _all) all();
    else if (src == _resGo) resGo();
    else if (src == _resLabel) _resLabelInd
            = _resLabel.getSelectedIndex();
    else if (binInd > -1) bin(binInd);
    else {
      // Reset so a morphology button is not taken for a 123 button.
      _rel123 = -1;
      for (int i = 0; i < _rel.length; i++) {
        if (src == _rel[i]) {
          _m = _m0[i];
          if (_modeB != null)
                  _mode = _modeB.getSelectedIndex();
          relabel();
          return;
        }
      } // find _rel
      for (int j = 0; j < _s123.length; j++) {
        if (src == _s123[j]) {
          int label = SigT._cur._label;
          _rel123 = j;
          // Button 0, or any button under a Runs label, sets Norm; otherwise a Vpb label gives
          // Vent and any other gives Svent.
          if (j == 0 || S.inInt(label, H.Runs) > -1) {
            _m = Morph.Norm;
          } else {
            _m = S.inInt(label, H.Vpb) > -1
                    ? Morph.Vent
                    : Morph.Svent;
          }
          relabel();
          return;
        }
      } // s123
    } // all buttons
  } // actionPerformed

  private void all() {
    if (_all != null && _all.isVisible()) {
      _ecg.manySelSetAll();
    }
  }

  void undoEnable(boolean v) {
    _undoB.setEnabled(v);
    if (! v) _undo = null;
  }

  // ================== 
  private void relabel() {
    // When no Undo can be made the relabel is abandoned with _undo left null.
    if ((_undo = Undo.get(_ecg, _m, _mode)) == null) return;
    _mode = _undo._mode;
    // On failure the Undo and the temporary template and beat edits are dropped, so the undo
    // button gets disabled.
    if (relabelx() != 0) { // relabel failed
      _undo = null;
      Templ.templInstance.tmpRm();
      Beat.beatInstance.tmpRm();
    }
    undoEnable(_undo != null);
  } // relabel

  void setUndo(Undo undo) {
    // Sets the counter to exactly 1 rather than adding to it.
    _dirtyCnt = 1;
    _undo = undo;
    _undoB.setEnabled(true);
  }

  private int relabelx() {
    // Result codes: 0 means changed, 1 means nothing changed, any other value means the beat
    // cannot be edited.
    int Result = -1;
    String msg = null;
    Undo u = _undo;
    if (Sig.isDrag()) {
      Result = Sig.t.pane().relabelDrag();
    } else if (_ecg.isMany()) {
      if ((Result = relabelMany()) == 0) _ecg.relMany();
    } else {
      switch (u._mode) {
        case RMorph:
          if ((Result = Templ.templInstance.relabel(u._templateNo, 
                  u._morph, u._bin)) == 0) {
            _ecg.relMorph();
            msg = Format.sprintf(BeatChangedCnt, 
                    new Parameters().add(u._morph.text())
                            .add(Templ.templInstance.r()._beatCnt));
          }
          break;
        case RBeat:
          // Starts at "not changed" and becomes 0 once any beat relabels.
          Result = 1;
          for (int i = 0; i < u._beat.length; i++) {
            if (Beat.beatInstance.relabel(u._beat[i], u._morph) == 0) {
              Result = 0;
              _ecg.relBeat();
            }
          }
          break;
      }
    }
    if (Result == 0) {
      DC.t.setDirty();
      // relabelMany already adds its own count to the dirty counter, so only the single-ECG path
      // calls setDirty here.
      if (! _ecg.isMany()) {
        setDirty();
        _ecg.setOld();
      }
    }

    // Only a template relabel has already built its message, which includes the beat count.
    if (msg == null) {
      String mtext = u._morph.text();
      switch (Result) {
        case 0: {
          String fmt = _cmd == ECmd.CmdPage? BeatChanged
                  : BeatChanged0;
          msg = Format.sprintf(fmt, new Parameters().add(mtext));
        }
        break;
        case 1: msg = BeatNotChanged + mtext;
          break;
        default: msg = BeatCannotEdit + mtext;
          break;
      } // switch Result
    }
    if (Result != 0) StatusBar.t.permErr(msg);
    else StatusBar.t.perm(msg);
    return Result;
  } // relabelx

  // many
  private int relabelMany() {
    Undo u = _undo;
    Ecg[] many = _ecg.many();
    Undo.Undo_R[] beats = new Undo.Undo_R[_ecg.manySelCnt()];
    // Maps each compacted beats slot back to its index in many.
    int[] indm = new int[beats.length];

    int Result = 1;
    _manyRelCnt = 0;
    Ecg.M m;
    for (int i = 0, n = 0; i < many.length; i++) 
    if (many[i]._m._select && ! many[i]._m._hide) {
        m = many[i]._m;
        Beat.beatInstance.beat(m._off);
        indm[n] = i;
        beats[n] = _ecg.relBeats(i, Beat.beatInstance.r())[0];
        n++;
    }

    // For bins or templates success depends only on beats[0]._numBeats being 0, with no relabel
    // done here and no undo data; _manySetAll is compared with many.length.
    if (Bin.isBins() || Bin.isTempl()) {
      Result = beats[0]._numBeats == 0
        ? 0 
        : 1;

      if (Result == 0) {
        _manyRelCnt = beats.length;
        _manySetAll = _manyRelCnt == many.length;
        setDirty(_manyRelCnt); // no undo for templ
      }
      return Result;
    }

    for (int i = 0; i < beats.length; i++) {
      if (Beat.beatInstance.relabel(beats[i], u._morph) == 0) _manyRelCnt++;
      else beats[i] = null; // for undo
    } // relabel all selected

    if (_manyRelCnt > 0) { // prepare undo
      Result = 0;
      // Here _manySetAll is compared with manyAvail rather than many.length.
      _manySetAll = _manyRelCnt == _ecg.manyAvail();
      setDirty(_manyRelCnt);
      u._beat = new Undo.Undo_R[_manyRelCnt];
      u._manyInd = new int[_manyRelCnt];

      int k = 0;
      // For example, three selected ECGs at many indices 2, 5 and 7 where the middle one fails
      // give u._beat two entries, _manyInd {2, 7}, and hide many[2] and many[7].
      for (int i = 0; i < beats.length; i++) {
        if (beats[i] != null) {
          u._beat[k] = beats[i];
          u._manyInd[k++] = indm[i];
          many[indm[i]]._m._hide = true;
        }
      }
    } // if _manyRelCnt > 0 prepare undo
    return Result;
  } // relabelMany

  private void undo() {
    // A second press with no Undo only disables the button.
    if (_undo == null) { // already
      undoEnable(false);
      return;
    }
    // Moves the cursor to the undone position before reverting and reports that position.
    Off._cur.set(_undo._off);
    StatusBar.t.perm(BeatUndoAt + Off.toStrRel(_undo._off));
    _undo.undo();
    undoEnable(false);
  } // undo

  static void setDirty(int v) {
    // Any v is added; only a positive v sets the edit field and the tool's dirty flag, so zero or
    // a negative v changes the count alone.
    _dirtyCnt += v;
    if (v > 0) {
      if (Ini.iniSingleton.isEditAuto()) {
        Patient.patientSingleton.sectionZero().setField("IsEdit", 1L);
      }
      Tool.t.setDirty(true);
    }
  }
}
