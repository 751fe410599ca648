// Stand-in for the host API (com.intellij.openapi.command.WriteCommandAction): only what the plug-in uses.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class WriteCommandAction {
    public static void runWriteCommandAction(Project project, Runnable runnable) {
        runWriteCommandAction(project, null, null, runnable);
    }

    public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, PsiFile... files) {
        // as the host: the command runs on the UI thread, after what is queued there; other threads wait for it
        ApplicationManager.getApplication().invokeAndWait(() -> CommandProcessor.getInstance().executeCommand(project,
                () -> ApplicationManager.getApplication().runWriteAction(runnable), commandName, groupId));
    }
}
