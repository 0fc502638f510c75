package com.prinodex.h4j;

import com.prinodex.share.IntList;
import com.prinodex.share.JSpin;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

 /**
 * This is the action bar for the graphed beat viewer.
 */

public class B1B extends Br
{
    final static String Prefix           = "Bar.B1.";

    private final BinD     _binD;              // bin data for a patient
    private B1P            _pane;              // our parent beat pane
    private JComboBox      _morph;             // mouse selects morph
    private JTextField     _templ;             // field for current template number
    private JTextField     _strip;             // field for current strip (slice) number
    private JTextField     _matches;             // field for current match count
    private JSpin           _bin;              // updowner for physical bins

    private Integer[]      _bins;              // bins with beats created

    void setPane(Object o)
    {
        _pane = (B1P) o;
    } // B1B.setPane()

    /* ------------------------------------------------------------------------
     | o B1B.B1B() - constructor  --
     |
     |   Constructs the creation bar.
     |   o   Creates parent.
     |   o   Gets the bin data for this patient.
     |   o   Builds interior covering bins and morphologies.
     |
     *-----------------------------------------------------------------------*/

    B1B(Mdi parent)
    {
        super(parent);

        _binD = Bin.t.binD();
        binsRedo();

        // combo
        add(_morph = Bar.combo("Fake.Bin.Morph.Fixed", null, Bin.morphInd()));
        add(scanButton());
        if (Ini.iniSingleton.set().booleanValue("ShowTemplateCounts", Sect.EFieldReturnBehavior.Fake))
            add(_templ = Bar.readOnly("9999", "Bar.B1.Templ"));
        add(_strip = Bar.readOnly("9999/9999", "Bar.B1.Strip"));
        add(_matches = Bar.readOnly("9999999", "Bar.B1.Matches"));
        add(_bin = Bar.spin(_bins, "Bar.B1.Bin"));

        Bin.t.setMorph(_morph);
    } //---------------------------------------------------------- B1B.B1B()//

    /**
     * binsRedo -- Update the bins list with the (1-based) bins of the current morphology,
     * and reset the bin spinner to them.
     */
    void binsRedo()
    {
        final IntList bins    = new IntList();
        int          curB = -1, curM = BinD.getMorph();
        final BinD.Data[] records = _binD.data();
        for (int i = 0; i < records.length; ++i)
            if (records[i].morph() == curM && records[i].bin() != curB)
            {
                curB = records[i].bin();
                bins.add(new Integer(curB + 1));
            }

        _bins = bins.toArrayI();
        if (_bin != null && _bins.length > 0)
        {
            _bin._argv = _bins;
            _bin.setVal(_bins[0].intValue());
            _bin.setMin(_bins[0].intValue());
            _bin.setMax(_bins[_bins.length - 1].intValue());
            _bin.repaint();
        }
    }

    @Override
    void action(ActionEvent e, Object src)
    {
        if (Bar.event(e)) return;
        if (src == _morph)                    morph  ( );
        else  if (src == _bin)          setBin ( );
        else  if (src == _scan)   Graph.setAuto(_scan, _pane);
       
    }
    /**
     * update - Update the bar fields from the current beat
     */
    void update()
    {
        final BinD.Data[] data = _pane.data();
        BinD.Data   cur  = data[_pane.cur()];
        Off._cur.set(cur.off());
        _strip.setText(S.ltoa(_pane.curWithEmpty()) + "/" + _binD.numBinBeats()[0]);
        _bin.setVal(BinD.getBin() + 1);
        _matches.setText(S.ltoa(cur.beatCnt()));
        if (_templ != null) _templ.setText(S.ltoa(cur.templ() + 1));
    }


    /* ------------------------------------------------------------------------
     | o B1B.morph() - morph select --
     |
     |   Sets the morphology from the combo and resets the bin if it changed.
     |
     *-----------------------------------------------------------------------*/

    private void morph()
    {
        if (Bin.t.setMorph())
        {
            Bin.bin123(0);     // reset bin to this morphology
        }
    } //---------------------------------------------------------- B1B.morph()//

    private void setBin()                            // goto this bin number
    {
        _binD.setBin(_bin.getIntVal() - 1);             // goto this bin
        Off._cur.set(_binD.cur().off());                // go to offset for cur data
        _pane.makeObj( );             // make obj from cur beat
        _pane.sync( );                // sync worker thread to current object
    } // B1B.setBin()//


    /*--B1B.spin ----------------------------------------------------------------
    |  o   Spin the bin (key code 33 spins down, others up).
    |  o   Beeps when there is only one bin.
    *-----------------------------------------------------------------------*/

    void spin(int code)                      // spin if any direction
    {
        final JButton upDn = code == 33 ? _bin.dnb : _bin.upb;
        if (_bins.length == 1) S.beep( ); // does not wrap
        else
        {
            upDn.doClick( );
            S.msg(Symbol.Bar_Rel_Bin.getText() + ": " + _bin.getIntVal(), 500);
        }

    }

} // B1B class
