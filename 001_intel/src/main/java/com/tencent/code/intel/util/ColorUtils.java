/*
 * Central palette for the plugin's Swing UI. Most methods return a JBColor that pairs a
 * light-theme value with a dark-theme value, and the IDE picks one when the color is painted.
 * Others read live colors from the look and feel, the editor scheme or named theme keys, and some
 * turn them into CSS-style "rgb(r, g, b)" strings. Many getters branch on isNewUI, which is
 * checked by reflection each time, so results follow whichever IDE UI mode is active.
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

import javax.swing.UIManager;

public class ColorUtils {

  public static JBColor getWhiteBlackColor() {
    // Black in light themes and white in dark themes, the opposite of the usual background.
    return new JBColor(0, 0xFFFFFF);
  }


  public static JBColor getLink() {
    return new JBColor(0x3574f0, 0x3574f0);
  }

  public static Color getBackgroundColor() {
    return  UIUtil.getPanelBackground();
  }

  // 主题背景色
  public static JBColor getPanelBackgroundColor() {
    // Uses the panel background read at call time for both themes, so it does not switch if the
    // theme changes later.
    return new JBColor(UIUtil.getPanelBackground(), UIUtil.getPanelBackground());
  }


  // 文本
  public static JBColor getTextAreBgColor() {
    return new JBColor(0xffffff, 0x46494a);
  }


  // 文本
  public static JBColor getTextAreColor() {
    return getTextColor();
  }


  public static JBColor getTextColor() {
    return new JBColor(0x151515, 0xbbbbbb);
  }


  public static JBColor getWhiteColor() {
    return new JBColor(0xffffff, 0xffffff);
  }

  // 灰色
  public static JBColor getTextHolderColor() {
    return new JBColor(0x909090, 0x808080);
  }

  /**
   * Tests whether the Darcula look and feel is active, not just any dark theme.
   */
  public static boolean isDarkStyle() {
    return  UIUtil.isUnderDarcula();
  }

  public static Color getFontColor() {
    // Takes the default foreground of the editor scheme that matches the current UI theme.
    return EditorColorsManager.getInstance().getSchemeForCurrentUITheme().getDefaultForeground();
  }

  public static String getBackgroundColorRGB() {
    return getRGB(UIUtil.getPanelBackground());
  }


  public static String getFontColorRGB() {
    return getRGB(EditorColorsManager.getInstance().getSchemeForCurrentUITheme().getDefaultForeground());
  }


  public static int getFontSize() {
    return JBUI.Fonts.label().getSize();
  }

  public static int getScrollBarRadius() {
    // Rounded scroll bar corners on macOS only; other platforms get square ones.
    return SystemInfo.isMac ? 10 : 0;
  }

  /**
   * Scales each channel by 0.9 and truncates, keeping alpha; for example 200 becomes 180 and 255
   * becomes 229.
   */
  private static Color toDarker(Color color) {
    final double darkCoef = 0.9;
    return new Color(Math.max((int) (color.getRed() * darkCoef), 0),
                     Math.max((int) (color.getGreen() * darkCoef), 0),
                     Math.max((int) (color.getBlue() * darkCoef), 0),
                     color.getAlpha());
  }

  /**
   * Drops alpha; Color(53, 116, 240) becomes "rgb(53, 116, 240)".
   */
  public static String getRGB(Color color) {
    return String.format("rgb(%d, %d, %d)", color.getRed(), color.getGreen(), color.getBlue());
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

  public static JBColor getChatCodeVariableColor() {
    return new JBColor(0x0E09C0, 0xd3bb85);
  }

  public static JBColor getEditorBackground() {
    Color defaultBackground = UIUtil.getEditorPaneBackground();
    // Brighter in light themes and darker in dark themes, both based on the editor pane background
    // read at call time.
    return new JBColor(defaultBackground.brighter(), defaultBackground.darker());
  }

  public static JBColor getCollapseReferenceBackground() {
    return new JBColor(new Color(235, 236, 240), new Color(30, 31, 34));
  }

  public static JBColor getChatInputBackgroundColor() {
    if (ColorUtils.isNewUI()) {
      return new JBColor(new Color(235, 236, 240), new Color(67, 69, 74));
    } else {
      return new JBColor(new Color(242, 242, 242), new Color(76, 80, 82));
    }
  }

  /**
   * Gives the same values as the no-argument overload as a plain Color, for callers that pick the
   * theme side themselves.
   */
  public static Color getChatInputBackgroundColor(boolean isBright) {
    if (ColorUtils.isNewUI()) {
      return isBright ? new Color(235, 236, 240) : new Color(67, 69, 74);
    } else {
      return isBright ? new Color(242, 242, 242) : new Color(76, 80, 82);
    }
  }

  public static JBColor getChatInputBorderColor() {
    return new JBColor(new Color(101, 108, 112), new Color(101, 108, 112));
  }

  public static JBColor getCraftInputBackgroundColor() {
    if (ColorUtils.isNewUI()) {
      return new JBColor(new Color(255, 255, 255), new Color(57, 59, 64));
    } else {
      return new JBColor(new Color(255, 255, 255), new Color(57, 59, 64));
    }
  }

  public static JBColor getCraftInputDefaultBorderColor() {
    return new JBColor(new Color(223, 225, 229), new Color(78, 81, 87));
  }

  public static JBColor getCraftChatBorderFocusedColor(){
    return new JBColor(new Color(127, 132, 255), new Color(127, 132, 255));
  }

  public static JBColor getCraftFileIconColor(){
    return new JBColor(new Color(180, 184, 191), new Color(180, 184, 191));
  }

  public static JBColor getCraftEditTipsWarningColor(){
    return new JBColor(new Color(199, 78, 57), new Color(199, 78, 57));
  }

  public static JBColor getCraftEditTipsColor(){
    return new JBColor(new Color(187, 187, 187), new Color(168, 173, 189));
  }

  public static Color getTextHighlightColor(){
    return  new Color(53, 116, 240);
  }

  public static JBColor getChatInputFocusBorderColor() {
    return new JBColor(new Color(53, 116, 240), new Color(53, 116, 240));
  }

  public static JBColor getTextHighlightBgColor(){
    return new JBColor(new Color(215, 225, 252), new Color(56, 122, 199));
  }

  /**
   * Disabled text color.
   */
  public static JBColor getDisabledTextColor() {
    return new JBColor(new Color(134, 138, 145), new Color(134, 138, 145));
  }

  public static Color getLinkForegroundColor(){
    // The named theme key wins when it is defined; the JBColor argument is used only as a
    // fallback.
    return JBColor.namedColor("Hyperlink.linkColor", new JBColor(new Color(255,0,0), new Color(238, 0, 0)));
  }

  public static Color getButtonHoverBackgroundColor(){
    return JBColor.namedColor("ActionButton.hoverBackground", new JBColor(new Color(255,0,0), new Color(238, 0, 0)));
  }

  public static Color getButtonBackgroundColor(){
    // No fallback is given here, so the result depends on the theme defining this key.
    return JBColor.namedColor("ActionButton.background");
  }

  public static Color getTextPaneForegroundColor(){
    return JBColor.namedColor("TextPane.foreground", getTextForegroundColor());
  }

  public static Color getTextForegroundColor(){
    // The supplier is evaluated whenever the color is used, so it follows theme changes.
    return new JBColor(UIUtil::getTextAreaForeground);
  }

  public static Color getReferenceTextColor() {
    return new JBColor(Color.BLACK, Color.WHITE);
  }

  public static Color getReferenceLinkColor(){
    return new JBColor(new Color(129, 133, 148), new Color(180, 184, 191));
  }

  public static JBColor getChatQuestionBackgroundColor() {
    if (ColorUtils.isNewUI()) {
      return new JBColor(0xEEEFF2, 0x2b2e31);
    }
    return new JBColor(0xF6F6F6, 0x3c3f41);
  }

  public static JBColor getChatQuestionBorderColor() {
    if (ColorUtils.isNewUI()) {
      return new JBColor(new Color(242, 242, 242), new Color(50, 50, 50));
    }
    return new JBColor(new Color(223, 225, 229), new Color(30, 31, 34));
  }

  public static JBColor getCardBgColor() {
    if (ColorUtils.isNewUI()) {
      return new JBColor(0xFFFFFF, 0x393b40);
    }
    return new JBColor(0xECECEC, 0x3c3f41);
  }

  public static JBColor getCardHoverBgColor() {
    if (ColorUtils.isNewUI()) {
      return new JBColor(Gray._60, Gray._60);
    }
    // Black overlays at 10% and 35% alpha tint whatever is underneath on hover.
    return new JBColor(ColorUtil.withAlpha(Color.BLACK, 0.10), ColorUtil.withAlpha(Color.BLACK, 0.35));
  }

  public static JBColor getCardBorderColor() {
    if (ColorUtils.isNewUI()) {
      return new JBColor(0xEBECF0, 0x43454a);
    }
    return new JBColor(0xC9C9C9, 0x323232);
  }

  public static JBColor getLogoBgColor() {
    if (ColorUtils.isNewUI()) {
      return new JBColor(0x3574f0, 0x35538f);
    }
    return new JBColor(0x3574f0, 0x3574f0);
  }

  public static  JBColor getInlineChatBgColor() {
    if (ColorUtils.isNewUI()) {
      // The dark side is the themed panel background, resolved once here and stored as a plain RGB
      // int.
      return new JBColor(0xf9fafb, JBColor.namedColor("Panel.background", new JBColor(Gray.x99, Gray.x78)).getRGB());
    }

    return new JBColor(0xf9fafb, JBColor.namedColor("Panel.background", Gray.x78).getRGB());
  }

  public static JBColor getInlineChatBorderColor() {
    JBColor borderColor = JBColor.namedColor("Component.separatorColor", new JBColor(Gray.xCD, Gray.x4D));
    // Uses a darker shade of the separator color for light themes and the plain separator color
    // for dark themes.
    return new JBColor(borderColor.darker(), borderColor);
  }

  /**
   * Looks up ExperimentalUI reflectively; false when it is unavailable.
   */
  public static boolean isNewUI() {
    try {
      Class<?> experimentalUI = Class.forName("com.intellij.ui.ExperimentalUI");
      return (Boolean) experimentalUI.getMethod("isNewUI").invoke(null);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Fallback hover color used when the theme does not define List.hoverBackground.
   */
  private static final JBColor DEFAULT_RENDERER_HOVER_BACKGROUND = new JBColor(0xEDF5FC, 0x464A4D);

  public static JBColor getListHoverBackground() {
    return JBColor.namedColor("List.hoverBackground", DEFAULT_RENDERER_HOVER_BACKGROUND);
  }

  public static JBColor getEditAcceptBackground() {
    return new JBColor(new Color(47, 194, 35), new Color(44, 166, 30));
  }

  public static JBColor getEditRejectBackground() {
    return new JBColor(new Color(209, 24, 24), new Color(184, 20, 20));
  }

  public static JBColor getCrafDescriptionColor() {
    return new JBColor(new Color(134, 138, 145),new Color(134, 138, 145));
  }
}
