/*
 * Edits one interval record in a dialog. The constructor copies the row's table values into a
 * temporary key section, loads the record into Hour's shared buffer and builds the panel. save
 * reads the edited values back, rejects an out-of-range bigeminy count and asks for confirmation
 * when the key changed. It then writes the record through Hour.put and copies the comment into the
 * following rows picked in the thru combo. Both methods depend on Hour.t's single buffer, so each
 * reloads the row before using it.
 */
package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.MDialog;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

class HourEdit extends MDialog
{
  /**
   * Temporary section named S_Hour that holds the dialog's values; save removes it again.
   */
  final Sect _s;
  final static String S_Hour = "Hedi";
  final int _row;
  final static String F_Thru = "Hedi.commentThru";
  final static String HD = "Hedi.";
  
  HourEdit(int row)
  {
    Object objs[] = Hin._obj[row];
    Hin hins[] = Hin._hins;
    Key key = Patient.patientSingleton.key();
    // Entry i shows the start time of row+i, from this row up to the table's second-to-last row.
    // Example: row 5 in a 24-row table gives 18 entries, and picking index 3 makes save copy the
    // comment to rows 6, 7 and 8.
    String[] thru = new String[Hin._obj.length - row - 1];
    // This is the same object as Hour's shared buffer, so the get below fills r as well.
    Hour.R r = Hour.t.r();

    key.addSect(S_Hour);
    _s = key.getSection(S_Hour);
    _row = row;
    Hour.t.get(_row);
    
    for (int ia = 0; ia < hins.length; ia++)
    {
      Hin hin = hins[ia];
      Object o = objs[ia];
      String desc = hin._desc;
      // Hin types other than 0 to 2 leave the field unset, and values that are neither Integer nor
      // String are skipped.
      if (o instanceof Integer)
      {
        int val = ((Integer)o).intValue();
        // 0: plain value, 1: relative time, 2: offset
        switch(hin._type)
        {
          case 0: _s.setField(desc, val); break;
          case 1: _s.setField(desc, Off.toStrRel(val, 14)); break;
          case 2: _s.setField(desc, Off.toStr(val, 7)); break;
        }
      }
      else if (o instanceof String)
      {
        _s.setField(desc, (String)o);
      }
    }
    for (int ia = 0; ia < thru.length; ia++)
    {
      int val = ((Integer)Hin._obj[row + ia][Hin.TimeBeg._enum]).intValue();
      thru[ia] = Off.toStrRel(val, 14);
    }
    
    defaultPanel("$app/houredit.ini", null, key);
    _res.combo("Hedi.comment", Patient.patientSingleton.getSection("h.Rhythm").getRawLinesArray(), _s.fieldValue("comment"), true);
    // Index 0 is this row itself, so the default copies the comment to no other row.
    JComboBox combo = _res.combo(F_Thru, thru, 0, true);
    combo.setMaximumRowCount(12);
    // Pace counts are shown split: atrial-only is paceBeats - ventPace, ventricular-only is
    // paceBeats - atrialPace, and both is atrialPace + ventPace - paceBeats. Example: paceBeats
    // 100, atrialPace 70 and ventPace 50 show as 50, 30 and 20, and save turns them back into 70,
    // 50 and 100.
    _res.findTextControl(HD + Hin.AtrialPace._desc).setText(""+(r._paceBeats - r._ventPace));
    _res.findTextControl(HD + Hin.VentPace._desc).setText(""+(r._paceBeats - r._atrialPace));
    _res.findTextControl(HD + Hin.PaceAV._desc).setText(""+(r._atrialPace + r._ventPace - r._paceBeats));
    
    setVisible(true);
  }
  
