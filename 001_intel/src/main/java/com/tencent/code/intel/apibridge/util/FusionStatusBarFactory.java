/*
 * Creates the status bar widget for each project and records it in a static registry from project
 * to status-bar id to widget, so other code can later look it up or ask it to refresh.
 * createWidget builds a CopilotStatusBarWidget and stores it under COPILOT_STATUS_BAR_ID;
 * disposeWidget removes it again. getStatusBarWidget and the three update methods only read it.
 * For a project whose widget has not been created yet, they return null or do nothing.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.statusbar.CopilotStatusBarWidget;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class FusionStatusBarFactory extends StatusBarEditorBasedWidgetFactory {

    public static final String COPILOT_STATUS_BAR_ID = "1";
    private static final String WIDGET_ID = "com.tencent.code.copilot";
    /**
     * Two-level map from Project to a map of status-bar id to widget. Both levels are
     * ConcurrentHashMap, which rejects null keys, so passing a null project to the lookups throws
     * NullPointerException.
     */
    private static Map<Project, Map<String, StatusBarWidget>> widgetMap = new ConcurrentHashMap<>();

    public static StatusBarWidget getStatusBarWidget(Project project, String statusBarId) {
        Map<String, StatusBarWidget> tmpMap = widgetMap.get(project);
        if (tmpMap != null) {
            return tmpMap.get(statusBarId);
        }
        return null;
    }

    public static void updateStatusImmediately(Project project) {
        Map<String, StatusBarWidget> tmpMap = widgetMap.get(project);
        if (tmpMap != null) {
            // Entries that are not a CopilotStatusBarWidget are skipped; updateStatus and
            // updateAll apply the same filter.
            tmpMap.forEach((statusBarId, widget) -> {
                if (widget instanceof CopilotStatusBarWidget) {
                    ((CopilotStatusBarWidget) widget).updateStatusImmediately();
                }
            });
        }
    }

    public static void updateStatus(Project project) {
        Map<String, StatusBarWidget> tmpMap = widgetMap.get(project);
        if (tmpMap != null) {
            tmpMap.forEach((statusBarId, widget) -> {
                if (widget instanceof CopilotStatusBarWidget) {
                    ((CopilotStatusBarWidget) widget).updateStatus();
                }
            });
        }
    }

    public static void updateAll() {
        // Refreshes the widgets of every registered project, whereas updateStatus targets only
        // one.
        widgetMap.forEach((project, widgets) -> {
            widgets.forEach((statusBarId, widget) -> {
                if (widget instanceof CopilotStatusBarWidget) {
                    ((CopilotStatusBarWidget) widget).updateStatus();
                }
            });
        });
    }

    @NotNull
    @Override
    public @NonNls String getId() {
        return WIDGET_ID;
    }

    @NotNull
    @Override
    public @Nls String getDisplayName() {
        return LocaleManager.get("gf_copilot");
    }

    @NotNull
    @Override
    public StatusBarWidget createWidget(@NotNull Project project) {
        CopilotStatusBarWidget widget = new CopilotStatusBarWidget(project);

        // Reuses the project's existing inner map so that widgets under other ids are kept. A
        // repeat call for the same project replaces the widget stored under COPILOT_STATUS_BAR_ID.
        Map<String, StatusBarWidget> widgets = widgetMap.get(project) == null ? new ConcurrentHashMap<>() : widgetMap.get(project);
        widgets.put(FusionStatusBarFactory.COPILOT_STATUS_BAR_ID, widget);
        widgetMap.put(project, widgets);
        return widget;
    }

    @Override
    public void disposeWidget(@NotNull StatusBarWidget statusBarWidget) {
        widgetMap.forEach((project, widgets) -> {
            widgets.values().removeIf(widget -> widget == statusBarWidget);
            if (widgets.isEmpty()) {
                widgetMap.remove(project, widgets);
            }
        });
    }
}
