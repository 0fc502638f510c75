/*
 * Dialog built from a field-layout list with a title, a scroll field, a border and an OK button,
 * placed exactly over Sig.t's lower pane; getLocationOnScreen() needs that pane to be showing.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.UIDescription;

import javax.swing.JPanel;

public class SigG extends MDialog {
    public SigG() {
        final String[] list = {
                "Title = Bar.Sig.Graph",
                "Field =   2  2    100  20 Scroll  scroll   -",
                "Field =   0 +1      e 2.3 Border  -        -",
                "Field =  88 --.2   10   1 Button  Ok       $Text.Ok",
        };

        final JPanel p = Sig.t.pane1();
        defaultPanel(new UIDescription(list));
        setBounds(p.getLocationOnScreen().x, p.getLocationOnScreen().y, p.getWidth(), p.getHeight());
        setVisible(true);
    }
}
