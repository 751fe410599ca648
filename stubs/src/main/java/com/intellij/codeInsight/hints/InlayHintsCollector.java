// Stand-in for the host API (com.intellij.codeInsight.hints.InlayHintsCollector): only what the plug-in uses.
package com.intellij.codeInsight.hints;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

@FunctionalInterface
public interface InlayHintsCollector {
    /** Adds the hints for the element to the sink; returns false to stop at this element. */
    boolean collect(PsiElement element, Editor editor, InlayHintsSink sink);
}
