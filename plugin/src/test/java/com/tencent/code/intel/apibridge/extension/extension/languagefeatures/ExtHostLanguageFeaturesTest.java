package com.tencent.code.intel.apibridge.extension.extension.languagefeatures;

import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.ui.inlay.CopilotInlayRender;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class ExtHostLanguageFeaturesTest {

    /** Typing asks the host for an inline completion; its answer, less what is typed, shows as an inlay at the caret. */
    @Test
    void typingShowsTheHostsCompletionAsInlay() {
        BridgeProgram.project();
        int blankLine = BridgeProgram.editor().getDocument().getText().indexOf("\n\n") + 1;
        // the language-server generation draws its own completions on the same keystrokes, while signed in: it sits out this test
        AtomicBoolean signedIn = GFCopilotService.getInstance().getCopilotLoginState();
        boolean wasSignedIn = signedIn.getAndSet(false);
        try {
            BridgeProgram.command("caret " + blankLine);
            BridgeProgram.command("type Sys");
            String rest = "tem.out.println(\"hello\");";
            BridgeProgram.await("the host's completion", 10_000, () -> rest.equals(ExtHostLanguageFeatures.remainText.get(BridgeProgram.project())));
            BridgeProgram.await("its inlay at the caret", 5_000, () -> InlayService.getInstance().getAllInlays().stream().anyMatch(inlay ->
                    inlay.getOffset() == blankLine + 3 && List.of(rest).equals(((CopilotInlayRender) inlay.getRenderer()).getSolutions())));
            BridgeProgram.command("key Escape");
        } finally {
            signedIn.set(wasSignedIn);
        }
    }
}
