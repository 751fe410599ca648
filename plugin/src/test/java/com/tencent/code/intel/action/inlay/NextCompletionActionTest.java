package com.tencent.code.intel.action.inlay;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.ui.inlay.CopilotInlayRender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NextCompletionActionTest {

    @AfterAll
    static void restore() {
        LspJobs.openMain();
    }

    /**
     * Next suggestion: the server offers every line that starts as the typed text, nearest first; alt+] shows the
     * next of them, alt+[ the one before, and Tab inserts the one shown.
     */
    @Test
    void altBracketsCycleThroughTheSuggestionsAndTabInsertsTheOneShown() throws Exception {
        Editor editor = LspJobs.openCalc();
        int emptyLine = LspJobs.CALC.indexOf("\n\n") + 1;
        BridgeProgram.command("caret " + emptyLine);
        BridgeProgram.command("type publ");
        BridgeProgram.await("the first suggestion", 5_000, () -> shown(editor).startsWith("ic int sub(int a, int b) {"));

        BridgeProgram.command("key alt CLOSE_BRACKET");
        BridgeProgram.await("the next suggestion", 5_000, () -> shown(editor).startsWith("ic int add(int a, int b) {"));
        BridgeProgram.command("key alt CLOSE_BRACKET");
        BridgeProgram.await("the third suggestion", 5_000, () -> shown(editor).startsWith("ic class Calc {"));
        BridgeProgram.command("key alt OPEN_BRACKET");
        BridgeProgram.await("the second again", 5_000, () -> shown(editor).startsWith("ic int add(int a, int b) {"));

        BridgeProgram.command("key Tab");
        assertEquals(LspJobs.CALC.substring(0, emptyLine) + "public int add(int a, int b) {" + LspJobs.CALC.substring(emptyLine),
                editor.getDocument().getText());
    }

    /**
     * A next suggestion of more lines than the one shown is drawn in its own mode: its lines below the caret's line
     * as block inlays.
     */
    @Test
    void aNextSuggestionOfMoreLinesIsDrawnWithItsLinesBelow() throws Exception {
        Editor editor = LspJobs.openCalc();
        int emptyLine = LspJobs.CALC.indexOf("\n\n") + 1;
        BridgeProgram.command("caret " + emptyLine);
        BridgeProgram.command("type if (a) { b(); }\\n");
        BridgeProgram.command("type if (a) {");
        BridgeProgram.await("the one-line suggestion", 5_000, () -> shown(editor).startsWith(" b(); }"));

        BridgeProgram.command("key alt CLOSE_BRACKET");
        BridgeProgram.await("the closing braces below the line", 5_000, () -> below(editor).endsWith("}"));
        BridgeProgram.command("key Escape");
    }

    /** The text of the completion's block inlays, "" when none is shown. */
    private static String below(Editor editor) {
        StringBuilder shown = new StringBuilder();
        LspJobs.onEdt(() -> {
            for (Inlay<?> inlay : editor.getInlayModel().getBlockElementsInRange(0, editor.getDocument().getTextLength())) {
                if (inlay.getRenderer() instanceof CopilotInlayRender render) {
                    shown.append(String.join("\n", render.getSolutions()));
                }
            }
        });
        return shown.toString();
    }

    /** The text of the completion inlay shown, "" when none is. */
    private static String shown(Editor editor) {
        StringBuilder shown = new StringBuilder();
        LspJobs.onEdt(() -> {
            for (Inlay<?> inlay : editor.getInlayModel().getInlineElementsInRange(0, editor.getDocument().getTextLength())) {
                if (inlay.getRenderer() instanceof CopilotInlayRender render) {
                    shown.append(String.join("\n", render.getSolutions()));
                }
            }
        });
        return shown.toString();
    }
}
