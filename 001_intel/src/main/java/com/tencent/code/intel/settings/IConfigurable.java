/*
 * Contract for a settings section: apply pending values, reset from stored settings, report
 * changes.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.ConfigurationException;

public interface IConfigurable {
    void apply() throws ConfigurationException;

    void reset();

    boolean isModified();
}
