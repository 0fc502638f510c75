/*
 * Records an undo point before an edit to a beat or template on an ECG view, and restores it
 * later. get picks the mode from the current command and the edit, and may return null. The
 * constructor notes the current offset and the beat's template, then copies template and beat
 * state to temporary storage. undo copies that state back, asks the ecg to restore its related
 * beats and, in mode 0 on the page command, lowers the template's dirty count.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;

class Undo {
  /**
   * A beat record plus the number of beats it covers; clone copies both.
   */
  static class Undo_R extends Beat.BeatRecord {
    int _numBeats;
    Undo_R() {
      _numBeats = 1;
    }
    Undo_R(Beat.BeatRecord r, int numBeats) {
      set(r);
      _numBeats = numBeats;
    }
    @Override
    public Object clone() {
      Undo_R r = new Undo_R();
      r.set(this);
      r._numBeats = _numBeats;
      return r;
    }
  }

  final Ecg _ecg;
  final Morph _morph;
  final int _templateNo;
  final int _off;
  final int _mode;
  int _bin;
  int _manyInd[];
  Undo_R _beat[];
  boolean _wasDrag;

  /**
   * Mode 1 keeps a temporary copy of the beat and, when the ecg is not in many mode, its related
   * beats; any other mode removes the beat's temporary copy.
   */
  private Undo(Ecg ecg, Morph morph, int mode) {
    _ecg = ecg;
    _morph = morph;
    _mode = mode;
    _off = Off._cur._v;
    Beat.beatInstance.beat(_off);
    _templateNo = Beat.beatInstance.r()._templateNo;
    Templ.templInstance.tmpCopyTo();
    if (mode == 1) {
      Beat.beatInstance.tmpCopyTo();
      if (!_ecg.isMany())
        _beat = _ecg.relBeats(0, Beat.beatInstance.r());
    }
    else
      Beat.beatInstance.tmpRm();
  }

  @Override
  public String toString() {
    return Off.toStrRel(_off) + " " + _morph.text() + " " + _mode;
  }

  static Undo get(Ecg ecg, Morph morph, int mode) {
    ECmd cmd = Root.cmd();
    int cur = Off._cur._v;
    Beat.beatInstance.beat(cur);
    // On the page command, an ST or T-wave edit of one beat in mode 0 gives no undo point unless
    // askTwave is set.
    if (cmd == ECmd.CmdPage && ecg instanceof PagePanel) {
      PagePanel pagep = (PagePanel)ecg;
      boolean isST = morph==Morph.Svent || morph==Morph.Twave;
      boolean oneBeat = (!pagep.isDrag() || pagep.dragInfo().size()<=0)
        && pagep.click().size()==0;
      if (
        isST
        && oneBeat
        && mode==0
        && !Ini.iniSingleton.askTwave()
      )
        return null;
      if (
        isST
        || !oneBeat
        || Templ.pause(Beat.beatInstance.r()._templateNo)
      )
        // правки ST, Twave, нескольких комплексов и смена шаблона
        // сохраняют копию комплексов
        mode = 1;
    }
    Undo Result = new Undo(ecg, morph, mode);
    return Result;
  }

  void undo() {
    byte dirty[] = null;
    if (Root.cmd() == ECmd.CmdPage && _mode == 0) {
      int templ = Templ.unMask(_templateNo);
      if (templ>-1 && templ<Templ.templInstance.dirty().length) {
        dirty =  Templ.templInstance.dirty();
        dirty[templ] --;
      }
    }
    Templ.templInstance.tmpCopyFrom();
    Beat.beatInstance.tmpCopyFrom();
    DC.t.setDirty();
    _ecg.relUndo();
    // The lowered dirty counts are applied again only after the restore steps have run.
    if (dirty != null) Templ.templInstance.dirty(dirty);
  }
}
