/*
 * Static helpers build Swing pieces used across the UI. They create read-only text panes with the
 * theme background and a fixed paragraph alignment, and borderless icon buttons sized exactly to
 * their icon. They also attach a component inside a text area's border through ComponentBorder and
 * measure a single line's pixel height.
 */
package com.tencent.code.intel.util;

import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.ui.pane.ComponentBorder;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class CopilotUIUtils {

    /**
     * 创建JTextPane
     */
    public static JTextPane createLeftTextPane(){
        JTextPane textPane = new JTextPane();
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setEditable(false);
        // The alignment is applied over the whole current document, which is empty on a new pane,
        // with replace set to false so it merges with any existing paragraph attributes.
        StyledDocument styledDocument = textPane.getStyledDocument();
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_LEFT);
        styledDocument.setParagraphAttributes(0, styledDocument.getLength(), attrSet, false);
        return textPane;
    }

    /**
     * Same as createLeftTextPane except that the paragraph alignment is centred.
     */
    public static JTextPane createCenterTextPane(){
        JTextPane textPane = new JTextPane();
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setEditable(false);
        StyledDocument styledDocument = textPane.getStyledDocument();
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_CENTER);
        styledDocument.setParagraphAttributes(0, styledDocument.getLength(), attrSet, false);
        return textPane;
    }

    /**
     * 获取icon按钮
     */
    public static JButton createIconButton(Icon icon){
        // With an empty border and no content-area fill, only the icon is painted; the preferred
        // size equals the icon's width and height, so layouts add no padding. The icon must be
        // non-null because its size is read.
        JButton button = new JButton(icon);
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setContentAreaFilled(false);
        button.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        return button;
    }

    /**
     * 安装按钮到textarea
     */
    public static void installButtonToTextArea(JComponent sourceComponent, JTextArea parent){
        // The alignment value is the only difference from installButtonToTextAreaLeft, which
        // passes 0.0f; both enable adjusted insets before installing on the text area.
        ComponentBorder cb = new ComponentBorder(sourceComponent);
        cb.setAlignment(0.5f);
        cb.setAdjustInsets(true);
        cb.install(parent);
    }

    public static void installButtonToTextAreaLeft(JComponent sourceComponent, JTextArea parent){
        ComponentBorder cb = new ComponentBorder(sourceComponent);
        cb.setAlignment(0.0f);
        cb.setAdjustInsets(true);
        cb.install(parent);
    }

    /**
     * 获取文件一行的高度
     */
    public static int getLineHeight(JTextComponent textComponent){
        // Delegates to the platform's UIUtil measurement for the component's current font.
        return UIUtil.getLineHeight(textComponent);
    }

    /**
     * 获取文件一行的高度
     */
    public static int getLineHeight(JBLabel label){
        // The FontMetrics height for the label's current font is returned, so a later font change
        // needs a fresh call.
        return label
                .getFontMetrics(label.getFont())
                .getHeight();
    }


}
