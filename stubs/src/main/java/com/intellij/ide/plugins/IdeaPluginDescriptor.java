// Stand-in for the host API (com.intellij.ide.plugins.IdeaPluginDescriptor): only what the plug-in uses.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;

import java.nio.file.Path;

public interface IdeaPluginDescriptor extends PluginDescriptor {
    String getVersion();

    String getSinceBuild();

    Path getPluginPath();

    boolean isEnabled();
}
