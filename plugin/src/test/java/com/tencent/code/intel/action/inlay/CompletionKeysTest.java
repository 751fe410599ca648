package com.tencent.code.intel.action.inlay;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlayService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The completion keys on the bridge's completion, in a file of their own (Keys.java), with the language-server generation
 * signed out so that only the extension host completes: the language server's accept actions and the explanation close
 * action share the keys and must let them through.
 */
class CompletionKeysTest {
    private static final String KEYS = "public class Keys {\n    void a() {\n        System.out.println(\"keys\");\n\n    }\n}\n";
    private static final String REST = "tem.out.println(\"keys\");";
    private final AtomicBoolean signedIn = GFCopilotService.getInstance().getCopilotLoginState();
    private boolean wasSignedIn;
    private Editor editor;
    private int blankLine;

    @BeforeEach
    void showTheBridgesCompletion() throws Exception {
        if (!Files.exists(BridgeProgram.folder().resolve("Keys.java"))) {
            Files.writeString(BridgeProgram.folder().resolve("Keys.java"), KEYS);
        }
        wasSignedIn = signedIn.getAndSet(false);
        BridgeProgram.command("open Keys.java");
        editor = BridgeProgram.editor();
        LspJobs.onEdt(() -> CommandProcessor.getInstance().executeCommand(BridgeProgram.project(),
                () -> ApplicationManager.getApplication().runWriteAction(() -> editor.getDocument().setText(KEYS)), "reset", null));
        blankLine = KEYS.indexOf("\n\n") + 1;
        BridgeProgram.command("caret " + blankLine);
        BridgeProgram.command("type Sys");
        BridgeProgram.await("the host's completion", 10_000, () -> REST.equals(ExtHostLanguageFeatures.remainText.get(BridgeProgram.project()))
                && !InlayService.getInstance().getAllInlays().isEmpty());
    }

    @AfterEach
    void restore() {
        signedIn.set(wasSignedIn);
        LspJobs.openMain();
    }

    /** Tab accepts the bridge's completion through the extension host's key binding. */
    @Test
    void tabAcceptsTheBridgesCompletion() {
        BridgeProgram.command("key Tab");
        String expected = KEYS.substring(0, blankLine) + "Sys" + REST + KEYS.substring(blankLine);
        BridgeProgram.await("the completion inserted", 10_000, () -> editor.getDocument().getText().equals(expected));
    }

    /** Escape reaches the editor's Escape handler, which removes the completion shown. */
    @Test
    void escapeRemovesTheShownCompletion() {
        BridgeProgram.command("key Escape");
        assertTrue(InlayService.getInstance().getAllInlays().isEmpty());
        assertNull(ExtHostLanguageFeatures.remainText.get(BridgeProgram.project()));
        assertEquals(KEYS.substring(0, blankLine) + "Sys" + KEYS.substring(blankLine), editor.getDocument().getText());
    }
}
