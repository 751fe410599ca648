// Stand-in for the host API (com.intellij.codeInsight.hints.InlayHintsProvider): only what the plug-in uses.
package com.intellij.codeInsight.hints;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public interface InlayHintsProvider<T> {
    InlayHintsCollector getCollectorFor(PsiFile file, Editor editor, T settings, InlayHintsSink sink);

    T createSettings();

    String getName();

    SettingsKey<T> getKey();

    String getPreviewText();

    ImmediateConfigurable createConfigurable(T settings);

    default boolean isLanguageSupported(Language language) {
        return true;
    }

    default boolean isVisibleInSettings() {
        return true;
    }
}
