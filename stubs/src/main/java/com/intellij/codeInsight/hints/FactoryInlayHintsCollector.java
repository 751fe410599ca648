// Stand-in for the host API (com.intellij.codeInsight.hints.FactoryInlayHintsCollector): only what the plug-in uses.
package com.intellij.codeInsight.hints;

import com.intellij.codeInsight.hints.presentation.PresentationFactory;
import com.intellij.openapi.editor.Editor;

public abstract class FactoryInlayHintsCollector implements InlayHintsCollector {
    private final PresentationFactory factory;

    protected FactoryInlayHintsCollector(Editor editor) {
        this.factory = new PresentationFactory(editor);
    }

    public PresentationFactory getFactory() {
        return factory;
    }
}
