package com.tencent.code.intel.apibridge.extension.mainthread.statusbar;

import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class MainThreadStatusBarTest {

    /** $setEntry: the host's entry "1" shows on the plug-in's own widget, another entry as a widget of its own. */
    @Test
    void hostEntriesShowOnTheStatusBar() {
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(BridgeProgram.project());
        BridgeProgram.await("the word count entry and its tooltip", 10_000, () -> {
            String words = BridgeProgram.editor().getDocument().getText().trim().split("\\s+").length + " words";
            return statusBar.getWidgetText("standin.words").equals(words + " [Main.java: " + words + "]");
        });
        String own = statusBar.getWidgetText("com.tencent.code.copilotWidget");
        assertTrue(own.matches("\\d+ open \\[Open: .*Main\\.java.*]"), own);
    }
}
