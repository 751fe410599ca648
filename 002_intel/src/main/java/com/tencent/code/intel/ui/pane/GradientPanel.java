/*
 * Paints a pill-shaped diagonal gradient background and draws a banner image over it. The
 * constructor loads the image from the classpath once into bgImage, and paintComponent fills the
 * gradient first and then draws the image. If the image fails to load, only the image is missing
 * and the gradient still shows.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.login.WXQRCodePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class GradientPanel extends JBPanel {

    /**
     * Only its sign is used: any positive value selects the rounded fill, while the corner arcs
     * come from the panel height.
     */
    private int radius = 10;

    private Project project;

    // 渐变的起始颜色
    private Color startColor = new Color(245, 93, 119);
    // 渐变的结束颜色
    private Color endColor = new Color(252, 164, 141);

    private Image bgImage;

    public GradientPanel(Project project) {
        this.project = project;
        // 获取背景图片
        try (InputStream darkPicStream = this.getClass().getResourceAsStream("/icons/copilot_banner_activity_bg_img.png")) {
            // A missing resource gives a null stream, which ImageIO.read rejects with an
            // exception; the catch logs it and bgImage stays null.
            bgImage = ImageIO.read(darkPicStream);
        } catch (Exception e) {
            LogManager.info(WXQRCodePanel.class, "get gradient panel image failed, e: " + e);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Arc width and height both equal the panel height, so each end is a full semicircle: a
        // 200x40 panel gets 40x40 arcs, which round its ends with a 20-pixel radius.
        Dimension arcs = new Dimension(this.getHeight(), this.getHeight());

        final Graphics2D g2d = (Graphics2D) g;
        GradientPaint gradientPaint = new GradientPaint(0,0,startColor, this.getWidth(), this.getHeight(), endColor);

        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setPaint(gradientPaint);

        // rounded corners when a radius is set
        if (radius > 0) {
            g2d.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), arcs.width, arcs.height);
        } else {
            g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        // img
        if (bgImage != null) {
            // The image is always scaled to 50x50 and drawn 10 pixels in from the left at the top,
            // whatever its own size.
            g.drawImage(bgImage, 10,0,50, 50, this);
        }

    }
}
