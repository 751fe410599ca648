/*
 * Receives extension-host requests to register tool window title actions and turns each described
 * menu item into an IntelliJ action on the project's tool window. A register request replaces the
 * stored item list, acknowledges the caller, then rebuilds the title actions on the UI thread.
 * Each built action re-evaluates its item's context rule to decide whether it is shown, and on
 * click sends the item's command back to the extension host.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.toolwindow;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.tencent.code.intel.action.base.BaseAnAction;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.context.contextexpression.ContextExpression;
import com.tencent.code.intel.apibridge.toolwindow.ToolWindowHelper;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * MainThreadToolWindow provides tool window management functionality for extensions.
 * This class handles tool window registration and the tool window title actions.
 */
public class MainThreadToolWindow extends MainThreadBaseProxy {

    /**
     * Method name the extension host sends to supply the tool window's menu items.
     */
    private static final String REGISTER_TOOL_WINDOW = "$registerToolWindow";

    /**
     * Items from the latest successful registration; each registration replaces the whole list,
     * and updateToolWindow reads it to rebuild the actions.
     */
    private List<ToolwindowMenuContext> toolWindowList;

    @Override
    public void handleReq(Project project, String method, List<Object> args, Consumer<Object> completionConsumer) {
        if (method.equals(REGISTER_TOOL_WINDOW)) {
            this.registerToolWindow(project, args, completionConsumer);
        }
        // The request also goes to the base proxy, even after a registration has been handled
        // here.
        super.handleReq(project, method, args, completionConsumer);
    }

    public void updateToolWindow(Project project) {
        try {
            ThreadManager.getInstance().runUiThread(() -> {
                List<AnAction> actionList = new ArrayList<>();
                //  Move the items matching the group@xx rule to 'more' for display
                Map<String, List<AnAction>> groupedActions = new HashMap<>();
                ToolWindow toolwindow = ToolWindowHelper.getToolwindow(project);
                for (ToolwindowMenuContext toolwindowItem : toolWindowList) {
                    AnAction action = createMenuAction(project, toolwindowItem.getCommand(), toolwindowItem.getTitle(),
                      toolwindowItem.getRealRule(), toolwindowItem.getIcon());
                    String group = toolwindowItem.getGroup();

                    // Only groups of the exact form group@ followed by digits are collected, and
                    // all of them share the single key "group", so "group@1" and "group@7" land in
                    // the same popup while "group@x" or no group stays in the title bar.
                    if (group != null && group.matches("group@\\d+")) {
                        groupedActions.computeIfAbsent("group", k -> new ArrayList<>()).add(action);
                        continue;
                    }
                    if (!actionList.contains(action)) {
                        actionList.add(action);
                    }
                }
                // Grouped actions are appended after all plain actions, so the popup button comes
                // last; with no grouped items no popup is added.
                for (Map.Entry<String, List<AnAction>> entry : groupedActions.entrySet()) {
                    List<AnAction> moreAction = entry.getValue();
                    //  Other, create a popup to display
                    actionList.add(new CustomPopupAction(moreAction));
                }
                // Replaces the previous title actions, so items missing from a new registration
                // disappear.
                toolwindow.setTitleActions(actionList);
            });
        } catch (Exception e) {
            LogManager.error(MainThreadToolWindow.class, "initToolWindow: init tool window failed " + e.getMessage());
        }
    }

    private void registerToolWindow(Project project, List<Object> arg, Consumer<Object> completionConsumer) {
        //  Process the arg data into an object
        try {
            // A null or empty argument list is answered with false and leaves the stored items
            // unchanged.
            if (arg == null || arg.isEmpty()) {
                completionConsumer.accept(false);
                return;
            }
            // Each argument that is itself a list contributes its elements to one flat list, and
            // other arguments are ignored; for example args [[a, b], "x", [c]] yield items a, b,
            // c.
            toolWindowList = arg.stream()
                    .filter(items -> items instanceof List<?>)
                    .flatMap(items -> ((List<?>) items).stream())
                    .map(i -> {
                        ToolwindowMenuContext menuContext = JsonRpcUtils.toJavaObject(i, ToolwindowMenuContext.class);
                        menuContext.setProject(project);
                        return menuContext;
                    })
                    .collect(Collectors.toList());

            completionConsumer.accept(true);
            //  Update tool window
            updateToolWindow(project);
        } catch (Exception e) {
            LogManager.error(MainThreadToolWindow.class, "registerToolWindow: register tool window failed " + e.getMessage());
            // A conversion failure is sent to the caller as the exception itself, and
            // toolWindowList keeps its previous value because the assignment never completes.
            completionConsumer.accept(e);
        }
    }


    private AnAction createMenuAction(Project project, String command, String title, ContextExpression realRule, String icon) {
        Icon iconObj = null;
        if (icon != null) {
            try {
                // The icon string names a public static field of SdkIcons, read by reflection; an
                // unknown name is logged and the action is built without an icon.
                Field icField = SdkIcons.class.getField(icon);
                iconObj = (Icon) icField.get(null);
            } catch (NoSuchFieldException | IllegalAccessException  e) {
                LogManager.warn(MainThreadToolWindow.class, "Failed to get icon: " + icon);
            }
        }

        return new BaseAnAction(title, "", iconObj) {
            @Override
            public void update(@NotNull AnActionEvent e) {
                // The rule is evaluated on every update, so the action follows context changes; a
                // false result both hides and disables it.
                boolean shouldShow = realRule.evaluate();
                e.getPresentation().setEnabled(shouldShow);
                e.getPresentation().setVisible(shouldShow);
            }

            @NotNull
            @Override
            public ActionUpdateThread getActionUpdateThread() {
                // Asks the platform to run update on the event dispatch thread, so the rule is
                // evaluated there.
                return ActionUpdateThread.EDT;
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                // The project comes from the click event, not the one the action was built with; a
                // missing or disposed project makes the click do nothing.
                Project project = anActionEvent.getProject();
                if (project == null || project.isDisposed()) {
                    return;
                }
                // The command runs with no arguments and its result is ignored.
                ExtHostCommands.executeCommand(project, command, null, (r) -> {
                });
            }
        };
    }
}
