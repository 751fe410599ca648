/*
 * Builds a flat, round-cornered Swing button that paints its own background by state instead of
 * letting the look and feel paint it.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.webview.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class ButtonBuilder {

    /**
     * 创建圆角纯色按钮
     *
     * @param foreground 文字颜色
     * @param arc        圆角大小
     * @param background 背景色
     * @param hover      悬停时的背景色, 为 null 时用背景色
     * @param pressed    按下时的背景色, 为 null 时用悬停色
     * @param border     边框颜色, 为 null 时无边框
     */
    public static JButton createRadCustomColorButton(Color foreground, int arc, Color background, Color hover,
            Color pressed, Color border) {
        // The fallbacks chain: with no pressed color the hover color is used, and with no hover
        // color the background, so a background alone gives one color in every state.
        Color hoverColor = hover == null ? background : hover;
        Color pressedColor = pressed == null ? hoverColor : pressed;
        JButton button = new JButton() {
            @Override
            protected void paintComponent(Graphics g) {
                // Painting happens on a copy of the Graphics, so the antialiasing hint and colors
                // set here do not carry over into the label painting; the copy is disposed after
                // use.
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Pressed is checked before rollover, so a pressed button under the mouse shows
                // the pressed color.
                g2d.setColor(getModel().isPressed() ? pressedColor : getModel().isRollover() ? hoverColor : background);
                // Width and height minus 1 keep the right and bottom edges of the border stroke
                // inside the component.
                g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
                if (border != null) {
                    g2d.setColor(border);
                    g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
                }
                g2d.dispose();
                // Called after the fill so that the text is drawn over the custom background.
                super.paintComponent(g);
            }
        };
        button.setForeground(foreground);
        // These flags stop the look and feel from drawing its own background, border and focus
        // ring over the custom paint.
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setOpaque(false);
        return button;
    }
}
