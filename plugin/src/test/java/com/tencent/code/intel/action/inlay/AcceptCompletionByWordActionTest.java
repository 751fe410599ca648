/*
 * Shows the server's completion on Calc's empty line by typing "publ", then presses ctrl+Right.
 * The test checks the notification sent, the document, the caret and the remaining inlay. An
 * interceptor records AcceptCompletionWordNfRequest notifications while the test runs. The finally
 * block removes the interceptor and presses Escape, so the rest of the completion does not stay
 * shown for later tests.
 */
package com.tencent.code.intel.action.inlay;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.request.Notification.AcceptCompletionWordNfRequest;
import com.tencent.code.intel.callback.InterceptorCallback;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.ui.inlay.CopilotInlayRender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcceptCompletionByWordActionTest {

    @AfterAll
    static void restore() {
        LspJobs.openMain();
    }

    /** Accept by word: ctrl+Right on a shown completion inserts it through its first word and reports that word. */
    @Test
    void ctrlRightInsertsTheFirstWordAndReportsIt() throws Exception {
        Editor editor = LspJobs.openCalc();
        List<AcceptCompletionWordNfRequest> accepted = new CopyOnWriteArrayList<>();
        // Every word-accept notification is captured into the list until the interceptor is
        // removed in the finally block.
        InterceptorCallback words = LspJobs.record(AcceptCompletionWordNfRequest.class, accepted);
        try {
            int emptyLine = LspJobs.CALC.indexOf("\n\n") + 1;
            BridgeProgram.command("caret " + emptyLine);
            BridgeProgram.command("type publ");
            // The shown text continues what was typed: "publ" is followed by "ic int sub(...".
            BridgeProgram.await("the completion inlay", 5_000, () -> shown(editor).startsWith("ic int sub(int a, int b) {"));

            // The report is sent asynchronously, so it is awaited before its contents are checked.
            BridgeProgram.command("key ctrl Right");
            BridgeProgram.await("the accepted word reported", 5_000, () -> !accepted.isEmpty());
            // Exactly one word is reported, "ic", the completion's part up to its first space, not
            // the whole "public".
            assertEquals(List.of("ic"), accepted.stream().map(word -> word.getParams().getText()).toList());
            // The typed "publ" plus the accepted "ic" yields "public" inserted at the empty line,
            // with the rest of Calc unchanged.
            assertEquals(LspJobs.CALC.substring(0, emptyLine) + "public" + LspJobs.CALC.substring(emptyLine), editor.getDocument().getText());
            // the rest of the completion stays shown after the caret
            assertEquals(emptyLine + "public".length(), editor.getCaretModel().getOffset());
            // The remaining inlay starts with the space before "int", so accepting consumed only
            // the first word.
            assertEquals(" int sub(int a, int b) {", shown(editor).substring(0, " int sub(int a, int b) {".length()));
        } finally {
            LspService.getInstance().removeInterceptor(words);
            BridgeProgram.command("key Escape");
        }
    }

    /**
     * Returns the solutions of the first inline Copilot inlay, joined by newlines, or "" when no
     * such inlay is shown.
     */
    private static String shown(Editor editor) {
        StringBuilder text = new StringBuilder();
        // The inlay model is read on the EDT; the builder carries the result back to the calling
        // thread.
        LspJobs.onEdt(() -> editor.getInlayModel().getInlineElementsInRange(0, editor.getDocument().getTextLength()).stream()
                .filter(inlay -> inlay.getRenderer() instanceof CopilotInlayRender).findFirst()
                .ifPresent(inlay -> text.append(String.join("\n", ((CopilotInlayRender) inlay.getRenderer()).getSolutions()))));
        return text.toString();
    }
}
