/*
 * Builds the main panel: Res lays out one tabbed control from a UIDescription, which then gets
 * Backup and Restore tabs, and each tab change recolours the titles so that the selected tab shows
 * blue.
 */
package com.prinodex.back;

import com.prinodex.share.Res;
import com.prinodex.share.UIDescription;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
   Back-Restore panel.
*/
public class Edit extends JPanel {
    /**
     * Last panel built, for access from elsewhere.
     */
    static Edit t;
   Res _res;
   JTabbedPane _tab;
   Color _fore, _back;
   public Edit() {
      
final UIDescription uid = new UIDescription();
uid.addControl("1  0 200 100 tabbed tab -");
      t = this;
      _res = new Res(BackupMainFrame.t, uid, true);
      _tab = _res.findTabbedPaneControl("tab");
      _tab.addTab("Backup", null, new BackupTab());
      _tab.addTab("Restore", null, new RestoreTab());
      _fore = _tab.getForegroundAt(0);
      _back = Color.lightGray;
      tabColor(0);
      _tab.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            tabColor(_tab.getSelectedIndex());
         }
      });
      _res.layoutAndFocus(this);
   }
/**
 * Works on two tabs: (cur + 1) % 2 is the other one, so cur 1 makes tab 1 blue and tab 0 black.
 */
void tabColor(int cur) {
   _tab.setForegroundAt(cur, Color.blue);
   _tab.setBackgroundAt(cur, _back);
   _tab.setForegroundAt(cur = ++cur % 2, Color.black);
   _tab.setBackgroundAt(cur, _back);
   

}
}
