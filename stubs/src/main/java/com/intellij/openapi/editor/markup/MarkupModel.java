// Stand-in for the host API (com.intellij.openapi.editor.markup.MarkupModel): only what the plug-in uses.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.List;

public interface MarkupModel {
    RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes attributes, HighlighterTargetArea targetArea);

    RangeHighlighter addLineHighlighter(int line, int layer, TextAttributes attributes);

    RangeHighlighter addLineHighlighter(TextAttributesKey key, int line, int layer);

    void removeHighlighter(RangeHighlighter highlighter);

    void removeAllHighlighters();

    /**
     * Returns a List here, whereas IntelliJ's MarkupModel returns a RangeHighlighter array.
     */
    List<RangeHighlighter> getAllHighlighters();
}
