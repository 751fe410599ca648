/*
 * Writes Hint.java with a comment line above an empty line, opens it, and waits until the
 * generate-function inlay hint has been drawn. It then checks that the hide action clears the
 * editor's hint sink synchronously. The AfterAll hook runs the show action so hints are switched
 * back on, and reopens the main file.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.util.CopilotEditorUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertTrue;

class HideGenerateFunctionInlayHintsActionTest {

    @AfterAll
    static void restore() {
        BridgeProgram.command("action " + ShowGenerateFunctionInlayHintsAction.class.getName());
        LspJobs.openMain();
    }

    /** A comment over an empty line, with the caret in it, gets the generate-function hint; Hide removes the drawn hint at once. */
    @Test
    void hideRemovesTheDrawnHint() throws Exception {
        Files.writeString(BridgeProgram.folder().resolve("Hint.java"), "// add two numbers and return the sum\n\npublic class Hint {\n}\n");
        BridgeProgram.command("open Hint.java");
        Editor editor = BridgeProgram.editor();
        // The hint is computed asynchronously after the file opens, so it is polled for instead of
        // expected immediately.
        BridgeProgram.await("the generate-function hint", 10_000, () -> !CopilotEditorUtils.isInlayHintsSinkEmpty(editor));

        BridgeProgram.command("action " + HideGenerateFunctionInlayHintsAction.class.getName());
        // Asserted right after the action with no wait, because the hide must take effect at once.
        assertTrue(CopilotEditorUtils.isInlayHintsSinkEmpty(editor));
    }
}
