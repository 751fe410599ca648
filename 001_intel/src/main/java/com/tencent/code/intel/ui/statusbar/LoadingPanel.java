/*
 * Swing panel that draws a spinning ring segment behind a centred icon label. A Swing timer
 * started in the constructor shifts the arc's start angle on each tick and requests a repaint.
 * paintComponent then draws a filled 240 degree sector and covers its middle with a
 * background-coloured disc, which leaves a thick arc. start and stop control the timer, and
 * release drops it for good.
 */
package com.tencent.code.intel.ui.statusbar;

import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.SwingConstants;
import javax.swing.Timer;

public class LoadingPanel extends BorderLayoutPanel {
    private JBLabel iconLabel;//图片部分
    /**
     * Timer delay in milliseconds, read only when begin builds the timer.
     */
    private int speed = 100;//加载速度（ms）
    private Timer timer;
    /**
     * Start angle of the arc in degrees, shared between the timer tick and drawArc.
     */
    private int x = 0;
    private float pgWidthPercent = 0.16f;
    private Color bgColor = JBColor.WHITE;
    private Color pgColor = JBColor.GRAY;

    public LoadingPanel(int speed) {
        this.speed = speed;
        begin();
    }

    public LoadingPanel() {
        begin();
    }

    private void begin() {
        setLayout(new BorderLayout());
        iconLabel = new JBLabel("");
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(iconLabel, BorderLayout.CENTER);
        // Each tick lowers the start angle by 5 degrees. Java2D measures arc angles
        // counter-clockwise, so the arc turns clockwise. At a 50 ms delay that is 100 degrees per
        // second, or one turn every 3.6 seconds.
        timer = new Timer(speed, e -> {
            if (x < 360) {
                x -= 5;
            } else {
                x = 0;
            }
            repaint();
        });
        timer.start();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public void setPgColor(Color pgColor) {
        this.pgColor = pgColor;
    }

    /**
     * 圆弧色宽度占总宽的百分比
     */
    public float getPgWidthPercent() {
        return pgWidthPercent;
    }

    public void setPgWidthPercent(float pgWidthPercent) {
        this.pgWidthPercent = pgWidthPercent;
    }

    public JBLabel getIconLabel() {
        return iconLabel;
    }

    /**
     * restart also resets the initial delay, so the first tick after showing the spinner comes one
     * full delay later.
     */
    public void start() {
        if (timer != null) {
            timer.restart();
        }
    }

    public void stop() {
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * After release the timer field is null, so start and stop become no-ops and the panel stops
     * animating.
     */
    public void release() {
        if (timer != null) {
            timer.stop();
            if (timer.getActionListeners() != null) {
                timer.removeActionListener(timer.getActionListeners()[0]);
            }
        }
        timer = null;

    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    @Override
    public void paintComponent(Graphics page) {
        super.paintComponent(page);
        drawArc(page);

    }

    private void drawArc(Graphics g) {
        // Drawing happens on a copy of the graphics context, so the antialiasing hint does not
        // leak into the caller's context. The copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = (int) getPreferredSize().getWidth();
        int height = (int) getPreferredSize().getHeight();
        int iconX = (int) iconLabel.getBounds().getCenterX();
        int iconY = (int) iconLabel.getBounds().getCenterY();
        // The box is widened to at least twice the label centre, so the circle stays centred on
        // the icon when the laid-out size exceeds the preferred size.
        width = Math.max(width, iconX * 2);
        height = Math.max(height, iconY * 2);
        int centX = width / 2;
        int centY = height / 2;
        // Worked example: a 20x20 box gives a diameter of 20 and a ring thickness of (int)(20 *
        // 0.16) = 3.
        int cWidth = Math.min(width, height);
        int scWidth = (int) (cWidth * pgWidthPercent);//色条宽度，按直径的百分比计算
        //画扇形
        g2d.setColor(pgColor);//色条色
        g2d.fillArc(centX - cWidth / 2, centY - cWidth / 2, cWidth, cWidth, x, 240);
        g2d.setColor(bgColor);//内圆色
        // The inner disc is inset by the ring thickness on every side, e.g. a diameter of 20 - 2*3
        // = 14. That leaves a 3 px band of the sector visible.
        g2d.fillArc(centX - cWidth / 2 + scWidth, centY - cWidth / 2 + scWidth, cWidth - scWidth * 2, cWidth - scWidth * 2, 0, 360);

        g2d.dispose();
    }
}
