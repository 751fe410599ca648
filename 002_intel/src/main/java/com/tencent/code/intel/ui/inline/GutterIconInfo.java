/*
 * The inline chat gutter icon of one editor: the line it stands on and the highlighter carrying it.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.editor.markup.RangeHighlighter;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class GutterIconInfo {

    private final int line;

    private final RangeHighlighter highlighter;
}
