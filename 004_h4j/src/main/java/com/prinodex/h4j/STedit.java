/*
 * Shows one ST event record in text fields and writes the edited values back through the record
 * object shared by STevent.t, so load() and valid() both fill that same instance. A row of -1
 * means a new event: load() is skipped and the record is appended on save. Deviations and the
 * integral are stored as shorts in eighths and shown as decimals with two places.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.MDialog;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

class STedit extends MDialog {
  static final String
        Prefix = "Sedi.",
        F_ch = "ch",
        F_onset = "onset",
        F_end = "end",
        F_duration = "duration",
        F_maxHrTime = "maxHrTime",
        F_maxHr = "maxHr",
        F_maxDevTime = "maxDevTime",
        F_maxDevHr = "maxDevHr",
        F_maxDevStDev = "maxDevStDev",
        F_maxDevIso = "maxDevIso",
        F_maxDevSlope = "maxDevSlope",
        F_integral = "integral";
  final int _row;
  final IntervalTablesDialog _hour1;

  STedit(final int row, final IntervalTablesDialog hour1) {
    super();
    _row = row;
    _hour1 = hour1;
    defaultPanel("$app/stedit.ini");
    // -1 marks a new event, so the fields keep the panel's defaults.
    if (_row > -1) load();
    setVisible(true);
  }

  void load() {
    STevent.R r = STevent.t.r();
    // get(_row) reads into the same object that r refers to, so r holds the row's values after
    // this call.
    STevent.t.get(_row);

    double maxDevSt = 100. * r._maxDevSt / 8.0,
           maxDevIso = 100. * r._maxDevIso / 8.0,
           integral = 100. * r._eventInt / 8.0;

    int onset = Off.tenths(r.getOnset()),
        end = Off.tenths(r.getEnd()),
        dur = Math.max(0, end - onset),
        maxDevTime = Off.tenths(r.getMaxDevTime());
    
    // Truncates toward zero at two decimals: a stored 13 gives 162.5 hundredths, floored to 1.62,
    // and -13 gives -162.5, raised by ceil to -1.62.
    maxDevSt = maxDevSt < 0. ? Math.ceil(maxDevSt) / 100. : Math.floor(maxDevSt) / 100.;
    maxDevIso = maxDevIso < 0. ? Math.ceil(maxDevIso) / 100. : Math.floor(maxDevIso) / 100.;
    integral = integral < 0. ? Math.ceil(integral) / 100. : Math.floor(integral) / 100.;

    _res.findTextControl(Prefix + F_ch).setText(r.channel2ch() + "");
    _res.findTextControl(Prefix + F_onset).setText(Off.toStrRel(onset, 14));
    _res.findTextControl(Prefix + F_end).setText(Off.toStrRel(end, 14));
    _res.findTextControl(Prefix + F_duration).setText(Off.toStr(dur, 6));
    _res.findTextControl(Prefix + F_maxHr).setText(r._maxHr + "");
    _res.findTextControl(Prefix + F_maxDevTime).setText(Off.toStrRel(maxDevTime, 14));
    _res.findTextControl(Prefix + F_maxDevHr).setText(r._maxDevHr + "");
    _res.findTextControl(Prefix + F_maxDevStDev).setText("" + S.dtoa(maxDevSt, 2));
    _res.findTextControl(Prefix + F_maxDevIso).setText("" + S.dtoa(maxDevIso, 2));
    _res.findTextControl(Prefix + F_maxDevSlope).setText(r.slope2ch() + "");
    _res.findTextControl(Prefix + F_integral).setText("" + S.dtoa(integral, 2));
  }

  @Override
  public boolean valid() {
    STevent.R r = STevent.t.r(); 
    int tenth = Off.tenths(1),
        obeg = Patient.patientSingleton.beg()._v,
        oend = Patient.patientSingleton.end()._v;
    boolean Result = false;
    final String sonset = _res.findTextControl(Prefix + F_onset).getText(),
                 send = _res.findTextControl(Prefix + F_end).getText(),
                 smaxD = _res.findTextControl(Prefix + F_maxDevTime).getText();
    
    int onset = Off.str2off(sonset),
        end = Off.str2off(send),
        maxDevTime = Off.str2off(smaxD);
    
    double maxDevSt = S.atod(_res.findTextControl(Prefix + F_maxDevStDev).getText()),
           maxDevIso = S.atod(_res.findTextControl(Prefix + F_maxDevIso).getText()),
           integral = S.atod(_res.findTextControl(Prefix + F_integral).getText());

    // An empty field yields a space, which ch2channel maps to channel 0 and ch2slope to the
    // unknown code 99.
    char chan = (_res.findTextControl(Prefix + F_ch).getText() + " ").charAt(0), // make sure we have something
         slope = (_res.findTextControl(Prefix + F_maxDevSlope).getText() + " ").charAt(0); // make sure have string

    // Saves only if onset and end lie in the patient's range, the max-deviation time lies between
    // them, and onset is before end.
    if (onset >= obeg && onset <= oend && end >= obeg && end <= oend 
          && maxDevTime >= onset && maxDevTime <= end
          && onset < end) {
      Result = true;
      // Only the fields assigned below change; the rest of r, such as the max-HR time, keeps what
      // the shared record last held.
      r._maxHr = (short) S.atoi(_res.findTextControl(Prefix + F_maxHr).getText());
      r._maxDevHr = (short) S.atoi(_res.findTextControl(Prefix + F_maxDevHr).getText());
      
      // Times are stored relative to the patient's beginning, in units of Off.tenths(1).
      r.setOnset((onset - obeg) / tenth);
      r.setEnd((end - obeg) / tenth);
      
      r.setMaxDevTime((maxDevTime - obeg) / tenth);
      
      // Inverse of the display scaling: 1.62 entered becomes round(12.96) = 13 eighths.
      r._maxDevSt = (short)Math.round(maxDevSt * 8.0);
      r._maxDevIso = (short)Math.round(maxDevIso * 8.0);
      r._eventInt = (short)Math.round(integral * 8.0);
      r._maxDevSlope = STevent.ch2slope(slope);
      r._channel = STevent.ch2channel(chan);
      if (_row > -1)
        STevent.t.put(_row, r);
      else {
        // hackStEmpty() on _hour1 runs only before the first record goes into an empty table.
        if (STevent.t.recordCount() < 1)
          _hour1.hackStEmpty();  
        STevent.t.add(r);
      }
    } else {
      // The message gives the allowed range and the three entered time strings, each on its own
      // line.
      String buf = Format.sprintf(Symbol.Err_StEvent_Ranges.getText(),
                                  new Parameters()
                                      .add(Off.toStr(obeg, 14))
                                      .add(Off.toStr(oend, 14))
                                      .add("\n" + sonset + "\n" + smaxD + "\n" + send));
      S.err(buf);
    }
    return Result;
  }
}
