/*
 * Creates one Copilot status bar widget per project and keeps a static map from project to widget,
 * so other code can refresh one project's widget or all of them. createWidget registers each
 * widget as it is built. updateStatus and updateAll look widgets up in that map and call the
 * widget's own updateStatus. A project whose widget has not been created yet is silently skipped.
 */
package com.tencent.code.intel.ui.statusbar;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory;
import com.tencent.code.intel.manager.LocaleManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * 插件状态
 */
public class CopilotStatusBarFactory extends StatusBarEditorBasedWidgetFactory {

    /**
     * Identifies this factory to the platform; it differs from the widget's own ID in
     * CopilotStatusBarWidget.
     */
    private static final String WIDGET_ID = "com.tencent.code.copilot";

    /**
     * A concurrent map, so refreshes triggered from other threads can read it while createWidget
     * writes to it. Only one widget per project is kept: a second createWidget for the same
     * project replaces the entry.
     */
    private static Map<Project, CopilotStatusBarWidget> widgetMap = new ConcurrentHashMap<>();


    /**
     * 更新widget状态-单个项目
     */
    public static void updateStatus(Project project) {
        // A null project, or one with no registered widget, makes this a no-op.
        if (project != null) {
            CopilotStatusBarWidget widget = widgetMap.get(project);
            if (widget != null) {
                widget.updateStatus();
            }
        }
    }

    /**
     * 更新widget状态-全部项目
     *
     */
    public static void updateAll() {
        // Iterating a ConcurrentHashMap never throws ConcurrentModificationException, even if
        // createWidget adds an entry during the loop.
        for (Map.Entry<Project, CopilotStatusBarWidget> entry : widgetMap.entrySet()) {
            CopilotStatusBarWidget widget = entry.getValue();
            widget.updateStatus();
        }
    }

    @Override
    public @NonNls @NotNull String getId() {
        return WIDGET_ID;
    }

    @Override
    public @Nls @NotNull String getDisplayName() {
        // The name comes from LocaleManager, so it follows the plugin's language setting.
        return LocaleManager.get("gf_copilot");
    }

    @Override
    public @NotNull StatusBarWidget createWidget(@NotNull Project project) {
        CopilotStatusBarWidget widget = new CopilotStatusBarWidget(project);
        // Registering here is what lets updateStatus and updateAll find this widget later.
        widgetMap.put(project, widget);
        return widget;
    }

    @Override
    public void disposeWidget(@NotNull StatusBarWidget widget) {
        widgetMap.values().removeIf(w -> w == widget);
    }
}
