/*
 * Checks that the extension host's code lens over main appears as a block inlay in the editor, and
 * that clicking it runs the lens command. The command's result shows as a notification describing
 * main.
 */
package com.tencent.code.intel.apibridge.extension.extension.languagefeatures;

import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import com.intellij.codeInsight.hints.presentation.PresentationRenderer;
import com.intellij.notification.Notifications;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.awt.event.MouseEvent;

class CodeLensInlayManagerTest {

    /** The host's code lens over main is drawn above it; a click on it runs its command, which describes main. */
    @Test
    void lensOverFunctionRunsItsCommand() {
        BridgeProgram.command("open Main.java");
        Editor editor = BridgeProgram.editor();
        int mainLine = editor.getDocument().getLineStartOffset(1);
        InlayPresentation[] lens = new InlayPresentation[1];
        // Keeps polling until a block inlay at that offset has a PresentationRenderer, and stores
        // its presentation in the array for the click.
        BridgeProgram.await("the lens over main", 10_000, () -> (lens[0] = editor.getInlayModel()
                .getBlockElementsInRange(mainLine, mainLine).stream().map(Inlay::getRenderer)
                .filter(r -> r instanceof PresentationRenderer).map(r -> ((PresentationRenderer) r).getPresentation())
                .findFirst().orElse(null)) != null);
        // A single click, click count 1, on the editor's content component.
        MouseEvent click = new MouseEvent(editor.getContentComponent(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false);
        // The point is given relative to the presentation, one pixel inside its right edge.
        LspJobs.onEdt(() -> lens[0].mouseClicked(click, new Point(lens[0].getWidth() - 1, 1)));
        BridgeProgram.await("main described", 10_000, () -> Notifications.Bus.getAll().stream()
                .anyMatch(n -> n.getContent().startsWith("main (lines 2-") && n.getContent().endsWith("calls println.")));
    }
}
