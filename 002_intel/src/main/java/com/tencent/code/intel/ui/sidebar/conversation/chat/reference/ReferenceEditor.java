/*
 * Read-only, syntax-coloured code viewer for a reference chunk, built on EditorTextField with the
 * given file type. createEditor restyles the editor the field creates: global colour scheme,
 * padding, as-needed scrollbars, and no caret, line numbers, folding, soft wraps or incremental
 * search. getPreferredSize caps the height near thirty lines, so long chunks scroll instead of
 * growing the surrounding panel.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.reference;

import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.actions.IncrementalFindAction;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;

import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;

public class ReferenceEditor extends EditorTextField {

    private final int maxLine = 30;

    private EditorEx editorEx;

    public ReferenceEditor(Project project, String content, FileType fileType) {
        super(content, project, fileType);

        setDoubleBuffered(false);
        // Multi-line mode plus viewer mode: the content shows across lines and cannot be edited.
        setOneLineMode(false);
        setViewer(true);

        setOpaque(true);
    }

    @NotNull
    @Override
    protected EditorEx createEditor() {
        EditorEx inherited = super.createEditor();
        EditorColorsScheme global = EditorColorsManager.getInstance().getGlobalScheme();
        inherited.setColorsScheme(global);
        inherited.setBorder(JBUI.Borders.empty(8, 12));
        inherited.setHorizontalScrollbarVisible(true);
        inherited.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        inherited.setVerticalScrollbarVisible(true);
        inherited.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Turns off the incremental find action for this editor.
        inherited.putUserData(IncrementalFindAction.SEARCH_DISABLED, true);
        inherited.setViewer(true);
        inherited.setCaretVisible(false);
        inherited.setCaretEnabled(false);
        EditorSettings editorSettings = inherited.getSettings();
        editorSettings.setLineNumbersShown(false);
        editorSettings.setLineMarkerAreaShown(false);
        editorSettings.setAutoCodeFoldingEnabled(false);
        // With soft wraps off, long lines scroll through the as-needed horizontal scrollbar.
        editorSettings.setUseSoftWraps(false);
        editorSettings.setAnimatedScrolling(true);
        editorSettings.setBlinkCaret(false);
        editorSettings.setRightMarginShown(false);
        editorSettings.setShowIntentionBulb(false);
        inherited.getScrollPane();
        editorEx = inherited;
        return inherited;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Cap the height at maxLine + 1 lines
        if(size.height >= maxLine * getLineHeight()) {
            size.height = (maxLine + 1) * getLineHeight();
        }
        return new Dimension(size.width, size.height + getLineHeight());
    }

    private int getLineHeight() {
        // Line height comes from the component font's metrics.
        return getFontMetrics(getFont()).getHeight();
    }
}
