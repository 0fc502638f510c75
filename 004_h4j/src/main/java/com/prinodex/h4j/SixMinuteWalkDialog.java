/*
 * Builds and shows a modal dialog for a six-minute walk record, with its layout loaded from
 * "$app/6mwa.ini". Each combo box named "6MWA." plus a constant of the enum below gets its options
 * from a global ini section, or from a symbol default when that section is absent. It then reads
 * its stored value from the patient's key. A reasons list is filled the same way, but from the
 * patient's own section. All controls are filled before the dialog is made visible.
 */
package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.MDialog;
import com.prinodex.share.NMComboBox;
import com.prinodex.share.NMList;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class SixMinuteWalkDialog extends MDialog {

    /**
     * Each constant maps to a combo box named "6MWA." plus the constant's name (WalkPace gives
     * "6MWA.WalkPace"), to the ini section listing its choices, and to a fallback symbol list.
     */
    enum controlInfo {

        BaseDysDesc("h.borgscale_list", Symbol.BorgScale_list_default),
        BaseFatDesc("h.borgscale_list", Symbol.BorgScale_list_default),
        PostDysDesc("h.borgscale_list", Symbol.BorgScale_list_default),
        PostFatDesc("h.borgscale_list", Symbol.BorgScale_list_default),
        WalkPace("h.6mwa_walkpace_list", Symbol.SixMinute_walkpace_default);
        private String list;
        private Symbol defaultList;

        private controlInfo(String list, Symbol defaultList) {
            this.list = list;
            this.defaultList = defaultList;
        }

        public String getControlName() {
            return "6MWA." + name();
        }

        public String getList() {
            return list;
        }

        public Symbol getDefaultList() {
            return defaultList;
        }
    }
    private Patient patient;

    public SixMinuteWalkDialog(Patient p) {
        patient = p;
        panels();
        setModal(true);
        setVisible(true);
    }

    /**
     * The layout must load before controls are looked up by name; the key is bound and read only
     * after every control is filled.
     */
    private void panels() {
        defaultPanel("$app/6mwa.ini", null, null);

        for (controlInfo ci : controlInfo.values()) {
            configureCombo(ci);
        }
        configureReasons();
        _key = patient.key();
        _res.keyRead(_key);

    }

    private void configureReasons() {
        // Unlike the combo boxes, the reasons come from the patient's section rather than the
        // global ini, with the symbol default as fallback.
        Sect s = patient.getSection("h.6mwa_reasons_list", Key.SST.AllowNullResult);
        String[] list;
        if (null == s) {
            list = Symbol.SixMinute_Reasons_default.getTextList().toArrayS();
        } else {
            list = s.getLines();
        }

        // A null list skips both setup and reading.
        NMList combo = _res.newlist("$6MWA_Reasons", false);
        if (null != combo) {
            combo.setupOptions(list);
        }

        // make sure the section exists before the list reads from it
        patient.key().getSection("6MWA_Reasons", Key.SST.AddIfMissing);
        if (null != combo) {
            combo.readFrom(patient.key());
        }

    }

    private void configureCombo(controlInfo ci) {

        String controlName = ci.getControlName();
        NMComboBox combo = (NMComboBox) _res.findComboBoxControl(controlName);
        List<String> strList = getList(ci);
        DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();
        // A null list leaves the combo's model as it is; options are added first, then the
        // patient's stored value is read in.
        if (null != strList) {
            for (String s : strList) {
                model.addElement(s);
            }
        }
        combo.readFrom(patient.key());

    }

    /**
     * The global ini section wins when present (a copy of its raw lines); otherwise the constant's
     * default symbol supplies the text list.
     */
    private List<String> getList(controlInfo ci) {

        String settingsListName = ci.getList();
        Sect s = Ini.iniSingleton.getSection(settingsListName, Key.SST.AllowNullResult);
        if (null == s) {
            return ci.getDefaultList().getTextList();
        }
        return s.getRawLinesCopy();

    }

    @Override
    public void save() {
        super.save();
    }

}
