/*
 * Hooks the end of every IDE command and, when the plugin is available, reports user edits to
 * CodeUserInputHandler for the file in the currently selected editor. A named command counts only
 * if it is Typing, Backspace, Paste or Cut. A command without a name counts only while a
 * completion lookup is open in that editor. All other commands are ignored.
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
 * CopilotCommandListener
 */
public class CopilotCommandListener implements CommandListener {

    @Override
    public void beforeCommandFinished(@NotNull CommandEvent event) {
        CommandListener.super.beforeCommandFinished(event);
        if (!PluginUtils.isPluginAvailable()) {
            return;
        }
        String commandName = event.getCommandName();
        // An empty or null name goes to the else branch; e.g. a command named Undo matches neither
        // list and is dropped.
        if (!TextUtils.isEmpty(commandName)) {
            if (commandName.equals("Typing") || commandName.equals("Backspace") || commandName.equals("Paste")
                || commandName.equals("Cut")) {
                Editor editor = CopilotEditorUtils.getSelectEditor(event.getProject());
                if (editor != null && !editor.isDisposed()) {
                    PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
                    if (psiFile != null) {
                        CodeUserInputHandler.validUserInput(psiFile);
                    }
                }
            }
        } else {
            Editor editor = CopilotEditorUtils.getSelectEditor(event.getProject());
            if (editor != null && !editor.isDisposed()) {
                // An unnamed command only counts as user input while a lookup popup is active;
                // hasLookUp asks LookupManager for it.
                if (CopilotLookupManagerListener.hasLookUp(editor)) {
                    PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
                    if (psiFile != null) {
                        CodeUserInputHandler.validUserInput(psiFile);
                    }
                }
            }
        }
    }


}
