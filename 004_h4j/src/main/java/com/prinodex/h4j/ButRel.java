/*
 * Draws a small Swing button showing a morphology's short text: enabled, it fills with the
 * morphology's color, or gray while pressed; disabled, it uses a stock disabled background with
 * gray text. A static block measures a throwaway "X" button once, and every instance shares the
 * resulting size. The constructor hands accelerator, id and listener wiring to Bar, and
 * paintComponent centers the text itself.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * General purpose small colored button for a morphology.
 */
public class ButRel extends JButton {

    private static final Color DisBack;
    private static final Color DisText;
    private static final Dimension Dim;
    Color _color;
    static {
        JButton but  = new JButton("X");
        FontMetrics fm = but.getFontMetrics(but.getFont());
        but.setEnabled(false);
        DisBack = but.getBackground();
        DisText = Color.gray;
        Dim = but.getPreferredSize();
        // The size is the font height plus two by the width of "XXX", whatever the label.
        Dim.height = fm.getHeight() + 2;
        Dim.width = fm.stringWidth("XXX");
    }

    @Override
    public Dimension getPreferredSize() {
        // The same Dimension object goes to every button, so changing it resizes all of them.
        return Dim;
    }

    ButRel(Morph morph,ActionListener listener) {
        super(morph.oneStr());
        _color = morph.color();
        setBorderPainted(false);

        Bar.setAccel(this,morph.and(),Bar.panel(),true);
        Bar.common(this,morph.id(),listener);
    }
    /*
     * This tooltip goes above the button.
     */
    @Override
    public Point getToolTipLocation(MouseEvent e) {
        return new Point(e.getX(),-getSize().height);
    }
    @Override
    protected void paintComponent(Graphics g) {

        Dimension d = getSize();
        FontMetrics f = g.getFontMetrics();
        String txt = getText();
        if (getModel().isEnabled()) {
            g.setColor(getModel().isPressed() ? Color.gray : _color);
            g.fillRect(0,0,d.width,d.height);
            g.setColor(Color.black);
        } else {
            g.setColor(DisBack);
            g.fillRect(0,0,d.width,d.height);
            g.setColor(DisText);
        }
        int hgt = f.getHeight();
        // The first character is passed as the mnemonic, so the text must not be empty or
        // charAt(0) throws; the baseline is mid-height plus about a quarter of the font height.
        BasicGraphicsUtils.drawString(g,txt,txt.charAt(0),((d.width - f.stringWidth(txt))/2),
              (d.height - 1)/2 + (hgt + 1)/4);
    }
}
