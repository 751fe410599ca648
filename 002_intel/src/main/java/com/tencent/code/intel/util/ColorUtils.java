/*
 * Provides the plugin UI's colors, font size and corner radius. Most getters return a JBColor
 * pair, whose first value is used in light themes and the second in dark ones, and several choose
 * different pairs when isNewUI reports the newer IDE UI. The *RGB methods format the current theme
 * colors as CSS-style "rgb(r, g, b)" strings through getRGB. Each call builds new color objects,
 * so callers see theme changes the next time they call.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.lang.reflect.Method;

import javax.swing.UIManager;

/**
 * 主要处理插件颜色工具类
 */
public class ColorUtils {
    public static Color getBackgroundColor() {
        // Reads the panel background at call time, so the value tracks the active theme.
        return UIUtil.getPanelBackground();
    }

    /**
     * 面板背景色
     */
    public static JBColor getPanelBackgroundColor() {
        // Both slots hold the same snapshot, so this color does not switch if the theme changes
        // later.
        return new JBColor(UIUtil.getPanelBackground(), UIUtil.getPanelBackground());
    }

    /**
     * 聊天输入框背景色
     */
    public static JBColor getTextAreBgColor() {
        return new JBColor(0xFFFFFF, 0x46494A);
    }

    /**
     * 聊天输入框文字颜色
     */
    public static JBColor getTextAreColor() {
        return getTextColor();
    }

    /**
     * 文本颜色
     */
    public static JBColor getTextColor() {
        return new JBColor(0x151515, 0xBBBBBB);
    }

    public static JBColor getWhiteColor() {
        return new JBColor(0xFFFFFF, 0xFFFFFF);
    }

    public static JBColor getWhiteBlackColor() {
        return new JBColor(0x000000, 0xFFFFFF);
    }

    public static JBColor getLink() {
        return new JBColor(0x3574F0, 0x3574F0);
    }

    /**
     * 文字占位颜色
     */
    public static JBColor getTextHolderColor() {
        return new JBColor(0x909090, 0x808080);
    }

    public static boolean isDarkStyle() {
        // Delegates to UIUtil.isUnderDarcula, which reports whether the Darcula look and feel is
        // active.
        return UIUtil.isUnderDarcula();
    }

    public static Color getFontColor() {
        // Uses the default foreground of the editor scheme for the current UI theme, not the Swing
        // label color.
        return EditorColorsManager.getInstance().getSchemeForCurrentUITheme().getDefaultForeground();
    }

    /**
     * 获取聊天变量 Localize Chat Variable
     */
    public static JBColor getChatCodeVariableColor() {
        return new JBColor(0x0E09C0, 0xD3BB85);
    }

    /**
     * 获取编辑器背景颜色 Code Window Background
     */
    public static JBColor getEditorBackground() {
        Color defaultBackground = UIUtil.getEditorPaneBackground();
        // The current editor pane background is made brighter for light themes and darker for dark
        // ones, and is computed when this is called.
        return new JBColor(defaultBackground.brighter(), defaultBackground.darker());
    }

    /**
     * 获取缩减引用背景颜色 Reference Background
     */
    public static JBColor getCollapseReferenceBackground() {
        return new JBColor(new Color(235, 236, 240), new Color(30, 31, 34));
    }

    /**
     * 获取聊天输入框边框颜色
     */
    public static JBColor getChatInputBorderColor() {
        return new JBColor(new Color(101, 108, 112), new Color(101, 108, 112));
    }

    /**
     * 获取聊天输入框背景颜色
     */
    public static JBColor getChatInputBackgroundColor() {
        // The new-UI branch uses a different pair from the classic UI.
        if (isNewUI()) {
            return new JBColor(new Color(235, 236, 240), new Color(67, 69, 74));
        }
        return new JBColor(new Color(242, 242, 242), new Color(76, 80, 82));
    }

    /**
     * 文本选中
     */
    public static Color getTextHighlightColor() {
        return new Color(53, 116, 240);
    }

    /**
     * 文本选中背景
     */
    public static JBColor getTextHighlightBgColor() {
        return new JBColor(new Color(215, 225, 252), new Color(56, 122, 199));
    }

    /**
     * 聊天输入框禁用文本颜色
     */
    public static JBColor getDisabledTextColor() {
        return new JBColor(new Color(134, 138, 145), new Color(134, 138, 145));
    }

    public static JBColor getChatInputFocusBorderColor() {
        return new JBColor(new Color(53, 116, 240), new Color(53, 116, 240));
    }

    /**
     * 链接字体颜色
     */
    public static Color getLinkForegroundColor() {
        // namedColor reads the theme key "Hyperlink.linkColor" and falls back to the given pair
        // only when the theme does not define it. The same pattern is used for the hover
        // background.
        return JBColor.namedColor("Hyperlink.linkColor", new JBColor(new Color(0xff0000), new Color(0xee0000)));
    }

    /**
     * 按钮悬停背景色
     */
    public static Color getButtonHoverBackgroundColor() {
        return JBColor.namedColor("ActionButton.hoverBackground", new JBColor(new Color(0xff0000), new Color(0xee0000)));
    }

