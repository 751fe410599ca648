/*
 * Writes a compiler-style error line into the IDE's Terminal tool window and selects it in the
 * terminal's own editor. It then performs the terminal explain action with that editor's data
 * context and the editor-popup place, as the terminal's popup menu would. Finally it waits for the
 * chat to show the error text. The chat is stopped and the main file reopened in a finally block,
 * so a failed assertion does not leave the chat running.
 */
package com.tencent.code.intel.action.chat;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.junit.jupiter.api.Test;
import standin.Actions;

import static org.junit.jupiter.api.Assertions.assertTrue;

class TerminalExplainActionTest {

    /** Terminal explain: run from the terminal (its popup menu), it sends the text selected in the terminal to the chat. */
    @Test
    void explainsTheTerminalSelection() throws Exception {
        LspJobs.openCalc();
        LspJobs.stopChat();
        LspJobs.openChat();
        // A one-element array lets the lambda run on the EDT hand the found widget back to the
        // test thread.
        ShellTerminalWidget[] terminal = new ShellTerminalWidget[1];
        LspJobs.onEdt(() -> {
            ToolWindow toolWindow = ToolWindowManager.getInstance(LspJobs.project()).getToolWindow("Terminal");
            toolWindow.show();
            terminal[0] = LspJobs.find(toolWindow.getComponent(), c -> c instanceof ShellTerminalWidget);
        });
        // The terminal's text lives in an editor exposed through the panel's data, and both the
        // wait and the selection below use it.
        Editor editor = (Editor) terminal[0].getTerminalPanel().getData(CommonDataKeys.EDITOR.getName());
        String error = "Widget.java:3: cannot find symbol Gadget";
        terminal[0].writePlainMessage("\n" + error + "\n");
        // The written message is rendered asynchronously, so the test polls until it appears in
        // the document.
        BridgeProgram.await("the terminal to show the error", 10_000, () -> editor.getDocument().getText().contains(error));
        try {
            LspJobs.onEdt(() -> {
                // The offset is computed inside the EDT block, once the text is present; start
                // through start plus the error's length selects exactly the error line.
                int start = editor.getDocument().getText().indexOf(error);
                editor.getSelectionModel().setSelection(start, start + error.length());
                // Performing the action with the editor's data context and the EDITOR_POPUP place
                // mirrors an invocation from the terminal's context menu; perform must report that
                // the action ran.
                assertTrue(Actions.perform(ActionManager.getInstance().getAction(TerminalExplainAction.class.getName()),
                        DataManager.getInstance().getDataContext(editor.getContentComponent()), ActionPlaces.EDITOR_POPUP, null));
            });
            LspJobs.awaitChat(error);
        } finally {
            LspJobs.stopChat();
            LspJobs.openMain();
        }
    }
}
