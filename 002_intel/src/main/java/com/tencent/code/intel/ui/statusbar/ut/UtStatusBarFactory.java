/*
 * Creates one unit-test status bar widget per project and keeps it in a shared static map. Other
 * code can then refresh one project's widget through updateStatus, or every created widget through
 * updateAll, without holding a reference to it.
 */
package com.tencent.code.intel.ui.statusbar.ut;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory;
import com.tencent.code.intel.manager.LocaleManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class UtStatusBarFactory extends StatusBarEditorBasedWidgetFactory {

    private static final String WIDGET_ID = "com.tencent.code.copilot.ut";
    /**
     * Keyed by project, so a later createWidget for the same project replaces the earlier entry.
     */
    private static final Map<Project, UtStatusBarWidget> widgetMap = new ConcurrentHashMap<>();

    @NonNls
    @NotNull
    @Override
    public String getId() {
        return WIDGET_ID;
    }

    @Nls
    @NotNull
    @Override
    public String getDisplayName() {
        return LocaleManager.get("unit_test");
    }

    @NotNull
    @Override
    public StatusBarWidget createWidget(@NotNull Project project) {
        UtStatusBarWidget widget = new UtStatusBarWidget(project);
        widgetMap.put(project, widget);
        return widget;
    }

    @Override
    public void disposeWidget(@NotNull StatusBarWidget widget) {
        widgetMap.values().remove(widget);
        Disposer.dispose(widget);
    }

    public static void updateStatus(Project project) {
        // This null check is required because ConcurrentHashMap throws on a null lookup key; a
        // project with no created widget is silently ignored.
        if (project != null) {
            UtStatusBarWidget widget = widgetMap.get(project);
            if (widget != null) {
                widget.updateStatus();
            }
        }
    }

    public static void updateAll() {
        // Iterating a ConcurrentHashMap entry set does not throw if widgets are created while the
        // loop runs.
        for (Map.Entry<Project, UtStatusBarWidget> entry : widgetMap.entrySet()) {
            UtStatusBarWidget widget = entry.getValue();
            widget.updateStatus();
        }

    }
}
