/*
 * Read-only pane that shows the model's reasoning text in gray italics. updateText wraps the text
 * with ThemeUtils using the pane's current font and foreground. addText appends to the raw text
 * and renders the whole thing as markdown HTML.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.DynamicPanelType;
import com.tencent.code.intel.util.ThemeUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JEditorPane;

/**
 * The type Reasoning editor panel.
 */
public class ReasoningEditorPanel extends JEditorPane implements DynamicEditorPanel, RefreshColorComponent {

    private Project project;

    private String originalText;

    /**
     * Instantiates a new Reasoning editor panel.
     *
     * @param project      the project
     * @param originalText the original text
     */
    public ReasoningEditorPanel(Project project, String originalText) {
        this.project = project;
        this.originalText = originalText;
        setEditable(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setBorder(JBUI.Borders.empty(5, 10));
        setEditorKit(new CustomHTMLEditorKit());
        setOpaque(false);

        updateText(originalText);
        // 设置斜体字体和灰色前景色
        this.setFont(this.getFont().deriveFont(Font.ITALIC));
        this.setForeground(Color.GRAY);

        updateText(originalText);
    }

    @Override
    public void addText(String text) {
        // Appending renders the full accumulated text through the markdown converter, not through
        // the theme wrapper that updateText uses.
        originalText = originalText + text;
        this.setText(URLUtils.convertMarkdownToHtml(originalText));
        repaint();
    }

    @Override
    public void updateText(String text) {
        originalText = text;
        // The current foreground is used for both color arguments; after construction that is
        // gray, together with the italic font.
        String htmlText = ThemeUtils.loadHtmlText(originalText, getFont(), getForeground(), getForeground());
        this.setText(htmlText);
        repaint();
    }

    @Override
    public void refreshColor(EditorColorsScheme editorColorsScheme) {
    }

    @Override
    public DynamicPanelType getType() {
        return DynamicPanelType.REASONING;
    }
}
