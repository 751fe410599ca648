// Stand-in for the host API (com.intellij.util.ui.JBUI): only what the plug-in uses (no scaling: factor 1).
package com.intellij.util.ui;

import com.intellij.ui.JBColor;
import com.intellij.util.ui.components.BorderLayoutPanel;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

public class JBUI {
    /**
     * The platform's JBUI.scale multiplies the value by the IDE's user scale factor, so every
     * size, inset and border built through this class comes out larger on a scaled screen than it
     * does here.
     */
    public static int scale(int value) {
        return value;
    }

    public static Dimension size(int width, int height) {
        return new Dimension(scale(width), scale(height));
    }

    public static Insets insets(int top, int left, int bottom, int right) {
        return new Insets(scale(top), scale(left), scale(bottom), scale(right));
    }

    public static Insets insets(int topBottom, int leftRight) {
        return insets(topBottom, leftRight, topBottom, leftRight);
    }

    public static Insets emptyInsets() {
        return new Insets(0, 0, 0, 0);
    }

    public static Insets insetsTop(int top) {
        return insets(top, 0, 0, 0);
    }

    public static Insets insetsLeft(int left) {
        return insets(0, left, 0, 0);
    }

    public static Insets insetsRight(int right) {
        return insets(0, 0, 0, right);
    }

    public static class Borders {
        public static JBEmptyBorder empty(int top, int left, int bottom, int right) {
            return new JBEmptyBorder(scale(top), scale(left), scale(bottom), scale(right));
        }

        public static JBEmptyBorder empty(int topAndBottom, int leftAndRight) {
            return empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
        }

        public static JBEmptyBorder empty(int offsets) {
            return empty(offsets, offsets, offsets, offsets);
        }

        public static JBEmptyBorder empty() {
            return empty(0);
        }

        public static JBEmptyBorder emptyTop(int offset) {
            return empty(offset, 0, 0, 0);
        }

        public static JBEmptyBorder emptyLeft(int offset) {
            return empty(0, offset, 0, 0);
        }

        public static JBEmptyBorder emptyBottom(int offset) {
            return empty(0, 0, offset, 0);
        }

        public static JBEmptyBorder emptyRight(int offset) {
            return empty(0, 0, 0, offset);
        }

        public static Border customLine(Color color, int top, int left, int bottom, int right) {
            return BorderFactory.createMatteBorder(scale(top), scale(left), scale(bottom), scale(right), color);
        }
    }

    public static class Fonts {
        public static JBFont label() {
            return JBFont.label();
        }
    }

    public static class Panels {
        public static BorderLayoutPanel simplePanel() {
            return new BorderLayoutPanel();
        }
    }

    public static class CurrentTheme {
        public static class CustomFrameDecorations {
            public static Color separatorForeground() {
                return JBColor.namedColor("Separator.separatorColor", new JBColor(0xCDCDCD, 0x515151));
            }
        }

        public static class Popup {
            public static Color separatorColor() {
                return JBColor.namedColor("Popup.separatorColor", new JBColor(0xD1D1D1, 0x515151));
            }
        }

        public static class Button {
            public static Color defaultButtonColorEnd() {
                return JBColor.namedColor("Button.default.endBackground", new JBColor(0x3574F0, 0x3574F0));
            }
        }

        public static class SegmentedButton {
            public static final Color SELECTED_BUTTON_COLOR = JBColor.namedColor("SegmentedButton.selectedButtonColor", new JBColor(0xFFFFFF, 0x43454A));
        }
    }
}
