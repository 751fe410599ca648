// Stand-in for the host API (com.intellij.openapi.wm.StatusBarWidgetFactory): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** Declared in plugin.xml; the launcher asks it for the widget of each project's status bar. */
public interface StatusBarWidgetFactory {
    String getId();

    String getDisplayName();

    StatusBarWidget createWidget(Project project);

    void disposeWidget(StatusBarWidget widget);
}
