/*
 * Shows a modal dialog that asks for a user name and password and looks them up in a UserDatabase.
 * The login action is only enabled while both fields hold text, and pressing Enter triggers it
 * because the login button is the root pane's default button. On a match the found user is kept
 * for getUser and the dialog closes; on a miss a red error appears in the status line. A register
 * button, hidden unless setRegisterNewUsers(true) is called, opens a RegisterUserDialog and copies
 * the registered name back into the user name field.
 */
package com.prinodex.h4j;

import com.prinodex.share.User;
import com.prinodex.share.UserDatabase;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.util.gui.GUIAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LoginDialog extends JDialog {
    JTextField username;
    JTextField password;
    JLabel statusLine = new JLabel("waiting for login");
    Component centerRelativeTo = null;
    JButton loginButton;
    User user;
    private UserDatabase userDB;
    /**
     * Read once while the constructor builds the buttons, and still false at that point, so the
     * register button starts hidden until setRegisterNewUsers is called.
     */
    boolean registerNewUsers = false;
    static final int visualFieldSize = 15;
    private JButton registerButton;

    /**
     * The no-argument constructor builds and packs the whole dialog first, so the database is
     * attached only after the widgets exist.
     */
    public LoginDialog(UserDatabase db) {
        this();
        userDB = db;
    }

    public LoginDialog() {
        super();
        setTitle("Log in");

        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.PAGE_AXIS));
        username = new JTextField(visualFieldSize);
        password = new JPasswordField(visualFieldSize);
        JLabel ulabel = new JLabel (Symbol.Username_Prompt.getText());
        JLabel pLabel = new JLabel (Symbol.Password_Prompt.getText());
        textPanel.add(labelPanel(ulabel, username));
        textPanel.add(labelPanel(pLabel, password));

        JPanel buttonPanel = new JPanel(new FlowLayout());

        loginButton = new JButton(Symbol.Login_Button_Label.getText());

        Action loginAction = new GUIAction("login") {
            public void actionPerformed(ActionEvent e) {
                doLogin();
            }
        };
        loginAction.setEnabled(false); // will be activated when text filled

        // Re-checks both fields on every edit of either one, keeping the login action in step with
        // what has been typed.
        DocumentListener dl = new DocumentListener() {
            public void changedUpdate(DocumentEvent e)  {testAndEnableButtons(loginAction);}
            public void insertUpdate(DocumentEvent e)  {testAndEnableButtons(loginAction);}
            public void removeUpdate(DocumentEvent e){testAndEnableButtons(loginAction);}
        };
        // Dispatches on the action command string, so a button only reaches doRegister or doCancel
        // if its command is set to "register" or "cancel".
        ActionListener al = new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                if ("cancel".equals(e.getActionCommand())) {
                    doCancel();
                } else if ("register".equals(e.getActionCommand())) {
                    doRegister();
                }
            }
        };

        username.getDocument().addDocumentListener(dl);
        password.getDocument().addDocumentListener(dl);
        loginButton.setAction(loginAction);
        registerButton = new JButton(Symbol.Register_User_Button_Label.getText());
        registerButton.setActionCommand("register");
        buttonPanel.add(registerButton);
        if (registerNewUsers) {
            registerButton.setVisible(true);
        } else {
            registerButton.setVisible(false);
        }
        registerButton.addActionListener(al);

        buttonPanel.add(loginButton);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
        getContentPane().add(textPanel);
        getContentPane().add(buttonPanel);
        getContentPane().add(statusLine);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Being modal, setVisible(true) blocks the caller until the dialog is disposed, which is
        // what lets callers read getUser right after showing it.
        setModal(true);
        JRootPane rootPane = getRootPane();
        rootPane.setDefaultButton(loginButton);

        // Packing here gives the dialog its real size before centerTo reads getSize.
        pack();
    }


    /**
     * Centres the dialog relative to the given component.
     * @param parent
     * @param userDB
     */
    public LoginDialog(Component parent, UserDatabase userDB) {
        this(userDB);
        this.centerRelativeTo = parent;
        // Runs after the delegated constructor has packed, so the dialog's size is already known.
        centerTo(centerRelativeTo);
    }

    /**
     * Puts the dialog's top-left corner so both centres coincide; for a parent at (100,100) sized
     * 400x300 and a dialog of 200x100 the result is (200,200).
     */
    private void centerTo(Component parent) {
        if (parent == null) return; // nothing to do here
        Point lParent = parent.getLocation();
        Dimension szParent = parent.getSize();
        Dimension szMe = getSize();
        setLocation(lParent.x + (szParent.width - szMe.width) / 2, lParent.y + (szParent.height - szMe.height)/2);
    }
    private JPanel labelPanel(JLabel l, JTextField f) {
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(l);
        panel.add(f);
        return panel;
    }

    /**
     * Runs with no database, so a login attempt can only show the error message.
     */
    public static void main(String[] args) {
        LoginDialog dialog = new LoginDialog();
        dialog.setRegisterNewUsers(true);
        dialog.setVisible(true);


    }

    /**
     * Null until a login has matched, since user is only assigned in doLogin.
     */
    public User getUser() {
        return user;
    }

    public boolean isRegisterNewUsers() {
        return registerNewUsers;
    }

    public void setRegisterNewUsers(boolean registerNewUsers) {
        this.registerNewUsers = registerNewUsers;
        registerButton.setVisible(registerNewUsers);
        pack();
    }

    /**
     * A failed lookup leaves user null; with no database the lookup is skipped and only the error
     * text is shown.
     */
    private void doLogin() {
        if (userDB != null) {
            user = userDB.findUser(username.getText(), password.getText());
            if (user != null) {
                dispose();
            }
        }
        statusLine.setText("user name or password incorrect");
        statusLine.setForeground(Color.red);
    }

    /**
     * The typed name is passed in as the starting value, and the field is only overwritten when
     * the register dialog returns a user.
     */
    private void doRegister() {
        RegisterUserDialog dialog = new RegisterUserDialog(centerRelativeTo, username.getText(), userDB);
        dialog.setVisible(true);
        User u = dialog.getUser();
        if (u != null) {
            username.setText(u.getUsername());
        }
    }

    private void doCancel() {
        dispose();
    }

    /**
     * Requires both fields to be non-empty: user name "a" with an empty password leaves login
     * disabled.
     */
    private void testAndEnableButtons(Action loginAction) {
        if (username.getText().length() > 0 &&
                password.getText().length() > 0 ) {
            loginAction.setEnabled(true);
        } else {
            loginAction.setEnabled(false);
        }
    }
}
