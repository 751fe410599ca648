package com.tencent.code.intel.apibridge.extension.extension.languagefeatures;

import com.intellij.openapi.editor.Inlay;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.ui.inlay.CopilotInlayRender;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ExtHostLanguageFeaturesTest {

    /** Typing asks the host for an inline completion; its answer, less what is typed, shows as an inlay at the caret. */
    @Test
    void typingShowsTheHostsCompletionAsInlay() {
        BridgeProgram.project();
        int blankLine = BridgeProgram.editor().getDocument().getText().indexOf("\n\n") + 1;
        BridgeProgram.command("caret " + blankLine);
        BridgeProgram.command("type Sys");
        BridgeProgram.await("a completion inlay", 10_000, () -> !InlayService.getInstance().getAllInlays().isEmpty());
        Inlay<?> inlay = InlayService.getInstance().getAllInlays().get(0);
        assertEquals(blankLine + 3, inlay.getOffset());
        assertEquals(List.of("tem.out.println(\"hello\");"), ((CopilotInlayRender) inlay.getRenderer()).getSolutions());
        BridgeProgram.command("key Escape");
    }
}
