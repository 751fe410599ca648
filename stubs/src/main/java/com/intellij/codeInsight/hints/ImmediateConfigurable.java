// Stand-in for the host API (com.intellij.codeInsight.hints.ImmediateConfigurable): only what the plug-in uses.
package com.intellij.codeInsight.hints;

import javax.swing.JComponent;

@FunctionalInterface
public interface ImmediateConfigurable {
    JComponent createComponent(ChangeListener listener);

    default String getMainCheckboxText() {
        return "Show hints";
    }
}
