// Stand-in for the host API (com.intellij.openapi.editor.markup.RangeHighlighter): only what the plug-in uses.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;

public interface RangeHighlighter extends RangeMarker {
    int getLayer();

    TextAttributes getTextAttributes();

    HighlighterTargetArea getTargetArea();

    GutterIconRenderer getGutterIconRenderer();

    void setGutterIconRenderer(GutterIconRenderer renderer);
}
