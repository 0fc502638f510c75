/*
 * Builds the application's menu bar from the key file at S.dirApp()+"/en/"+menu. Each section of
 * that file becomes a top-level JMenu. Its field lines become items, separators or nested
 * submenus, added by the recursive jmAdd. Every item sends its lower-cased field name as its
 * action command to the one listener passed in. The static lists _settings and _check collect
 * settings and checkbox items as they are built, and removeItem keeps both lists in step when an
 * item is taken out.
 */
package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.MenuListener;

/**  This class represents the main menu.<br>
 * It is derived from JMenuBar.
 */
public class Menu extends JMenuBar {  
  /**
   * Static, so it holds the last Menu constructed.
   */
  static Menu menuInstance;
  static List<JMenuItem> _settings = new ArrayList<JMenuItem>(); // List of settings (from the Settings menu).
  static List<JMenuItem> _check = new ArrayList<JMenuItem>(); // Checkbox items, set by jmAdd.
  
  // Constructor.
  Menu(ActionListener listener, String menu) {
    Key key = new Key(S.dirApp()+"/en/"+menu,Key.KST.Kfatal);
    Sect sect;
    String txt=null;

    menuInstance = this;
    // getSection returns null past the last section, which ends the loop.
    for(int ia=0;(sect = key.getSection(ia)) != null;ia++) {
      txt = sect.fAnd("Name");
      if(txt.charAt(0) == '$')
        txt = S.ifAnd(txt.substring(1));
      JMenu jm = new JMenu(txt);            
      // The mnemonic is read from the static Sect._and, so this call stays directly after the name
      // lookup.
      jm.setMnemonic(Sect._and);
      jmAdd(listener,jm,sect,0,sect.length());
      // A section with no items still appears and reports through MenuListener, with its
      // lower-cased name without '$' as action command; e.g. Name "$Tools" gives "tools".
      if(jm.getItemCount() == 0 && listener instanceof MenuListener) { // If empty menu...
        txt = sect.fAnd("Name").toLowerCase();
        if(txt.charAt(0) == '$')
          txt = txt.substring(1);
        jm.addMenuListener((MenuListener)listener);
        jm.setActionCommand(txt);
      }
      add(jm);
    }
  }
  //==================================================================================
  private void jmAdd(ActionListener listener, JMenu jm, Sect sect, int iBeg, int iEnd) {
    String fld;
    String arg0;
    StringTokenizer p;
    String txt=null;
    boolean subst; // True if the field line starts with '$'.

    for(int ia=iBeg;ia < iEnd && !S.isBlank(fld = sect.findFieldLine(ia));ia++) {
      // For a '$' line the whole rest of the line is the key and S.ifAnd gives the label;
      // otherwise the key is the first token and the label is looked up later.
      if(subst = fld.charAt(0) == '$') {
        arg0 = fld.substring(1);
        txt = S.ifAnd(arg0); // ($arg1 for Nest.Xxxxx...).
      }
      else {
        p = new StringTokenizer(fld);
        arg0 = p.nextToken();
      }
      if(arg0.charAt(0) == ';' || arg0.equalsIgnoreCase("Name"))
        continue; // Skip comments and the Name field.
      if(arg0.startsWith("Nest.")) { 
        int ib;
        // The submenu ends at the next line equal to arg0, so an opening "$Nest.X" needs the
        // closing line "Nest.X".
        for(ib=ia+1;ib < iEnd && !sect.findFieldLine(ib).equals(arg0); ib++); // Look for the matching closing line.
        if(ib >= iEnd)
          S.fatal("Bad nesting: "+arg0);
        txt = sect.fAnd(arg0);
        if(txt.charAt(0) == '$')
          txt = S.ifAnd(txt.substring(1));
        JMenu jm1 = new JMenu(txt);
        jm1.setMnemonic(Sect._and);
        jmAdd(listener,jm1,sect,ia+1,ib);
        jm.add(jm1);
        // Jumping to the closing line lets ia++ step past it; e.g. opening at 3 and closing at 7
        // builds the submenu from 4 to 6 and resumes at 8.
        ia = ib;
      }
      else if(arg0.equalsIgnoreCase("separator"))
        jm.addSeparator();
      else {
        if(!subst)
          txt = sect.fAnd(arg0);
        if(!S.isBlank(txt)) {
          JMenuItem item;
          String action = arg0.toLowerCase(Locale.US);
          if(action.indexOf(".check") > -1) {
            item = new JCheckBoxMenuItem(txt);
            _check.add(item); // Add to extra checkbox list.
          }
          else
            item = new JMenuItem(txt);
          // The prefix is 16 characters, so "menu.review.oxi.trend" becomes "menu.review.trend";
          // the ".check" test above has already seen the full name.
          if(action.startsWith("menu.review.oxi.")) // Map oxi review items to the plain review actions.
            action = "menu.review."+action.substring(16);
          Sect.setAcceleratorMnemonic(item); // Add the accelerator key and mnemonic.
          item.setActionCommand(action);
          item.setToolTipText(S.help(action));
          item.addActionListener(listener);
          // Only the '$' form of the line matches, so a settings line without '$' is not added.
          if(fld.startsWith("$Menu.Settings.")) // If one of the settings...
            _settings.add(item);
          jm.add(item);
        }
      }
    }
  }
  //------------------------------------------------------------------------------
  // Remove sub-menu function. Return true if found.
  protected boolean removeSubmenu(String menuName) {
    JMenuBar menu = (JMenuBar)this;
    int count = menu.getMenuCount();

    for(int i=0;i < count; i++) {
      JMenu subMenu = menu.getMenu(i);
      String submenuName = subMenu.getText();

      if(menuName.equals(submenuName)) {
        menu.remove(i);
        return(true);
      }
    }
    return(false);
  }
  //------------------------------------------------------------------------------
  // Return true if a menu was removed.
  boolean removeMenu(String action) {
    JMenu m = S.menuGetMenu(this,action);
    if(m != null)
      this.remove(m);
    return m != null;
  }
  //------------------------------------------------------------------------------
  boolean removeItem(String action) {
    // Each list is matched ignoring case, and only its first matching entry is dropped, whatever
    // S.menuRemoveItem returned.
    boolean Result = S.menuRemoveItem(this, action);

    for(int ia=0;ia < _settings.size(); ia++) { 
      JMenuItem item = _settings.get(ia);
      if(item.getActionCommand().equalsIgnoreCase(action)) {
        _settings.remove(ia);
        break;
      }
    }
    for(int ia=0;ia < _check.size(); ia++) { 
      JMenuItem item = _check.get(ia);
      if(item.getActionCommand().equalsIgnoreCase(action)) {
        _check.remove(ia);
        break;
      }
    }
    return Result;
  }
}
