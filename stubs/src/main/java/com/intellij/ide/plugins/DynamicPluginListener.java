// Stand-in for the host API (com.intellij.ide.plugins.DynamicPluginListener): only what the plug-in uses.
package com.intellij.ide.plugins;

public interface DynamicPluginListener {
    default void pluginLoaded(IdeaPluginDescriptor pluginDescriptor) {
    }

    default void beforePluginUnload(IdeaPluginDescriptor pluginDescriptor, boolean isUpdate) {
    }
}
