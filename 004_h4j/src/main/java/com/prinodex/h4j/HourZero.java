/*
 * A dialog for one row of hourly counts: it shows that row's start time and two rate settings, and
 * on save it zeroes every counter whose checkbox is ticked. The constructor loads the panel layout
 * before it fills any controls. Three buttons handled by action1 flip a whole group of checkboxes
 * through zero. save then reads the row's record, clears the chosen fields, splits the pacing
 * totals into atrial-only, ventricular-only and dual parts so either part can be cleared alone,
 * and writes the record back.
 */
package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.MDialog;
import com.prinodex.share.Off;
import com.prinodex.share.Sect;

class HourZero extends MDialog {

    /**
     * Every checkbox is found by this prefix plus a Hin entry's _desc, so a control missing from
     * the panel layout breaks both zero and save.
     */
    final String Prefix = "Hedi.";
    /**
     * The group toggled by the "zv" command. Only entries listed in these three arrays can be
     * flipped in bulk. PaceAV is read in save but appears in none of them.
     */
    final Hin[] Vpb = {Hin.VpbOne, Hin.VpbPr, Hin.Vrun10g,
        Hin.Vrun10gBeats, Hin.Vrun10l, Hin.Vrun10lBeats, Hin.Vrun3g, Hin.Vrun3l,
        Hin.Vrun4g, Hin.Vrun4l, Hin.Vrun5g, Hin.Vrun5l, Hin.Vrun69g, Hin.Vrun69gBeats,
        Hin.Vrun69l, Hin.Vrun69lBeats, Hin.Ront, Hin.EarlyVpb};
    final Hin[] Svpb = {Hin.Srun10g, Hin.Srun10gBeats, Hin.Srun10l,
        Hin.Srun10lBeats, Hin.Srun3g, Hin.Srun3l, Hin.Srun4g, Hin.Srun4l,
        Hin.Srun5g, Hin.Srun5l, Hin.Srun69g, Hin.Srun69gBeats, Hin.Srun69l, Hin.Srun69lBeats,
        Hin.SvpbAberrant, Hin.SvpbOne, Hin.SvpbPr};
    final Hin[] Other = {Hin.BradyBeats, Hin.BigRunTot, Hin.TachyBeats, Hin.AtrialPace,
        Hin.VentPace, Hin.SenseFailPace, Hin.InhibitPace, Hin.CaptureFailPace, Hin.Pauses};

    /**
     * The index into Hin._obj and into Hour.t for the row this dialog edits. It is kept so that
     * save writes back to the same row.
     */
    final int _row;

    HourZero(int row) {
        final Object[] objs = Hin._obj[row];
        final Key key = Patient.patientSingleton.key();
        final Sect sect = key.getSectionZero();
        _row = row;
        // The panel must be loaded here, because the findTextControl and findCheckBoxControl
        // lookups below and in save look for controls that this layout creates.
        defaultPanel("$app/hourzero.ini");
        // The stored start time is unboxed from the row's object array, using TimeBeg._enum as the
        // column index.
        int val = (Integer) objs[Hin.TimeBeg._enum];
        _res.findTextControl(Prefix + "timeBeg").setText(Off.toStrRel(val, 14));
        _res.findTextControl("HRateSVT").setText(sect.fieldValue("HRateSVT"));
        _res.findTextControl("HRateVTAC").setText(sect.fieldValue("HRateVTAC"));
        setVisible(true);
    }

    /**
     * Unknown commands do nothing, but the method still returns true.
     */
    @Override
    public boolean action1(String cmd) {
        if (cmd.equals("zv"))
            zero(Vpb);
        else if (cmd.equals("zs"))
            zero(Svpb);
        else if (cmd.equals("zo"))
            zero(Other);
        return true;
    }

    /**
     * Each checkbox in the group is set from the inverse of the first one's state, so the group
     * moves as a unit. For example, if the first box is ticked and the rest are mixed, one press
     * clears all of them.
     */
    void zero(Hin[] hins) {
        boolean onOff = !_res.findCheckBoxControl(Prefix + hins[0]._desc).isSelected();
        for (int i = 0; i < hins.length; i++)
            _res.findCheckBoxControl(Prefix + hins[i]._desc).setSelected(onOff);
    }

