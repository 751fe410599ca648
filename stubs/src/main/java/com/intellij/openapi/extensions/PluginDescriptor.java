// Stand-in for the host API (com.intellij.openapi.extensions.PluginDescriptor): only what the plug-in uses.
package com.intellij.openapi.extensions;

public interface PluginDescriptor {
    PluginId getPluginId();
}
