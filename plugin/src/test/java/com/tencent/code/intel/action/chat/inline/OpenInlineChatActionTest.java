/*
 * Covers two inline-chat behaviours on Calc. In the first test, chat opened on add's selection
 * returns a rename that appears in the document first, and the accept-all action then keeps it. In
 * the second, with the inline popup setting switched off, a mouse release after a selection must
 * not add any popup. The setting is saved and restored around that test, and the AfterAll hook
 * reopens the main file.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopup;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.ui.inline.InlineChatComponent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import standin.Actions;
import standin.Launcher;

import java.awt.event.MouseEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OpenInlineChatActionTest {

    @AfterAll
    static void restore() {
        LspJobs.openMain();
    }

    /** Inline chat: opened on a selection, a request sent from it comes back as a change of the selection, which accept all applies. */
    @Test
    void editOfTheSelectionIsAppliedOnAccept() throws Exception {
        Editor editor = LspJobs.openCalc();
        // The selection runs from the start of add's declaration line to the end of its closing
        // brace, so the request covers that whole method.
        LspJobs.select(editor, "    public int add", "return a + b;\n    }");
        assertTrue(BridgeProgram.command("action " + OpenInlineChatAction.ID).contains("ran "));
        InlineChatComponent chat = InlineChatService.getInstance().getInlineChat(editor);
        LspJobs.onEdt(() -> {
            chat.getChatInputPanel().getInputComponent().setText("rename a to x");
            Actions.perform(new SendInlineChatAction(chat), Launcher.dataContext(), "InlineChat", null);
        });
        // The proposed change shows up in the document text before acceptance, so the test waits
        // for the renamed return line.
        BridgeProgram.await("the change", 10_000, () -> editor.getDocument().getText().contains("return x + b;"));
        assertTrue(BridgeProgram.command("action " + AcceptAllDiffAction.ID).contains("ran "));
        // Accepting removes the original line from the diff view, which is the sign that the
        // change has been applied.
        BridgeProgram.await("the change applied", 5_000, () -> !editor.getDocument().getText().contains("return a + b;"));
        // Comparing the whole document checks that only add's parameter and its use were renamed
        // and nothing else moved.
        assertEquals(LspJobs.CALC.replace("int add(int a, int b) {\n        return a + b;", "int add(int x, int b) {\n        return x + b;"),
                editor.getDocument().getText());
    }

    /** A selection made with the mouse offers no popup while the user has switched the popup off in the settings. */
    @Test
    void noPopupOnAMouseSelectionWhenSwitchedOff() throws Exception {
        Editor editor = LspJobs.openCalc();
        // The popup count before the selection is the baseline, because other popups may already
        // be open.
        int shown = JBPopup.getShownPopups().size();
        // The user's setting is saved here so the finally block can put it back whatever the test
        // outcome.
        boolean popupEnabled = CopilotSettingsService.getInstance().isInlinePopupEnable();
        CopilotSettingsService.getInstance().setInlinePopupEnable(false);
        try {
            LspJobs.select(editor, "    public int add", "return a + b;");
            // A synthetic left-button release on the editor component stands for the end of a
            // mouse selection, which is what would trigger the popup.
            LspJobs.onEdt(() -> editor.getContentComponent().dispatchEvent(new MouseEvent(editor.getContentComponent(),
                    MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
            // An empty EDT task queued after the release runs only once the release event has been
            // handled, so any popup it opened is counted.
            LspJobs.onEdt(() -> {
            });
            assertEquals(shown, JBPopup.getShownPopups().size());
        } finally {
            CopilotSettingsService.getInstance().setInlinePopupEnable(popupEnabled);
        }
    }
}
