package com.prinodex.h4j;

import com.prinodex.share.Variation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * H4J -login: a new user registered from the login dialog goes into user.db,
 * a wrong password is refused with the dialog's message, and the changes to
 * the patient opened are audited under the user logged in.
 */
public class LoginTest extends H4JRun {
  @Test
  public void loginRegistersRefusesAWrongPasswordAndAuditsThePatient() throws Exception {
    final List<String> status = new ArrayList<String>();
    _driven.add(LoginDialog.class);
    _driven.add(RegisterUserDialog.class);
    user(() -> {
      final LoginDialog login = await(LoginDialog.class);
      later(() -> { login.username.setText("nurse"); button(login, "register").doClick(); });
      final RegisterUserDialog reg = await(RegisterUserDialog.class);
      edt(() -> {
        reg.password.setText("secret");
        reg.lastName.setText("Smith");
        button(reg, "Create User").doClick();
      });
      edt(() -> { login.password.setText("wrong"); login.loginButton.doClick(); });
      edt(() -> status.add(login.statusLine.getText()));
      edt(() -> { login.password.setText("secret"); login.loginButton.doClick(); });
    });
    start(Variation.PRO, 0, "-login");

    Assert.assertEquals("[user name or password incorrect]", status.toString());
    Assert.assertEquals("nurse", _frame.currentUser.getUsername());
    Assert.assertTrue(read("user.db"), read("user.db").contains("\nnurse:" + _frame.currentUser.getPasswordHash() + "::Smith:"));

    Patient.patientSingleton.sectionZero().setField("PatientNameFirst", "Ann");
    Patient.patientSingleton.close();
    String audit = read("pat/1/audit.txt");
    Assert.assertTrue(audit, audit.contains(": user nurse id " + _frame.currentUser.getUid() + "\n"));
    Assert.assertTrue(audit, audit.contains("changes: /PatientNameFirst\n"));
  }
}
