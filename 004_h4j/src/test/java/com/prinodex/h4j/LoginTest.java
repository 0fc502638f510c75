/*
 * Drives the -login start of the Pro variation from a second thread: a user is registered from the
 * login dialog, a wrong password is tried and the status line recorded, and then the right
 * password logs in. It then checks the user.db line written for that user, and that a change to
 * the slot-1 patient, written by close, is audited under that user's name and id.
 */
package com.prinodex.h4j;

import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * H4J -login: a new user registered from the login dialog goes into user.db,
 * a wrong password is refused with the dialog's message, and the changes to
 * the patient opened are audited under the user logged in.
 */
public class LoginTest {
  @Rule public H4JRule h4j = new H4JRule();

  @Test
  public void loginRegistersRefusesAWrongPasswordAndAuditsThePatient() throws Exception {
    final List<String> status = new ArrayList<String>();
    // The patient file of slot 1 is written in Cp1252 with Windows line ends, so that there is a
    // patient to open and change.
    Files.write(new File(h4j.slot(1), "pat.001").toPath(), "PatientNameLast = Tester\r\n".getBytes("Cp1252"));
    h4j.leave = h4j.leave.or(w -> w instanceof LoginDialog || w instanceof RegisterUserDialog);
    h4j.user(() -> {
      final LoginDialog login = H4JRule.await(LoginDialog.class);
      // invokeLater, not invokeAndWait: the test thread must be free to await the registration
      // dialog that the Register click opens.
      SwingUtilities.invokeLater(() -> {
        login.username.setText("nurse");
        H4JRule.button(login, Symbol.Register_User_Button_Label.getText()).doClick();
      });
      final RegisterUserDialog reg = H4JRule.await(RegisterUserDialog.class);
      SwingUtilities.invokeAndWait(() -> {
        reg.password.setText("secret");
        reg.lastName.setText("Smith");
        H4JRule.button(reg, "Create User").doClick();
      });
      SwingUtilities.invokeAndWait(() -> { login.password.setText("wrong"); login.loginButton.doClick(); });
      // The status line is read on the event thread after the failed login's click has run, so the
      // list holds the one message asserted below.
      SwingUtilities.invokeAndWait(() -> status.add(login.statusLine.getText()));
      SwingUtilities.invokeAndWait(() -> { login.password.setText("secret"); login.loginButton.doClick(); });
    });
    H4JFrame frame = h4j.start(Variation.PRO, "-login");

    Assert.assertEquals("[user name or password incorrect]", status.toString());
    Assert.assertEquals("nurse", frame.currentUser.getUsername());
    String db = read("user.db");
    Assert.assertTrue(db, db.contains("\nnurse:" + frame.currentUser.getPasswordHash() + "::Smith:"));

    Patient.patientSingleton.sectionZero().setField("PatientNameFirst", "Ann");
    Patient.patientSingleton.close();
    String audit = read("pat/1/audit.txt");
    Assert.assertTrue(audit, audit.contains(": user nurse id " + frame.currentUser.getUid() + "\n"));
    Assert.assertTrue(audit, audit.contains("changes: /PatientNameFirst\n"));
  }

  private String read(String name) throws Exception {
    return new String(Files.readAllBytes(new File(h4j.work, name).toPath()), "Cp1252");
  }
}
