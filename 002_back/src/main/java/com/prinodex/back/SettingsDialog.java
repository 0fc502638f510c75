package com.prinodex.back;

import com.prinodex.share.MDialog;
import com.prinodex.share.StrList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
   File - Settings: the [Settings] of back.ini and the table columns.
*/
public class SettingsDialog extends MDialog {
  static final String ColF = "col"; // column combos col0, col1, ...

  BackIni _ini = BackIni.t;
  List<JComboBox> _cols = new ArrayList<JComboBox>();

  public SettingsDialog() {
    defaultPanel("$app/dialog.ini", "set", _ini);
    JComboBox combo;
    for (int i = 0; (combo = _res.combo(ColF + i, _ini._fields, _ini.col2text(i), false)) != null; i++)
      _cols.add(combo);
    setVisible(true);
  }

  @Override
  public void save() { // settings and columns to back.ini, then new tables
    StrList cols = new StrList();
    for (int i = 0; i < _cols.size(); i++) {
      int ind = _cols.get(i).getSelectedIndex();
      if (ind > 0) // 0 - no column
        cols.add(_ini._names[ind]);
    }
    if (cols.size() == 0)
      cols.add(BackupTableModel.Backup);
    _ini._vcols = cols;
    super.save();
    BackupTab.t.newCols();
    RestoreTab.t.newCols();
  }
}
