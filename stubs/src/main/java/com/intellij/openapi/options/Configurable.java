// Stand-in for the host API (com.intellij.openapi.options.Configurable): only what the plug-in uses.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** A page of the settings dialog. */
public interface Configurable {
    String getDisplayName();

    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    default void reset() {
    }
}
