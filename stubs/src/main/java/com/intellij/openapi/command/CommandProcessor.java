// Stand-in for the host API (com.intellij.openapi.command.CommandProcessor): only what the plug-in uses.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

/** Runs commands (user-visible changes with a name) one inside the other and tells the command listeners. */
public class CommandProcessor {
    private static final CommandProcessor INSTANCE = new CommandProcessor();
    private final ThreadLocal<String> currentName = new ThreadLocal<>();

    public static CommandProcessor getInstance() {
        return INSTANCE;
    }

    public String getCurrentCommandName() {
        return currentName.get();
    }

    public void executeCommand(Project project, Runnable command, String name, Object groupId) {
        executeCommand(project, command, name, groupId, UndoConfirmationPolicy.DEFAULT, null);
    }

    public void executeCommand(Project project, Runnable command, String name, Object groupId,
                               UndoConfirmationPolicy confirmationPolicy, Document document) {
        String outer = currentName.get();
        if (outer != null) {
            command.run();
            return;
        }
        currentName.set(name == null ? "" : name);
        try {
            command.run();
            // Only beforeCommandFinished is published, and not when the command throws. The host
            // also tells listeners when a command starts and finishes, even after an exception.
            ApplicationManager.getApplication().getMessageBus().syncPublisher(CommandListener.TOPIC)
                    .beforeCommandFinished(new CommandEvent(this, command, name, groupId, project, document));
        } finally {
            currentName.remove();
        }
    }
}
