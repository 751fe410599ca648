// Stand-in for the host API (com.intellij.ide.plugins.PluginManagerMain): only what the plug-in uses.
package com.intellij.ide.plugins;

public class PluginManagerMain {
}
