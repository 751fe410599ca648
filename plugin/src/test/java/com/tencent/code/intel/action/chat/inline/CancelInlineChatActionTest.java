/*
 * Opens inline chat on Calc's empty line, sends a long generation request, and waits until the
 * streamed answer has begun changing the document. It then runs the cancel action. The test
 * requires cancelling mid-stream to both stop further edits and revert the text already inserted,
 * leaving the file exactly as LspJobs.CALC.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.ui.inline.InlineChatComponent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import standin.Actions;
import standin.Launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CancelInlineChatActionTest {

    @AfterAll
    static void restore() {
        LspJobs.openMain();
    }

    @Test
    void cancelMidAnswerLeavesTheFileAsItWas() throws Exception {
        Editor editor = LspJobs.openCalc();
        // The offset just past the first blank-line break is the start of the empty line; for
        // example, "a{\n\nb" gives 2 + 1 = 3.
        int emptyLine = LspJobs.CALC.indexOf("\n\n") + 1;
        BridgeProgram.command("caret " + emptyLine);
        assertTrue(BridgeProgram.command("action " + OpenInlineChatAction.ID).contains("ran "));
        InlineChatComponent chat = InlineChatService.getInstance().getInlineChat(editor);
        LspJobs.onEdt(() -> {
            chat.getChatInputPanel().getInputComponent().setText("write a function that multiplies two numbers and checks the result for overflow before returning it");
            Actions.perform(new SendInlineChatAction(chat), Launcher.dataContext(), "InlineChat", null);
        });
        // Waiting for the first change means the cancel below lands while the answer is still
        // streaming.
        BridgeProgram.await("the answer streaming in", 10_000, () -> !editor.getDocument().getText().equals(LspJobs.CALC));
        BridgeProgram.command("action " + CancelInlineChatAction.ID);
        Thread.sleep(3000); // what was left of the answer would have landed by now
        // Equality with the untouched source shows that cancel undid the partial answer, not only
        // stopped it.
        assertEquals(LspJobs.CALC, editor.getDocument().getText());
    }
}
