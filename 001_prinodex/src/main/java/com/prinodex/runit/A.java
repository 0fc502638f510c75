/*
 * Builds the main window. It sets up shared state from the arguments, loads the settings and
 * commands, and adds the menu and the button panel. It opens setup when no run records exist, and
 * closing the window saves the settings before exiting.
 */
package com.prinodex.runit;

import com.prinodex.share.MMenu;
import com.prinodex.share.S;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class A extends JFrame {
    static final String Title = "RunIt", Version = "Version 0.0.01, 2003-10-16 \251 2004";
    static A t;

    A(String[] argv) {
        super(Title);
        // Set first, because RunitIni places the window through A.t.
        t = this;
        S.setTopFrame(this);
        S.init0(argv, "res.jar", "runit.ini");
        S.init1("runit", "ids.ini", "help.ini");

        new RunitIni();
        new Cmd();

        // Cmd.t must already exist here, so Cmd is created above.
        getRootPane().setJMenuBar(new MMenu(Cmd.t, "menu.ini"));

        getContentPane().add(new P(), BorderLayout.CENTER);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { exit(); }
        });
        setTitle(RunitIni.t.getTitle());
        setVisible(true);

        if (Run.t._rec.length < 1)
            new Setup();
    }

    void exit() {
        RunitIni.t.write();
        S.saveAndExit();
    }

    public static void main(String[] args) {
        new A(args);
    }
}