    @Override public void save() {
        Hour.R r = Hour.t.r();
        // The fields of r are read only after the row has been fetched here, so this call must
        // stay ahead of the reads below.
        Hour.t.get(_row);
        // The loaded total is kept apart because put takes it as its own argument. It stays
        // unchanged unless its checkbox forces it to zero.
        int bigRunTot = r._bigRunTot;
        if (_res.findCheckBoxControl(Prefix + Hin.VpbOne._desc).isSelected())
            r._vpbOne = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.VpbPr._desc).isSelected())
            r._vpbPr = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Ront._desc).isSelected())
            r._ront = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.BradyBeats._desc).isSelected())
            r._bradyBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.EarlyVpb._desc).isSelected())
            r._earlyVpb = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Pauses._desc).isSelected())
            r._pauses = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun3l._desc).isSelected())
            r._vrun3l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun3g._desc).isSelected())
            r._vrun3g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun4l._desc).isSelected())
            r._vrun4l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun4g._desc).isSelected())
            r._vrun4g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun5l._desc).isSelected())
            r._vrun5l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun5g._desc).isSelected())
            r._vrun5g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun69l._desc).isSelected())
            r._vrun69l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun69lBeats._desc).isSelected())
            r._vrun69lBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun69g._desc).isSelected())
            r._vrun69g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun69gBeats._desc).isSelected())
            r._vrun69gBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun10l._desc).isSelected())
            r._vrun10l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun10lBeats._desc).isSelected())
            r._vrun10lBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun10g._desc).isSelected())
            r._vrun10g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Vrun10gBeats._desc).isSelected())
            r._vrun10gBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.SvpbOne._desc).isSelected())
            r._svpbOne = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.SvpbPr._desc).isSelected())
            r._svpbPr = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun3l._desc).isSelected())
            r._srun3l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun3g._desc).isSelected())
            r._srun3g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun4l._desc).isSelected())
            r._srun4l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun4g._desc).isSelected())
            r._srun4g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun5l._desc).isSelected())
            r._srun5l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun5g._desc).isSelected())
            r._srun5g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun69l._desc).isSelected())
            r._srun69l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun69lBeats._desc).isSelected())
            r._srun69lBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun69g._desc).isSelected())
            r._srun69g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun69gBeats._desc).isSelected())
            r._srun69gBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun10l._desc).isSelected())
            r._srun10l = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun10lBeats._desc).isSelected())
            r._srun10lBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun10g._desc).isSelected())
            r._srun10g = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.Srun10gBeats._desc).isSelected())
            r._srun10gBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.SvpbAberrant._desc).isSelected())
            r._svpbAberrant = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.BigRunTot._desc).isSelected())
            r._bigRunTot = bigRunTot = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.TachyBeats._desc).isSelected())
            r._tachyBeats = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.SenseFailPace._desc).isSelected())
            r._senseFailPace = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.CaptureFailPace._desc).isSelected())
            r._captureFailPace = 0;
        if (_res.findCheckBoxControl(Prefix + Hin.InhibitPace._desc).isSelected())
            r._inhibitPace = 0;
        // Pacing is not zeroed field by field. The three ticks are applied to the atrial-only,
        // ventricular-only and both-chamber parts of the counts.
        boolean isPaceA = _res.findCheckBoxControl(Prefix + Hin.AtrialPace._desc).isSelected();
        boolean isPaceV = _res.findCheckBoxControl(Prefix + Hin.VentPace._desc).isSelected();
        boolean isPaceAV = _res.findCheckBoxControl(Prefix + Hin.PaceAV._desc).isSelected();
        if (isPaceA || isPaceV || isPaceAV) {
            // The parts follow from the totals by inclusion and exclusion. With beats 10, atrial 7
            // and vent 5: paceA = 10-5 = 5, paceV = 10-7 = 3, paceAV = 7+5-10 = 2. If AtrialPace
            // is ticked, paceA becomes 0, so atrial = 2, vent = 5 and beats = 5.
            int paceA = isPaceA ? 0 : r._paceBeats - r._ventPace;
            int paceV = isPaceV ? 0 : r._paceBeats - r._atrialPace;
            int paceAV = isPaceAV ? 0 : r._atrialPace + r._ventPace - r._paceBeats;
            // Each total is rebuilt from the parts it contains, so the three fields stay
            // consistent after any mix of ticks.
            r._atrialPace = paceA + paceAV;
            r._ventPace = paceV + paceAV;
            r._paceBeats = paceA + paceV + paceAV;
        }
        // The edited record and the big-run total go back to the same row index that was fetched.
        Hour.t.put(_row, r, bigRunTot);
    }

}
