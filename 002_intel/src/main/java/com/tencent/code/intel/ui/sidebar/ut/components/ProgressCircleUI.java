/*
 * Paints a progress bar as a ring: a grey track and, over it, an arc in the bar's foreground
 * colour that grows clockwise from the top with the progress.
 */
package com.tencent.code.intel.ui.sidebar.ut.components;

import com.intellij.ui.JBColor;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class ProgressCircleUI extends BasicProgressBarUI {

    /**
     * The preferred size is made square from the larger of the two sides, so a bar that asks for
     * 140 by 12 gets 140 by 140 and the ring is not squeezed.
     */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        Dimension size = super.getPreferredSize(c);
        int side = Math.max(size.width, size.height);
        return new Dimension(side, side);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Insets insets = progressBar.getInsets();
        // The smaller inner side is used so the whole ring fits inside the insets on both axes.
        int side = Math.min(progressBar.getWidth() - insets.left - insets.right, progressBar.getHeight() - insets.top - insets.bottom);
        if (side <= 0) {
            return;
        }
        // The stroke is an eighth of the side but at least 2 pixels; the ring is inset by half a
        // stroke because the stroke is centred on the outline, so side 40 gives stroke 5, diameter
        // 35 and an outer edge exactly 40 wide.
        float stroke = Math.max(2f, side / 8f);
        double x = insets.left + stroke / 2;
        double y = insets.top + stroke / 2;
        double diameter = side - stroke;
        // A copy of the graphics carries the hints and stroke, so the caller's graphics keep
        // theirs.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setColor(JBColor.GRAY);
        g2.draw(new Ellipse2D.Double(x, y, diameter, diameter));
        g2.setColor(progressBar.getForeground());
        // Angle 90 is the top, and a negative extent runs clockwise: at 25 percent the extent is
        // -90, ending at three o'clock.
        g2.draw(new Arc2D.Double(x, y, diameter, diameter, 90, -360 * progressBar.getPercentComplete(), Arc2D.OPEN));
        g2.dispose();
    }
}
