// Stand-in for the host API (com.intellij.ide.plugins.PluginManager): only what the plug-in uses.
package com.intellij.ide.plugins;

import java.util.List;

public class PluginManager {
    public static List<IdeaPluginDescriptor> getLoadedPlugins() {
        return PluginManagerCore.getLoadedPlugins();
    }
}
