/*
 * Shows messages requested by the extension side as either a modal dialog or a notification, and
 * answers with the handle of the command the user picks. The request is moved onto the UI thread,
 * the options argument picks the presentation, and both paths turn the commands array into dialog
 * buttons or notification actions. The reply is null when arguments are missing, parsing fails,
 * the dialog is dismissed or the notification expires without a choice.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.message;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.tencent.code.intel.action.base.BaseAnAction;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.message.model.MainThreadMessageCommand;
import com.tencent.code.intel.apibridge.extension.mainthread.message.model.MainThreadMessageOptions;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * 双端交互定义
 *
 * showMessage(
 *   severity: Severity,
 *   message: string,
 *   options: MainThreadMessageOptions,
 *   commands: MainThreadMessageCommand[]
 * )
 *
 * 处理
 * 1. 如果modal = true, 弹出对话框, 否则弹出通知
 * 2. 进行用户交互, 返回所选命令的 handle
 *
 */
public class MainThreadMessageService extends MainThreadBaseProxy {

    private static final String SHOW_MESSAGE = "$showMessage";

    @Override
    public void handleReq(final Project project, String command, List<Object> args, Consumer<Object> complete) {
        switch (command) {
            case SHOW_MESSAGE:
                // Dialogs and notifications are built on the UI thread, so complete is later
                // called from there rather than from the request thread.
                ThreadManager.getInstance().runUiThread(() -> showMessage(project, args, complete));
                break;
            default:
                super.handleReq(project, command, args, complete);
        }
    }

    private void showMessage(Project project, List<Object> args, Consumer<Object> complete) {
        // Expected arguments are severity, message text, options JSON and a commands JSON array,
        // in that order.
        if (args.size() < 4) {
            complete.accept(null);
            LogManager.warn(MainThreadMessageService.class, "showMessage args size < 4");
            return;
        }
        try {
            MainThreadMessageOptions options = JSONObject.parseObject(args.get(2).toString(), MainThreadMessageOptions.class);
            // A null modal flag counts as false, so such requests get a notification.
            if (options.getModal() != null && options.getModal()) {
                showModalDialog(project, options, args, complete);
            } else {
                showModalNotification(project, options, args, complete);
            }
        } catch (Exception e) {
            // Exceptions from parsing or from either display path, such as a non-numeric severity
            // or malformed JSON, end here with a null reply.
            LogManager.warn(MainThreadMessageService.class, "showMessage failed" + e);
            complete.accept(null);
        }
    }

    private void showModalDialog(Project project, MainThreadMessageOptions options, List<Object> args, Consumer<Object> complete) {
        int severity = Integer.parseInt(args.get(0).toString());
        String message = args.get(1).toString();
        List<MainThreadMessageCommand> commands = JSONArray.parseArray(args.get(3).toString(), MainThreadMessageCommand.class);
        // Button order follows the commands array, so the returned index selects the matching
        // command directly.
        String [] buttonTitles = commands.stream().map(MainThreadMessageCommand::getTitle).toArray(String[]::new);
        // pop up dialog to user select
        int resultIndex = Messages.showDialog(message, PluginInfo.COPILOT_NAME, buttonTitles, 0, getSeverityIcon(severity));
        // Closing the dialog without pressing a button gives a negative index, which is answered
        // with null.
        if (resultIndex < 0 || resultIndex >= commands.size()) {
            complete.accept(null);
            LogManager.warn(MainThreadMessageService.class, "showMessage dialog result is invalid");
            return;
        }
        MainThreadMessageCommand selectedCmd = commands.get(resultIndex);
        executeCommand(selectedCmd, complete);
    }

    /**
     * The severity scale runs 0 and 1 info, 2 warning, 3 error; any other value falls back to the
     * info icon.
     */
    private Icon getSeverityIcon(int severity) {
        // severity 0 is info
        switch (severity) {
            case 2:
                return Messages.getWarningIcon();
            case 3:
                return Messages.getErrorIcon();
            case 1:
            default:
                return Messages.getInformationIcon();
        }
    }

    private void showModalNotification(Project project, MainThreadMessageOptions options, List<Object> args, Consumer<Object> complete) {
        int severity = Integer.parseInt(args.get(0).toString());
        String message = args.get(1).toString();

        List<MainThreadMessageCommand> commands = JSONArray.parseArray(args.get(3).toString(), MainThreadMessageCommand.class);
        // for info
        if (severity == 0) {
            // Folding 0 into 1 lets both info codes share one index; for example, severity 2
            // becomes index 1, the second type.
            severity = 1;
        }
        // severity 1, 2, 3 (info, warning, error) are the host's first three types
        NotificationType type = NotificationType.values()[severity - 1];
        // pop up notification to user select
        NotificationGroup group = NotificationGroupManager.getInstance().getNotificationGroup("default");
        Notification notification = createNotification(group, PluginInfo.COPILOT_NAME, message, type);
        if (notification == null) {
            LogManager.warn(MainThreadMessageService.class, "showModalNotification failed, notification is null");
            complete.accept(null);
            return;
        }
        // This guard makes complete run at most once, although a chosen action, expiry and the
        // empty-commands case can each try to reply.
        AtomicBoolean done = new AtomicBoolean(false);
        Consumer<Object> once = result -> {
            if (done.compareAndSet(false, true)) {
                complete.accept(result);
            }
        };
        // Expiry without a chosen action answers null. After an action, the later expiry callback
        // is dropped by the guard.
        notification.whenExpired(() -> once.accept(null));
        for (MainThreadMessageCommand cmd : commands) {
            notification.addAction(new BaseAnAction(cmd.getTitle()) {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                    // The handle is sent before expire(), so the command's handle takes the reply
                    // slot ahead of the null from whenExpired.
                    executeCommand(cmd, once);
                    notification.expire();
                }
            });
        }
        Notifications.Bus.notify(notification);
        // With no actions there is nothing to wait for, so null is sent right after the
        // notification is shown.
        if (commands.isEmpty()) {
            once.accept(null);
        }
    }

    /**
     * Looks up createNotification by reflection, first the (title, content, type) form and then
     * the (title, subtitle, content, type) form with an empty subtitle, so that neither signature
     * is bound at compile time. It returns null when neither can be called.
     */
    private Notification createNotification(NotificationGroup group, String title, String content, NotificationType type) {
        // for compatible
        Method method = null;
        try {
            method = NotificationGroup.class.getMethod("createNotification", String.class, String.class, NotificationType.class);
            return (Notification) method.invoke(group, title, content, type);
        } catch (Exception e) {
        }
        // try another
        try {
            method = NotificationGroup.class.getMethod("createNotification", String.class, String.class, String.class, NotificationType.class);
            return (Notification) method.invoke(group, title, "", content, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The reply is only the command's handle; nothing is executed on this side.
     */
    private void executeCommand(MainThreadMessageCommand cmd, Consumer<Object> complete) {
        // now only return handle command result
        complete.accept(cmd.getHandle());
    }
}
