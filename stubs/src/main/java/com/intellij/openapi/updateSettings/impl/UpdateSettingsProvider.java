// Stand-in for the host API (com.intellij.openapi.updateSettings.impl.UpdateSettingsProvider): only what the plug-in uses.
package com.intellij.openapi.updateSettings.impl;

import java.util.List;

/** Adds plug-in repositories to the update check. */
public interface UpdateSettingsProvider {
    List<String> getPluginRepositories();
}
