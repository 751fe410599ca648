// Stand-in for the host API (com.intellij.codeInsight.hints.ChangeListener): only what the plug-in uses.
package com.intellij.codeInsight.hints;

public interface ChangeListener {
    void settingsChanged();
}
