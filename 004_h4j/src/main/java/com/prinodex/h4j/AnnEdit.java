/*
 * Runs a modal-style editor for the parameters shown as rows under the ECG. All parameters, minus
 * the current selection, are sorted into an available list. Buttons move entries between that list
 * and the ordered selection list, or reorder the selection. On confirm, valid writes the selection
 * back to the Parameters.select section in order, re-reads it, and resets the label scroll so the
 * next draw starts from the first row.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.StrVect;

import java.util.Collections;

import javax.swing.JList;

/**
 * A dialog to display and modify the parameters
 * that will be printed under the ECG waveform.
 */
public class AnnEdit extends MDialog
{
    static final String SelVar = "edit.sel";
    static final String OldFn = "ann1old.dat";


    private JList _varList, _selList;
    /**
     * Fields initialize in declaration order, and _vars copies _parm, so _parm must stay declared
     * before it.
     */
    private StrVect _parm = new
        StrVect (Ann.t.getSection ("Parameters").ff ("Value", Sect.EFieldReturnBehavior.Fake));
    private StrVect _sels = new StrVect (Ann.t.getSection ("Parameters.select").ff ("Value", Sect.EFieldReturnBehavior.Fake));
    private StrVect _vars = new StrVect (_parm);
    
    private AnnEdit ()
    {
        defaultPanel ("$app/med/edit.ini");
        Collections.sort (_vars, String.CASE_INSENSITIVE_ORDER);
        // Each selected name removes only its first match, so a name listed twice in Parameters
        // keeps one copy in the available list.
        for (int i=0; i < _sels.size(); i++) {
            String val = _sels.getS (i);
            for (int j=0; j < _vars.size(); j++) {
                if (val.equals (_vars.getS (j))) {
                    _vars.remove (j);
                    break;
                }
            }
        }
        _varList = _res.listV ("vars", _vars, null, true);
        _selList = _res.listV ("varSel", _sels, null, true);

        setVisible (true);
    }






    /**
     * Refuses to open when there is no annotation data or no parameters.
     */
    static void run ()
    {
        if (Ann.t == null)
            S.err ("$Err.Ann.Invalid");
        else if (AnnEcg._parm.length < 1)
            S.err ("$Err.Ann.No.Parms");
        else
            new AnnEdit ();
    }





    @Override
    public boolean valid ()
    {
        if (! super.valid())
            return false;

            // save parameters in new .ini and Ann
        StrList vars = new StrList();
        // Selection order is kept, one "Value = name" line per entry, replacing the section
        // contents.
        for (int i=0; i < _sels.size(); i++) {
            vars.add ("Value = "+_sels.getS (i));
        }
        Ann.t.getSection ("Parameters.select").rep (vars);
        Ann.t.write (true);
        Ann.t.initParm (false);

        if (Root.cur() instanceof Mdi) {
            // The selection count may have shrunk, so an old scroll offset could point past the
            // new rows.
            AnnEcg._labBeg = 0;
            ((Mdi)Root.cur()).panex().setOld();
        }

        if (AnnEx.t.hasData()
        && S.isFile (Ini.iniSingleton.fname (OldFn))) {
            S.jexec ("janno", true, "-old", 512);
        }
        return true;
    }




    @Override
    public boolean action1 (final String cmd)
    {
        // Indices are read before any change; var or sel is null when its list is empty.
        int varInd = _varList.getSelectedIndex();
        int selInd = _selList.getSelectedIndex();
        String var = _vars.size() > 0 ? (String)_varList.getSelectedValue() : null;
        String sel = _sels.size() > 0 ? (String)_selList.getSelectedValue() : null;

        if (cmd.equals ("varadd")) {
            if (var != null) {
                _sels.add (var);
                _vars.remove (varInd);
            }
        }
        else if (cmd.equals ("vardel")) {
            if (sel != null) {
                _vars.add (sel);
                _sels.remove (selInd);
            }
        }
        else if (cmd.equals ("upsel") || cmd.equals ("dnsel") || cmd.equals ("topsel")) {
            if (sel != null) {
                if (cmd.equals ("topsel") && selInd > 0) {
                    _sels.add (0, sel);
                    _sels.remove (selInd+1);
                    if (selInd < _sels.size()-1)
                        selInd++;
                }
                else if (cmd.equals ("upsel") && selInd > 0) {
                    // Example: [A,B,C] with C at 2: add(1,C) gives [A,C,B,C], remove(3) gives
                    // [A,C,B], and selInd becomes 1 so C stays selected.
                    _sels.add (selInd-1, sel);
                    _sels.remove (selInd-- + 1);
                }
                else if (cmd.equals ("dnsel") && selInd < _sels.size()-1) {
                    // Example: [A,B,C] with A at 0: add(2,A) gives [A,B,A,C], remove(0) gives
                    // [B,A,C], and selInd becomes 1.
                    _sels.add (selInd+2, sel);
                    _sels.remove (selInd++);
                }
                _selList.setListData (_sels);
                _selList.setSelectedIndex (selInd);


            }
        }
        else if (cmd.equals ("varaddall")) {
            _vars = new StrVect();
            _sels = new StrVect(_parm);
            Collections.sort (_sels, String.CASE_INSENSITIVE_ORDER);
        }
        else if (cmd.equals ("vardelall")) {
            _sels = new StrVect();
            _vars = new StrVect(_parm);
        }

        //
        // update screen
        //
        if (cmd.startsWith ("var")) {
            Collections.sort (_vars, String.CASE_INSENSITIVE_ORDER);
            _selList.setListData (_sels);
            _varList.setListData (_vars);
            varInd = S.range (0, _vars.size()-1, varInd);
            selInd = S.range (0, _sels.size()-1, selInd);
            _varList.setSelectedIndex (varInd);
            _selList.setSelectedIndex (selInd);
        }
        return false;
    }

}
