/*
 * Handles status bar requests from extensions: $setEntry creates or replaces a text widget,
 * $disposeEntry removes one, and any other name is answered with null. The first argument is the
 * entry id in both cases. One id is special: for it, the parsed command, title and tooltip are
 * handed to the existing Copilot widget instead of building a new widget. Widget changes run
 * through ThreadManager on the UI thread.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.statusbar;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.util.FusionStatusBarFactory;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.statusbar.CopilotStatusBarWidget;

import java.util.List;
import java.util.function.Consumer;

public class MainThreadStatusBar extends MainThreadBaseProxy {
    private final String SET_ENTRY = "$setEntry";
    private final String DISPOSE_ENTRY = "$disposeEntry";

    @Override
    public void handleReq(Project project, String name, List<Object> arg, Consumer<Object> complete) {
        switch (name) {
            case SET_ENTRY -> {
                setEntry(project, arg);
                complete.accept(null);
            }
            case DISPOSE_ENTRY -> {
                disposeEntry(project, arg);
                complete.accept(null);
            }
            default -> complete.accept(null);
        }
    }

    private void setEntry(Project project, List<Object> arg) {
        // Shorter requests are dropped without a reply value beyond the null from handleReq; the
        // widget later reads up to index 7 and relies on this bound.
        if (arg.size() < 13) {
            return;
        }

        var id = arg.get(0) == null ? null : arg.get(0).toString();
        if (id == null) {
            return;
        }

        // The Copilot entry keeps its own widget, so only its data is taken over here.
        if (id.equals(FusionStatusBarFactory.COPILOT_STATUS_BAR_ID)) {
            associateToStatusBarItem(project, arg);
            return;
        }

        var displayText = arg.get(4) == null ? null : arg.get(4).toString();
        // An entry without display text at index 4 is not shown.
        if (displayText == null) {
            return;
        }

        // Removing any widget with the same id first keeps one widget per id, so a repeated
        // $setEntry replaces the entry instead of adding a second one.
        ThreadManager.getInstance().runUiThread(() -> {
            final StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
            statusBar.removeWidget(id);

            FusionStatusWidget widget = new FusionStatusWidget(project, id, displayText, arg);
            statusBar.addWidget(widget, project);
        });
    }

    private void disposeEntry(Project project, List<Object> arg) {
        // Nothing to remove without an id; the request is still acknowledged by handleReq.
        if (arg.isEmpty() || arg.get(0) == null) {
            return;
        }
        ThreadManager.getInstance().runUiThreadSave(
                () -> {
                    final StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);

                    var id = arg.get(0).toString();
                    statusBar.removeWidget(id);
                }
        );
    }

    private void associateToStatusBarItem(Project project, List<Object> arg) {
        // This widget is never added to the status bar; it exists only to parse the command, title
        // and tooltip from the arguments.
        FusionStatusWidget widget = new FusionStatusWidget(project, FusionStatusBarFactory.COPILOT_STATUS_BAR_ID, "Fusion", arg);
        var command = widget.extractClickCmd();
        var title = widget.extractTitleText();
        var toolTips = widget.extractToolTipText();

        var id = arg.get(0) == null ? null : arg.get(0).toString();
        var originWidget = FusionStatusBarFactory.getStatusBarWidget(project, id);
        // If no Copilot widget of that type is found, the parsed data is dropped, but the status
        // refresh below still runs.
        if (originWidget instanceof CopilotStatusBarWidget) {
            ((CopilotStatusBarWidget) originWidget).associateToData(command, title, toolTips);
        }

        FusionStatusBarFactory.updateStatus(project);
    }
}
