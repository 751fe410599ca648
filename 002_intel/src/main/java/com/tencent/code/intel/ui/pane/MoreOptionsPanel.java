/*
 * Shows centered text between two horizontal lines that fade from transparent at their outer ends
 * to solid next to the text. GridBagLayout places the label. paintComponent measures the label's
 * text itself and draws the lines around that measured position. A resize listener makes each line
 * half the panel width.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class MoreOptionsPanel extends JBPanel {

    private JBLabel label;
    private int gradientWidth = 50;
    private int spacing = 16;
    /**
     * JBColor holds a light-theme and a dark-theme variant; both start variants have zero alpha,
     * which makes the outer end of each line fade out.
     */
    private Color gradientStartColor = new JBColor(new Color(168, 173, 189, 0), new Color(77, 80, 87, 0));
    private Color gradientEndColor = new JBColor(new Color(168, 173, 189), new Color(11054525));
    private Color foreground = new JBColor(new Color(11054525), new Color(11054525));

    public MoreOptionsPanel(String text) {
        setLayout(new GridBagLayout());

        label = new JBLabel(text, JBLabel.CENTER);
        label.setForeground(foreground);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        add(label, gbc);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Update gradient width to be equal to half of the panel width
                gradientWidth = getWidth() / 2;
                // Revalidating and repainting applies the new width at once; until the first
                // resize event the lines stay 50 pixels long.
                revalidate();
                repaint();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();
        int lineHeight = 1; // Height of the horizontal lines

        FontMetrics metrics = g2d.getFontMetrics(label.getFont());
        int labelWidth = metrics.stringWidth(label.getText());
        // The label's position is recomputed from its font metrics rather than read from the
        // laid-out label, so it lines up only while the layout centers the label; for panel width
        // 400 and text width 60, labelX is 170 and leftXEnd is 154.
        int labelX = (width - labelWidth) / 2;
        // Draw left line with gradient
        int leftXEnd = labelX - spacing;
        GradientPaint leftGradient = new GradientPaint(
                leftXEnd - gradientWidth, height / 2, gradientStartColor,
                leftXEnd, height / 2, gradientEndColor
        );
        g2d.setPaint(leftGradient);
        // lineHeight / 2 is 0 in integer math, so the 1-pixel line sits exactly at height / 2;
        // with the numbers above and gradientWidth 200 it spans x = -46 to 154 and is cut off at
        // the panel edge.
        g2d.fillRect(leftXEnd - gradientWidth, height / 2 - lineHeight / 2, gradientWidth, lineHeight);

        // Draw right line with gradient
        int rightXStart = labelX + labelWidth + spacing;
        GradientPaint rightGradient = new GradientPaint(
                rightXStart, height / 2, gradientEndColor,
                rightXStart + gradientWidth, height / 2, gradientStartColor
        );
        g2d.setPaint(rightGradient);
        // The right line mirrors the left: with the same numbers it starts at 170 + 60 + 16 = 246,
        // fades out toward 446, and runs past the right edge.
        g2d.fillRect(rightXStart, height / 2 - lineHeight / 2, gradientWidth, lineHeight);
    }
}
