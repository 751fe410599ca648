// Stand-in for the host API (com.intellij.ide.plugins.PluginReplacement): only what the plug-in uses.
package com.intellij.ide.plugins;

/** Names a plug-in that the declaring plug-in replaces. */
public abstract class PluginReplacement {
    private final String newPluginId;

    protected PluginReplacement(String newPluginId) {
        this.newPluginId = newPluginId;
    }
}
