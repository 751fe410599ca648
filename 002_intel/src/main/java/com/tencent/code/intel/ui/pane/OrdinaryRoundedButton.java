/*
 * A button painted as a rounded rectangle in its background colour, darker while pressed, with
 * its text centred.
 */
package com.tencent.code.intel.ui.pane;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class OrdinaryRoundedButton extends JButton {

    private final int arc;

    public OrdinaryRoundedButton(String text, int arc) {
        super(text);
        this.arc = arc;
        // Without these, the look-and-feel would draw its own background, focus ring and border
        // around the rounded shape.
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The pressed state comes from the button model, so the darker shade shows only while the
        // mouse is held down on the button.
        g2.setColor(getModel().isPressed() ? getBackground().darker() : getBackground());
        g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
        g2.dispose();
        // Runs last, so the text is drawn over the rounded fill.
        super.paintComponent(g);
    }
}
