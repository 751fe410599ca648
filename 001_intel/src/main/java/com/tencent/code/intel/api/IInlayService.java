/*
 * Declares the inline-hint contract: showing suggested text as editor inlays in single-segment or
 * multi-segment form, accepting the shown inlay, disposing inlays globally or for one project, and
 * font helpers that size the rendered text.
 */
package com.tencent.code.intel.api;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.TextSegment;
import com.tencent.code.intel.common.InlayAcceptMode;
import com.tencent.code.intel.common.InlayDisplayMode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.List;

public interface IInlayService {
    void acceptInlay();

    int calculateWidth(Editor editor, String text, List<String> solutions);

    Font getFont(Editor editor, String language);

    FontMetrics getFontMetrics(Editor editor, Font textFont);

    float getFontSize(Editor editor);

    List<Inlay<?>> getAllInlays();

    void disposeAllInlays();

    void disposeAllInlays(Project project);

    InlayDisplayMode getInlayDisplayMode(Editor editor, int offset, int currentLine);

    /**
     * The two display overloads differ in their last arguments: this one takes a line width and a
     * flag for trailing line breaks, and the next one takes a tab size.
     */
    void display(Editor editor, String language, int offset, List<String> solutions, InlayDisplayMode currentMode, InlayAcceptMode acceptMode, int lineWidth, boolean postLineBreaks);

    void display(Editor editor, String source, int offset, List<String> solutions, InlayDisplayMode currentMode, InlayAcceptMode acceptMode, int tabSize);

    void displayMultiSegment(Editor editor, String sourceCode, List<TextSegment> segments, InlayAcceptMode acceptMode, int multiple, boolean isPredict);

    void disposePreviewInsertionHint(boolean flashTipIfDisposed);
}
