/*
 * Builds the pieces of the empty-conversation guide: a centred greeting icon, and a text block
 * with a large bold title above wrapped, read-only content. Callers choose where to place each
 * panel.
 */
package com.tencent.code.intel.ui.sidebar.conversation.swing;

import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.common.SdkIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GuildView {
    private String title;
    private String content;

    public GuildView(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public JPanel createImageIconPanel() {
        JPanel imageIconPanel = new JPanel();
        imageIconPanel.setLayout(new GridBagLayout());
        JLabel imageIconLabel = new JLabel(SdkIcons.COPILOT_SAY_HI);
        imageIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        imageIconPanel.add(imageIconLabel);
        return imageIconPanel;
    }

    /**
     * Uses a 5-pixel scaled gap between the title and the content.
     */
    public JComponent createWorldPanel() {
        JPanel worldPanel = new JPanel();
        worldPanel.setLayout(new BorderLayout(0, JBUI.scale(5)));
        worldPanel.add(createTitleJLabel(), BorderLayout.NORTH);
        worldPanel.add(createContentJLabel(), BorderLayout.SOUTH);
        return worldPanel;
    }

    private JComponent createTitleJLabel() {
        JBLabel label = new JBLabel(title);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // Under Darcula the title is forced to white. Other themes use the editor scheme's default
        // foreground.
        if (UIUtil.isUnderDarcula()) {
            label.setForeground(new Color(0xFFFFFF));
        } else {
            label.setForeground(EditorColorsManager.getInstance().getSchemeForCurrentUITheme().getDefaultForeground());
        }
        Font font = label.getFont();
        font = font.deriveFont(Font.BOLD, 24.0F);
        label.setFont(font);
        return label;
    }

    /**
     * The content is a wrapped, read-only, non-focusable text area styled with the label font, so
     * long text wraps like a label but cannot take keyboard focus.
     */
    private JComponent createContentJLabel() {
        JBTextArea textArea = new JBTextArea();
        textArea.setText(content);
        textArea.setForeground(EditorColorsManager.getInstance().getSchemeForCurrentUITheme().getDefaultForeground());
        textArea.setFocusable(false);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setBackground(UIUtil.getPanelBackground());
        textArea.setFont(UIUtil.getLabelFont());
        return textArea;
    }
}
