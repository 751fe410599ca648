package com.tencent.code.intel.action.inlay;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.apibridge.util.EditorUtils;
import com.tencent.code.intel.ui.inlay.CopilotInlayRender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcceptCompletionActionTest {

    @AfterAll
    static void restore() {
        LspJobs.openMain();
    }

    /** Inline completion: typing on the empty line asks the server, whose completion shows as an inlay; Tab inserts it. */
    @Test
    void typingShowsTheServersCompletionAndTabInsertsIt() throws Exception {
        Editor editor = LspJobs.openCalc();
        int emptyLine = showTheServersCompletion(editor);

        BridgeProgram.command("key Tab");
        String text = editor.getDocument().getText();
        assertEquals(LspJobs.CALC.substring(0, emptyLine) + "public int sub(int a, int b) {" + LspJobs.CALC.substring(emptyLine), text);
    }

    /** The bridge's completion shown in place of the server's: Tab inserts the bridge's, not the server's stored one. */
    @Test
    void tabInsertsTheBridgesCompletionShownOverTheServers() throws Exception {
        Editor editor = LspJobs.openCalc();
        int emptyLine = showTheServersCompletion(editor);
        // the extension host asked again at the caret, as the extension's trigger does: its nearest line above is add's
        LspJobs.onEdt(() -> {
            FileEditor fileEditor = FileEditorManager.getInstance(BridgeProgram.project()).getSelectedEditor();
            ExtHostLanguageFeatures.onDocumentChanged(BridgeProgram.project(), fileEditor, EditorUtils.getFilePath(fileEditor.getFile()), null);
        });
        BridgeProgram.await("the bridge's completion in its place", 5_000, () -> inlays(editor).equals(List.of("ic int add(int a, int b) {")));

        BridgeProgram.command("key Tab");
        String expected = LspJobs.CALC.substring(0, emptyLine) + "public int add(int a, int b) {" + LspJobs.CALC.substring(emptyLine);
        BridgeProgram.await("the bridge's completion inserted", 10_000, () -> editor.getDocument().getText().equals(expected));
    }

    /** Types on Calc's empty line and waits for the server's completion there; returns the line's offset. */
    private static int showTheServersCompletion(Editor editor) {
        int emptyLine = LspJobs.CALC.indexOf("\n\n") + 1;
        BridgeProgram.command("caret " + emptyLine);
        BridgeProgram.command("type publ");
        // the other line that starts the same way, nearest first: the declaration of sub; a hint to accept follows it
        BridgeProgram.await("the completion inlay", 5_000, () -> inlays(editor).stream().anyMatch(s -> s.startsWith("ic int sub(int a, int b) {")));
        return emptyLine;
    }

    private static List<String> inlays(Editor editor) {
        List<String> shown = new java.util.ArrayList<>();
        LspJobs.onEdt(() -> {
            for (Inlay<?> inlay : editor.getInlayModel().getInlineElementsInRange(0, editor.getDocument().getTextLength())) {
                if (inlay.getRenderer() instanceof CopilotInlayRender render) {
                    shown.add(String.join("\n", render.getSolutions()));
                }
            }
        });
        return shown;
    }
}
