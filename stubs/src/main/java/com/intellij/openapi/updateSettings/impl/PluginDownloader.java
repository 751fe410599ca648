// Stand-in for the host API (com.intellij.openapi.updateSettings.impl.PluginDownloader): only what the plug-in uses.
package com.intellij.openapi.updateSettings.impl;

/** A newer version of a plug-in, found in a plug-in repository. */
public interface PluginDownloader {
    String getPluginId();

    String getPluginVersion();
}
