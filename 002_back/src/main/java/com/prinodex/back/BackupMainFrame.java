/*
 * Starts the backup tool's window. main reads the command-line arguments into static fields,
 * creates the backup directory and then builds the frame. The constructor reads BackIni settings
 * from that directory, creates Cmd for the menu, and places Status at the bottom and the Edit
 * panel in the centre. Closing the window writes the settings back before exiting. The statics t
 * and _p hold the current frame and panel.
 */
package com.prinodex.back;

import com.prinodex.share.JComboTA;
import com.prinodex.share.Key;
import com.prinodex.share.MMenu;
import com.prinodex.share.MText;
import com.prinodex.share.S;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BackupMainFrame extends JFrame {
  static final String Title= "QRS Backup";
  static final String Version= "Version 1.0.10, "+(char)169+" 2004";
  static final String App= "back";
  //
  static Key _key= null;
  static BackupMainFrame t;
  static String _dirLang, _dirAll, _dirBack;
  static boolean _reportOnly;
  
  static P _p;
  String csvFn() {
    return S.buildFileName(_dirBack, "log.csv");
  }
  
  public class P extends JPanel {
    Edit _edit= new Edit();
    
    P() {
      // Publishes the panel statically as soon as it exists, so other code can reach its Edit.
      _p= this;
      setLayout(new BorderLayout());
      add(_edit, BorderLayout.CENTER);
    }
  }
  
  BackupMainFrame() {
    super(Title);
    t= this;
    S.setTopFrame(this);
    MText._selectAll= true;
    JComboTA._ignoreCase= false;
    // BackIni and Cmd must be built first, because the next lines read BackIni.t and Cmd.t.
    new BackIni(_dirBack);
    new Cmd();
    // Falls back to a default size when the stored bounds are marked faked or are narrower than
    // 10.
    if (BackIni.t._coord._faked || BackIni.t._coord.width<10) {
      S.centerWin(this, 1010, 768-S.hl(5));
    } else {
      setBounds(BackIni.t._coord);
    } 
    getRootPane().setJMenuBar(new MMenu(Cmd.t, "menu.ini"));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new Status(), BorderLayout.SOUTH);
    getContentPane().add(new P(), BorderLayout.CENTER);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        exit();
      }
    });
    setVisible(true);
  }
  
  void exit() {
    // Settings are written before exit so the window bounds persist.
    BackIni.t.write();
    S.saveAndExit();
  }
  //============
  //    MAIN    
  //============
  public static void main(String[] argv) {
    S.init0(argv);
    _dirLang= S.init1(App, "ids.ini", "help.ini");
    _dirAll= S.normalizePathSeparators(S.dirRes()+App+"/all/");
    _key= new Key(S.iniFname(), Key.KST.Kfatal);
    _dirBack= S.buildFileName(S.dirWork(), "back");
    // "-dir" consumes the following argument; a relative value such as "x" is resolved under the
    // working directory.
    for (int i= 0; i<argv.length; ++i) {
      if (argv[i].equals("-dir")) {
        _dirBack= argv[++i];
        if (!S.isDirAbs(_dirBack)) {
          _dirBack= S.buildFileName(S.dirWork(), _dirBack);
        }  
      } else if (argv[i].equals("-report")) {
        _reportOnly= true;
      }
    }
    S.mkdir(_dirBack, true);
    // Runs last because the constructor passes _dirBack to BackIni.
    new BackupMainFrame();
  }
}
