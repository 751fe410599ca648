/*
 * Turns on function tips, runs highlighting again on the Calc editor, and takes the block inlays
 * drawn by a presentation renderer that is not a plain sequence, one per method. It clicks the
 * second hint and picks the first popup entry. It then checks that the selection is the sub method
 * and waits for the chat to answer about it. The finally block restores the setting and analyses
 * the file again, so the hints follow the restored value.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.hints.presentation.PresentationRenderer;
import com.intellij.codeInsight.hints.presentation.SequencePresentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.psi.PsiDocumentManager;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.impl.CopilotSettingsService;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JavaChatHintProviderTest {

    /** Method hints: one over each method of a Java file; its Explain selects that method and sends it to the chat. */
    @Test
    void aHintOverEachMethodExplainsIt() throws Exception {
        Editor editor = LspJobs.openCalc();
        // The user's setting is saved here and put back in the finally block.
        boolean tips = CopilotSettingsService.getInstance().isFuncTipsEnable();
        try {
            CopilotSettingsService.getInstance().setFuncTipsEnable(true);
            // Highlighting must run again after the setting changes, or the hints would still
            // reflect the old value.
            analyse(editor);
            List<Inlay<?>> hints = editor.getInlayModel().getBlockElementsInRange(0, editor.getDocument().getTextLength()).stream()
                    // the bridge's code lenses (CodeLensInlayManager) sit over the methods too, as a plain sequence
                    .filter(inlay -> inlay.getRenderer() instanceof PresentationRenderer renderer
                            && !(renderer.getPresentation() instanceof SequencePresentation)).toList();
            String text = LspJobs.CALC;
            // The hints are compared with offsets in LspJobs.CALC, so the editor's text is taken
            // to be that string. Each hint sits at the start of its method's line, including the
            // four-space indent.
            assertEquals(List.of(text.indexOf("    public int add"), text.indexOf("    public int sub")),
                    hints.stream().map(Inlay::getOffset).toList());
            LspJobs.stopChat();
            LspJobs.openChat();
            // A synthetic left click with a click count of 1 at (5, 5), sent on the EDT. Index 1
            // is the sub hint, given the order asserted above.
            LspJobs.onEdt(() -> ((PresentationRenderer) hints.get(1).getRenderer()).getPresentation().mouseClicked(new MouseEvent(
                    editor.getContentComponent(), MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 5, 5, 1, false, MouseEvent.BUTTON1),
                    new Point(5, 5)));
            // Chooses the first entry of the popup the click opened; the test expects this entry
            // to be Explain.
            BridgeProgram.command("popup 0");
            // The expected selection runs from "public int sub" without its indent through the
            // last "    }" plus 5 characters, which covers the four spaces and the closing brace.
            assertEquals(text.substring(text.indexOf("public int sub"), text.lastIndexOf("    }") + 5), editor.getSelectionModel().getSelectedText());
            LspJobs.awaitChat("(line 1): sub");
        } finally {
            CopilotSettingsService.getInstance().setFuncTipsEnable(tips);
            analyse(editor);
            LspJobs.stopChat();
            LspJobs.openMain();
        }
    }

    private static void analyse(Editor editor) {
        // Restarts the analysis for the editor's file only. The empty EDT task that follows is
        // queued behind whatever the restart posted, before the caller goes on.
        LspJobs.onEdt(() -> DaemonCodeAnalyzer.getInstance(LspJobs.project())
                .restart(PsiDocumentManager.getInstance(LspJobs.project()).getPsiFile(editor.getDocument())));
        LspJobs.onEdt(() -> { });
    }
}
