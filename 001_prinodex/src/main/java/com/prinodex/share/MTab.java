/*
 * A tab dialog that subclasses extend: button events are ignored until the dialog has been shown,
 * and are then routed by command to ok, can, apply or print1, with other commands and every event
 * source handed to the action1 hooks. ok runs apply, which writes into _key only after every Res
 * passes valid(), and closes the dialog only on success. Cancel, the close box and Escape all go
 * through can. The static saved flag is shared by every instance and records whether the last
 * apply succeeded or a cancel cleared it.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MTab extends JDialog implements ActionListener {
   /**
    * Shared by all MTab instances, so after a modal dialog closes the caller reads the outcome of
    * the most recent apply or cancel.
    */
   private static boolean _saved = false;

   public static boolean saved() {
      return _saved;
   }

   public static boolean saved(final boolean save) {
      _saved = save;
      return _saved;
   }

   public JTabbedPane _tab = new JTabbedPane(JTabbedPane.TOP);
   public JPanel _pane = new JPanel(new BorderLayout());
   @SuppressWarnings("WeakerAccess")
   public boolean _ready;
   @SuppressWarnings("WeakerAccess")
   public Res[] _res;
   @SuppressWarnings("WeakerAccess")
   public Key _key;

   /**
    * Subclass hooks: the String form gets commands that action does not know, and the Object form
    * receives every event source.
    */
   public boolean action1(String command) {
      return false;
   }

   public boolean action1(Object source) {
      return false;
   }

   public int print1() {
      return 0;
   }

   public MTab() {
      // Parents to the frame from S.getTopFrame and is always modal, unlike the frame-taking
      // constructors, which keep JDialog's default unless told otherwise.
      super(S.getTopFrame());
      setModal(true);
      init();
   }

   @SuppressWarnings("WeakerAccess")
   public MTab(Frame frame) {
      super(frame);
      init();
   }

   @SuppressWarnings("WeakerAccess")
   public MTab(Frame frame, boolean modal) {
      super(frame, modal);
      init();
   }

   @SuppressWarnings("WeakerAccess")
   public MTab(Frame frame, String title) {
      super(frame, title);
      init();
   }

   @SuppressWarnings("WeakerAccess")
   public MTab(Frame frame, String title, boolean modal) {
      super(frame, title, modal);
      init();
   }

   @Override
   public void setVisible(boolean visible) {
      // Only showing arms the dialog; hiding it leaves _ready set.
      if(visible) _ready = true;
      super.setVisible(visible);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if(_ready) {
         String command = e.getActionCommand();
         Object source = e.getSource();

         // Both hooks run: a known command is handled here, and action1(source) is still called
         // afterwards.
         if(command != null) action(command);
         action1(source);
      }
   }

   @SuppressWarnings("WeakerAccess")
   public void init() {
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent ev) {
            can();
         }
      });

      ActionListener esc = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent command) {
            can();
         }
      };

      // Escape anywhere in the window cancels, the same as the close box.
      getRootPane().registerKeyboardAction(esc, NEMDialogBase._esc, JComponent.WHEN_IN_FOCUSED_WINDOW);
   }

   @SuppressWarnings("WeakerAccess")
   public boolean valid() {
      // A null _res counts as valid; otherwise the first failing entry ends the check.
      if(_res != null) {
         for(int ia = 0; ia < _res.length; ia++) {
            if(!_res[ia].valid()) return false;
         }
      }

      return true;
   }

   @SuppressWarnings("WeakerAccess")
   public boolean action(String command) {
      @SuppressWarnings("UnusedAssignment") boolean Result = true;

      // Result stays true for the four built-in commands even if ok or apply fails; only unknown
      // commands take their result from action1.
      if(command.equals("ok")) ok();
      else if(command.equals("can")) can();
      else if(command.equals("app")) apply();
      else if(command.equals("print")) print1();
      else Result = action1(command);

      return Result;
   }

   public boolean ok() {
      boolean Result = apply();

      if(Result) shutdown();

      return Result;
   }

   public void shutdown() {
      setVisible(false);
      dispose();
   }

   public void can() {
      _saved = false;
      shutdown();
   }

   public boolean apply() {
      // The assignment is deliberate: _saved takes the validation result, so a failed check also
      // clears it and nothing is written.
      if(_saved = valid()) save();

      return _saved;
   }

   public void save() {
      // Each Res writes its value into the shared key, and the key is written once after all of
      // them; without _res or _key nothing happens.
      if(_res != null && _key != null) {
         for(int ia = 0; ia < _res.length; ia++) {
            _res[ia].keyWrite(_key);
         }

         _key.write();
      }
   }
}
