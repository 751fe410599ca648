// Stand-in for the host API (com.intellij.ui.components.labels.LinkListener): only what the plug-in uses.
package com.intellij.ui.components.labels;

public interface LinkListener<T> {
    void linkSelected(LinkLabel<T> aSource, T aLinkData);
}