    /**
     * 文本面板前景色（面板的环境色）
     */
    public static Color getTextPaneForegroundColor() {
        // Falls back to the lazily resolved text foreground when "TextPane.foreground" is
        // undefined.
        return JBColor.namedColor("TextPane.foreground", getTextForegroundColor());
    }

    /**
     * 文本面板的前景色（文本本身的颜色）
     */
    public static Color getTextForegroundColor() {
        // The supplier form resolves the text-area foreground each time the color is used, instead
        // of fixing it now.
        return new JBColor(UIUtil::getTextAreaForeground);
    }

    /**
     * 引用面板文本颜色
     */
    public static Color getReferenceTextColor() {
        return new JBColor(Color.BLACK, Color.WHITE);
    }

    /**
     * 引用面板的链接颜色
     */
    public static Color getReferenceLinkColor() {
        return new JBColor(new Color(0x818594), new Color(0xB4B8BF));
    }

    /**
     * 提问补充区背景
     */
    public static JBColor getChatQuestionBackgroundColor() {
        if (isNewUI()) {
            return new JBColor(0xEEEFF2, 0x2B2E31);
        }
        return new JBColor(0xF6F6F6, 0x3C3F41);
    }

    /**
     * 提问补充区边框
     */
    public static JBColor getChatQuestionBorderColor() {
        if (isNewUI()) {
            return new JBColor(new Color(242, 242, 242), new Color(50, 50, 50));
        }
        return new JBColor(new Color(223, 225, 229), new Color(30, 31, 34));
    }

    public static String getBackgroundColorRGB() {
        return getRGB(UIUtil.getPanelBackground());
    }

    public static String getFontColorRGB() {
        return getRGB(EditorColorsManager.getInstance().getSchemeForCurrentUITheme().getDefaultForeground());
    }

    public static String getSeparatorColorRGB() {
        return getRGB(JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground());
    }

    public static String getDisabledTextColorRGB() {
        return getRGB(UIUtil.getInactiveTextColor());
    }

    public static String getButtonBackgroundColorRGB() {
        return getRGB(UIManager.getColor("Button.background"));
    }

    public static String getDisabledButtonBackgroundColorRGB() {
        return getRGB(UIUtil.getInactiveTextFieldBackgroundColor());
    }

    public static int getFontSize() {
        return JBUI.Fonts.label().getSize();
    }

    public static int getScrollBarRadius() {
        // Returns 10 on macOS and 0 elsewhere.
        return SystemInfo.isMac ? 10 : 0;
    }

    private static Color toDarker(Color color) {
        // Scales each channel by 0.9, truncating toward zero and keeping alpha, so a red channel
        // of 200 becomes 180.
        double factor = 0.9;
        return new Color(Math.max((int) (color.getRed() * factor), 0), Math.max((int) (color.getGreen() * factor), 0),
                Math.max((int) (color.getBlue() * factor), 0), color.getAlpha());
    }

    public static boolean isNewUI() {
        try {
            // 通过反射判断是否为新版 UI，兼容没有该类的旧版本 IDE
            Class<?> experimentalUI = Class.forName("com.intellij.ui.ExperimentalUI");
            Method isNewUIMethod = experimentalUI.getMethod("isNewUI");
            return (Boolean) isNewUIMethod.invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getRGB(Color color) {
        // Alpha is dropped. Color(53, 116, 240) becomes "rgb(53, 116, 240)".
        return String.format("rgb(%d, %d, %d)", color.getRed(), color.getGreen(), color.getBlue());
    }

    public static JBColor getCardBgColor() {
        if (isNewUI()) {
            return new JBColor(0xFFFFFF, 0x393B40);
        }
        return new JBColor(0xECECEC, 0x3C3F41);
    }

    public static JBColor getCardHoverBgColor() {
        if (isNewUI()) {
            // New-UI hover uses the same gray in both themes, while the classic UI uses
            // translucent black at 0.1 and 0.35 alpha.
            return new JBColor(Gray._60, Gray._60);
        }
        return new JBColor(
                ColorUtil.withAlpha(Color.BLACK, 0.1),
                ColorUtil.withAlpha(Color.BLACK, 0.35));
    }

    public static JBColor getCardBorderColor() {
        if (isNewUI()) {
            return new JBColor(0xEBECF0, 0x43454A);
        }
        return new JBColor(0xC9C9C9, 0x323232);
    }

    public static JBColor getLogoBgColor() {
        if (isNewUI()) {
            return new JBColor(0x3574F0, 0x35538F);
        }
        return new JBColor(0x3574F0, 0x3574F0);
    }

    public static JBColor getInlineChatBgColor() {
        if (isNewUI()) {
            // getRGB freezes the theme's current panel background into an int, so the dark value
            // does not follow later theme changes.
            return new JBColor(0xF9FAFB, JBColor.namedColor("Panel.background", new JBColor(Gray.x99, Gray.x78)).getRGB());
        }
        return new JBColor(0xF9FAFB, JBColor.namedColor("Panel.background", Gray.x78).getRGB());
    }

    public static JBColor getInlineChatBorderColor() {
        JBColor borderColor = JBColor.namedColor("Component.separatorColor", new JBColor(Gray.xCD, Gray.x4D));
        // The light variant is a darker copy of the separator color, and the dark variant uses it
        // unchanged.
        return new JBColor(borderColor.darker(), borderColor);
    }
}
