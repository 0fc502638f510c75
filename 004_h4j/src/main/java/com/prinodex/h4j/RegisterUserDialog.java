/*
 * Modal dialog that collects a user name, password, first name and last name, and builds a User
 * from them. One document listener is shared by all four fields, and it enables Create User only
 * while both the user name and the password are non-empty. Pressing Create User builds the User,
 * adds it to the database if one was given, and disposes the dialog in every case. Cancel just
 * disposes it. getUser returns the built User, or null if Create User was never pressed.
 */
package com.prinodex.h4j;

import com.prinodex.share.User;
import com.prinodex.share.UserDatabase;
import com.prinodex.util.gui.GUIAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RegisterUserDialog extends JDialog {
  static final int FIELD_SIZE=15;
  User user;

  JTextField username;
  JTextField password;
  JTextField firstName;
  JTextField lastName;

  private GUIAction createUserAction;
  private UserDatabase userDB;

  /**
   * A single listener instance is attached to every field by addField.
   */
  private DocumentListener createEnableDocuemntListener;

  private RegisterUserDialog() {
    this(null, null);
  }
  
  public RegisterUserDialog(String defaultUsername, UserDatabase userDB) {
    this(null,defaultUsername, userDB);
  }

  public RegisterUserDialog(Component centerTo, String defaultUsername, UserDatabase userDB) {
    super();

    setTitle ("Create new user");
    
    this.userDB = userDB;
    // createActions must run before both panels are built, because addField attaches the listener
    // and createButtonPanel binds the action; in the other order both would still be null.
    createActions();
    
    JPanel dataPanel = createDataPanel(defaultUsername);
    JPanel buttonPanel = createButtonPanel();

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
    getContentPane().add(dataPanel);
    getContentPane().add(buttonPanel);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setModal(true);
    // pack runs before centerTo, so getSize in centerTo reports the packed size.
    pack();
    centerTo(centerTo);
  }

  private void createActions()
  {
    createUserAction = new GUIAction("Create User") {
      public void actionPerformed(ActionEvent e)
      {
        // The user field is set before the database add, so getUser returns this User even when
        // the add fails.
        user = new User(username.getText());
        user.setPassword(password.getText());
        user.setFirstname(firstName.getText());
        user.setLastname(lastName.getText());
        try
        {
          if(userDB != null) {
            userDB.add(user);
          }
        }
        catch (IOException e1)
        {
          // IOException from the database is rethrown unchecked out of actionPerformed. The
          // finally block below still disposes the dialog.
          throw new RuntimeException("Error adding user", e1);
        }
        finally {
          RegisterUserDialog.this.dispose();
        }
      }
    };

    // The action starts disabled. A default user name set later fires insertUpdate, but the action
    // stays disabled until a password is typed.
    createUserAction.setEnabled(false);
    
    createEnableDocuemntListener = new DocumentListener()
    {
        public void changedUpdate(DocumentEvent e)
        {
          testAndEnableButtons();
        }
    
        public void insertUpdate(DocumentEvent e)
        {
          testAndEnableButtons();
        }
    
        public void removeUpdate(DocumentEvent e)
        {
          testAndEnableButtons();
        }
    };
  }

  void testAndEnableButtons()
  {
    if(username.getText().length() > 0 && password.getText().length() > 0) {
      createUserAction.setEnabled(true);
    } else
    {
      createUserAction.setEnabled(false);
    }
  }

  private JPanel createDataPanel(String defaultUsername)
  {
    JPanel dataPanel = new JPanel();
    dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.PAGE_AXIS));

    addField(dataPanel, "User name:", username=new JTextField(FIELD_SIZE));
    // A password field masks its input but is still read through getText, as a JTextField.
    addField(dataPanel, "Password:", password=new JPasswordField(FIELD_SIZE));

    addField(dataPanel, "First name:",firstName=new JTextField(FIELD_SIZE));
    addField(dataPanel, "Last name:", lastName=new JTextField(FIELD_SIZE));

    // Setting the text here happens after the listener is attached, so it triggers
    // testAndEnableButtons.
    if(defaultUsername != null) {
      username.setText(defaultUsername);
    }
    
    return dataPanel;
  }

  private void addField(JPanel dataPanel, String labelText, JTextField field)
  {
    JPanel panel = new JPanel();
    JLabel label = new JLabel(labelText);

    field.getDocument().addDocumentListener(createEnableDocuemntListener);

    panel.add(label);
    panel.add(field);
    dataPanel.add(panel);
  }

  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton();
    okButton.setAction(createUserAction);

    JButton cancelButton = new JButton();

    cancelButton.setAction(new GUIAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        RegisterUserDialog.this.dispose();
      }
    });

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    return buttonPanel;
  }
  
  /**
   * The result is null until Create User has been pressed, for example after Cancel or closing the
   * window.
   */
  public User getUser(){
    return user;
  }

  /**
   * Runs the dialog with no database, so a created user is built but never stored.
   */
  public static void main(String [] args) {
    RegisterUserDialog dialog = new RegisterUserDialog();
    dialog.setVisible(true);
  }
  
  private void centerTo(Component parent)
  {
    // With no parent, the location set by pack and the window system is kept.
    if(parent == null) return;
    
    Point lParent = parent.getLocation();
    Dimension szParent = parent.getSize();
    Dimension szMe = getSize();
    
    // With a parent at (100,100) sized 400x300 and a dialog of 200x100, the location is (100+100,
    // 100+100) = (200,200). A dialog larger than its parent gets a negative offset.
    setLocation(lParent.x + (szParent.width - szMe.width) / 2, lParent.y + (szParent.height - szMe.height) / 2);
  }
}