  @Override
  public void save()
  {
    Hour.R r = Hour.t.r();
    // The selection is read first. The get below reloads this row because the shared buffer may
    // hold another record.
    int thru = _res.findComboBoxControl(F_Thru).getSelectedIndex();
    Hour.t.get(_row);
    _res.keyWrite(_key);
    
    int singleVPBs = _s.intValue(Hin.VpbOne._desc), earlyVPBs = _s.intValue(Hin.EarlyVpb._desc);

    int bigeminyTotal = _s.intValue(Hin.BigRunTot._desc);
    // A bigeminy total above single plus early VPBs, for example 12 against 5 + 4, returns before
    // anything is written.
    if (bigeminyTotal > singleVPBs + earlyVPBs)
    {
      JOptionPane.showMessageDialog(this, Symbol.Bigeminy_OutOfRange.getText(), Symbol.ErrTitle.getText(), JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Declining the confirmation also leaves the file unchanged.
    if (_key.wasDirty() && !YesOrNoDialog.ask("$YN.HourEdit")) return;
    
    String comment = _s.fieldValue(Hin.Comment._desc);
    
    // The pre-edit value is captured here, before r._bigRunTot is overwritten below.
    int bigRunTot = r._bigRunTot;
    
    // Fields not set here, such as the RR sums and the start time, keep the values reloaded from
    // this row, and put recomputes the run and VPB totals.
    r._hrMin = _s.intValue(Hin.HrMin._desc);
    r._hrAvg = _s.intValue(Hin.HrAvg._desc);
    r._hrMax = _s.intValue(Hin.HrMax._desc);
    r._beatsTot = _s.intValue(Hin.BeatsTot._desc);
    r._vpbOne = _s.intValue(Hin.VpbOne._desc);
    r._vpbPr = _s.intValue(Hin.VpbPr._desc);
    r._ront = _s.intValue(Hin.Ront._desc);
    r._bradyBeats = _s.intValue(Hin.BradyBeats._desc);
    r._earlyVpb = _s.intValue(Hin.EarlyVpb._desc);
    r._pauses = _s.intValue(Hin.Pauses._desc);
    r._vrun3l = _s.intValue(Hin.Vrun3l._desc);
    r._vrun3g = _s.intValue(Hin.Vrun3g._desc);
    r._vrun4l = _s.intValue(Hin.Vrun4l._desc);
    r._vrun4g = _s.intValue(Hin.Vrun4g._desc);
    r._vrun5l = _s.intValue(Hin.Vrun5l._desc);
    r._vrun5g = _s.intValue(Hin.Vrun5g._desc);
    r._vrun69l = _s.intValue(Hin.Vrun69l._desc);
    r._vrun69lBeats = _s.intValue(Hin.Vrun69lBeats._desc);
    r._vrun69g = _s.intValue(Hin.Vrun69g._desc);
    r._vrun69gBeats = _s.intValue(Hin.Vrun69gBeats._desc);
    r._vrun10l = _s.intValue(Hin.Vrun10l._desc);
    r._vrun10lBeats = _s.intValue(Hin.Vrun10lBeats._desc);
    r._vrun10g = _s.intValue(Hin.Vrun10g._desc);
    r._vrun10gBeats = _s.intValue(Hin.Vrun10gBeats._desc);
    r._svpbOne = _s.intValue(Hin.SvpbOne._desc);
    r._svpbPr = _s.intValue(Hin.SvpbPr._desc);
    r._srun3l = _s.intValue(Hin.Srun3l._desc);
    r._srun3g = _s.intValue(Hin.Srun3g._desc);
    r._srun4l = _s.intValue(Hin.Srun4l._desc);
    r._srun4g = _s.intValue(Hin.Srun4g._desc);
    r._srun5l = _s.intValue(Hin.Srun5l._desc);
    r._srun5g = _s.intValue(Hin.Srun5g._desc);
    r._srun69l = _s.intValue(Hin.Srun69l._desc);
    r._srun69lBeats = _s.intValue(Hin.Srun69lBeats._desc);
    r._srun69g = _s.intValue(Hin.Srun69g._desc);
    r._srun69gBeats = _s.intValue(Hin.Srun69gBeats._desc);
    r._srun10l = _s.intValue(Hin.Srun10l._desc);
    r._srun10lBeats = _s.intValue(Hin.Srun10lBeats._desc);
    r._srun10g = _s.intValue(Hin.Srun10g._desc);
    r._srun10gBeats = _s.intValue(Hin.Srun10gBeats._desc);
    r._svpbAberrant = _s.intValue(Hin.SvpbAberrant._desc);
    r._bigRunTot = _s.intValue(Hin.BigRunTot._desc);
    r._tachyBeats = _s.intValue(Hin.TachyBeats._desc);
    r._senseFailPace = _s.intValue(Hin.SenseFailPace._desc);
    r._captureFailPace = _s.intValue(Hin.CaptureFailPace._desc);
    r._inhibitPace = _s.intValue(Hin.InhibitPace._desc);

    //
    // times and comment
    //
    
    r._timeBrady = Off.str2off(_s.fieldValue(Hin.TimeBrady._desc));
    r._timeTachy = Off.str2off(_s.fieldValue(Hin.TimeTachy._desc));
    S.str2c(comment, r._comment);
    
    //
    // visual atrial/ventricular with pace AV value
    //
    
    r._atrialPace = _s.intValue(Hin.AtrialPace._desc) + _s.intValue(Hin.PaceAV._desc); // add paceAV to both
    r._ventPace = _s.intValue(Hin.VentPace._desc) + _s.intValue(Hin.PaceAV._desc);
    r._paceBeats = _s.intValue(Hin.AtrialPace._desc) + _s.intValue(Hin.VentPace._desc) + _s.intValue(Hin.PaceAV._desc);
    
    //
    // Write
    //
    
    Hour.t.put(_row, r, bigRunTot);
    // The temporary section is dropped before the key is saved.
    _key.removeSect(S_Hour);
    _key.write();
    
    // copy comment to the following rows up to the selected one
    
    for (int row = _row + 1; row <= _row + thru; row++)
    {
      // Each following row is reloaded into the shared buffer, so only its comment changes before
      // put rewrites it and recomputes its totals.
      Hour.t.get(row);
      S.str2c(comment, r._comment);
      Hour.t.put(row, r, -1);
    }
  }
}
