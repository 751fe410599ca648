/*
 * Hooks the end of each command to mark input in the selected editor's file as valid through
 * CodeUserInputHandler.validUserInput. Commands named Typing, Backspace, Paste or Cut always
 * qualify. An unnamed command qualifies only while a lookup popup is showing in that editor.
 * Nothing happens while the plugin is unavailable or the selected editor is missing or disposed.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.command.CommandEvent;
import com.intellij.openapi.command.CommandListener;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 命令监听器
 */
public class CopilotCommandListener implements CommandListener {

    @Override
    public void beforeCommandFinished(@NotNull CommandEvent event) {
        CommandListener.super.beforeCommandFinished(event);
        if (!PluginUtils.isPluginAvailable()) {
            return;
        }
        String commandName = event.getCommandName();
        // A null or empty name goes to the else branch, and any other name outside the four listed
        // ones is ignored.
        if (!TextUtils.isEmpty(commandName)) {
            if (commandName.equals("Typing")
                    || commandName.equals("Backspace")
                    || commandName.equals("Paste")
                    || commandName.equals("Cut")) {
                // Uses the selected editor of the command's project, which need not be the editor
                // the command changed.
                Editor editor = CopilotEditorUtils.getSelectEditor(event.getProject());
                if (editor == null || editor.isDisposed()) {
                    return;
                }
                PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
                if (psiFile != null) {
                    CodeUserInputHandler.validUserInput(psiFile);
                }
            }
        } else {
            Editor editor = CopilotEditorUtils.getSelectEditor(event.getProject());
            if (editor == null || editor.isDisposed()) {
                return;
            }
            if (!CopilotLookupManagerListener.hasLookUp(editor)) {
                return;
            }
            PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
            if (psiFile != null) {
                CodeUserInputHandler.validUserInput(psiFile);
            }
        }
    }

}
