// Stand-in for the host API (com.intellij.ide.plugins.IdeaPluginDescriptor): only what the plug-in uses.
package com.intellij.ide.plugins;

public interface IdeaPluginDescriptor {
}
