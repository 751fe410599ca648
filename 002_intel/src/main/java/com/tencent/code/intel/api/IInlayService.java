/*
 * Draws completion suggestions as editor inlays and manages their life. It measures text width and
 * fonts for the editor, picks single-line or multi-line display at an offset, displays and accepts
 * the suggestion, and disposes all inlays or the preview hint.
 */
package com.tencent.code.intel.api;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.tencent.code.intel.common.InlayAcceptMode;
import com.tencent.code.intel.common.InlayDisplayMode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.List;

public interface IInlayService {


    void acceptInlay();

    /**
     * The width is computed from the first line plus the remaining lines, so multi-line
     * suggestions are sized as a block.
     */
    int calculateWidth(Editor editor, String firstLine, List<String> otherLines);

    Font getFont(Editor editor, String inputText);

    FontMetrics getFontMetrics(Editor editor, Font font);

    float getFontSize(Editor editor);

    List<Inlay<?>> getAllInlays();

    void disposeAllInlays();

    /**
     * 展示类型（单/多行）
     */
    InlayDisplayMode getInlayDisplayMode(Editor editor, int offset, int column);

    /**
     * The first line and the remaining lines are passed separately, together with the display mode
     * and accept mode chosen for this suggestion.
     */
    void display(
        Editor editor,
        String firstLine,
        int offset,
        List<String> otherLines,
        InlayDisplayMode displayMode,
        InlayAcceptMode acceptByLine,
        int column
    );

    /**
     * isFromTriggered tells whether disposal comes from a newly triggered completion or from
     * another cause.
     */
    void disposePreviewInsertionHint(boolean isFromTriggered);
}
