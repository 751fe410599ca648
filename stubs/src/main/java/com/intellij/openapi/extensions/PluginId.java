// Stand-in for the host API (com.intellij.openapi.extensions.PluginId): only what the plug-in uses.
package com.intellij.openapi.extensions;

public class PluginId {
}
