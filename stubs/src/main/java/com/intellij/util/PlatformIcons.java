// Stand-in for the host API (com.intellij.util.PlatformIcons): only what the plug-in uses.
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
    Icon COPY_ICON = IconLoader.getIcon("/actions/copy.svg", PlatformIcons.class);
}
