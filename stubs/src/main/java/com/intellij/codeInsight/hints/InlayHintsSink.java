// Stand-in for the host API (com.intellij.codeInsight.hints.InlayHintsSink): only what the plug-in uses.
package com.intellij.codeInsight.hints;

import com.intellij.codeInsight.hints.presentation.InlayPresentation;

public interface InlayHintsSink {
    void addBlockElement(int offset, boolean relatesToPrecedingText, boolean showAbove, int priority, InlayPresentation presentation);
}
