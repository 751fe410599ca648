/*
 * Paints the stored text as centered, orange-red lines stacked upward from the bottom edge of an
 * otherwise ordinary tool-window panel, and skips drawing entirely when the text is null or empty.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.webview.ui;

import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import org.apache.http.util.TextUtils;

public class TextBackgroundPanel extends SimpleToolWindowPanel {

    private String text;

    public TextBackgroundPanel(String text) {
        super(true, true);
        setLayout(new BorderLayout());
        setBorder(null);
        this.text = text;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g); // 调用父类的 paintComponent

        // Checking before the cast and font setup means a panel built with null or "" behaves like
        // a plain panel.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // 设置文本样式
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Font font = UIUtil.getLabelFont(); // 使用标签的默认字体
        g2d.setFont(font);
        g2d.setColor(new Color(210, 68, 22));

        // 拆分文本成多行
        String[] lines = text.split("\n");
        FontMetrics fm = g2d.getFontMetrics();
        // Two extra pixels are added between lines, so each line occupies the font height plus 2.
        int lineHeight = fm.getHeight() + 2; // 行高加上间距

        // 从下向上绘制
        int startY = getHeight() - fm.getDescent() - 5; // 从底部开始绘制，保留一些边距
        for (int i = lines.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(lines[i])) {
                Rectangle2D bounds = fm.getStringBounds(lines[i], g2d);
                // When a line is wider than the panel, x goes negative and the line is clipped
                // equally on both sides.
                int x = (getWidth() - (int) bounds.getWidth()) / 2; // 居中对齐
                // The last line sits at startY and each earlier line rises one lineHeight per
                // step; with three lines, i = 0 is drawn 2 * lineHeight above it. Blank lines are
                // not drawn but still keep their slot.
                int y = startY - (lines.length - 1 - i) * lineHeight;

                // 直接绘制文本
                g2d.drawString(lines[i], x, y);
            }
        }
    }
}
