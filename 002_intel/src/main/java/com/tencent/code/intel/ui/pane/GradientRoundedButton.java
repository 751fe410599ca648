/*
 * A call-to-action button: white text on a rounded, left-to-right blue gradient, lighter while the
 * mouse is over it. width and height give its preferred size.
 */
package com.tencent.code.intel.ui.pane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class GradientRoundedButton extends JButton {

    private static final Color START_COLOR = new Color(0x3B86F7);

    private static final Color END_COLOR = new Color(0x5E5CF6);

    private final int arc;

    /**
     * arc is passed as both corner width and height to fillRoundRect. width and height are only a
     * preferred size, so a layout that ignores it may still stretch the button, and the gradient
     * then spans the real width.
     */
    public GradientRoundedButton(String text, int arc, int width, int height) {
        super(text);
        this.arc = arc;
        setPreferredSize(new Dimension(width, height));
        setForeground(Color.WHITE);
        // With the look-and-feel's fill, focus ring and border all off, paintComponent's gradient
        // is the only thing drawn under the text.
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
        // isRollover reports the hover that selects the lighter colours only while rollover is
        // enabled.
        setRolloverEnabled(true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A copy is painted on, so the hint and paint stay off the Graphics that
        // super.paintComponent uses next.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boolean hover = getModel().isRollover();
        g2.setPaint(new GradientPaint(0, 0, hover ? START_COLOR.brighter() : START_COLOR,
                getWidth(), 0, hover ? END_COLOR.brighter() : END_COLOR));
        g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
        g2.dispose();
        // Runs after the fill, so the text is drawn on top of the gradient.
        super.paintComponent(g);
    }
}
