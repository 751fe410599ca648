/*
 * Checks two paths of the $setEntry status-bar entries. Entries the host creates itself show as
 * widgets of their own, whose text reads "text [tooltip]". Entry "1" is drawn on the plug-in's own
 * widget instead. The setEntry helper sends a fixed argument array in which only the title and
 * tooltip vary. The finally block detaches and refreshes the plug-in's widget so later tests see
 * its usual state.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.statusbar;

import com.alibaba.fastjson2.JSON;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.util.FusionStatusBarFactory;
import com.tencent.code.intel.ui.statusbar.CopilotStatusBarWidget;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class MainThreadStatusBarTest {

    /** $setEntry: the host's own entries show as widgets of their own; entry "1" shows on the plug-in's own widget. */
    @Test
    void hostEntriesShowOnTheStatusBar() {
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(BridgeProgram.project());
        BridgeProgram.command("open Main.java");
        // The word-count entry shows the number of whitespace-separated words in Main.java in both
        // its text and its tooltip; for example, 12 words gives "12 words [Main.java: 12 words]".
        // The count is recomputed on each poll, so the expectation follows the current text.
        BridgeProgram.await("the word count entry and its tooltip", 10_000, () -> {
            String words = BridgeProgram.editor().getDocument().getText().trim().split("\\s+").length + " words";
            return statusBar.getWidgetText("standin.words").equals(words + " [Main.java: " + words + "]");
        });
        // The open-editors entry reads like "1 open [Open: ... Main.java ...]"; the widget text is
        // the failure message.
        assertTrue(statusBar.getWidgetText("standin.open").matches("\\d+ open \\[Open: .*Main\\.java.*]"), statusBar.getWidgetText("standin.open"));

        String own = "com.tencent.code.copilotWidget";
        // The icon reference in the title is not shown as text: the widget text is just "Ready".
        setEntry("$(codingcopilot-logo) Ready", "the extension is ready");
        try {
            BridgeProgram.await("entry 1 on the plug-in's widget", 5_000, () -> statusBar.getWidgetText(own).equals("Ready [the extension is ready]"));
            // a title without any of the known icons shows its own text too
            setEntry("Idle", "the extension is idle");
            BridgeProgram.await("a plain title on the plug-in's widget", 5_000, () -> statusBar.getWidgetText(own).equals("Idle [the extension is idle]"));
        } finally {
            // the widget shows the language-server generation's state again, as the other tests expect
            ((CopilotStatusBarWidget) FusionStatusBarFactory.getStatusBarWidget(BridgeProgram.project(), "1")).associateToData(null, null, null);
            FusionStatusBarFactory.updateStatus(BridgeProgram.project());
        }
        // The restore is done once the widget no longer shows the "Idle" entry.
        BridgeProgram.await("the plug-in's own state again", 5_000, () -> !statusBar.getWidgetText(own).startsWith("Idle"));
    }

    /**
     * The title and tooltip are spliced in as raw JSON strings, so neither may hold a quote or a
     * backslash.
     */
    private static void setEntry(String title, String tooltip) {
        BridgeProgram.runner().getRpcChannel().getService("MainThreadStatusBar").handleReq(BridgeProgram.project(), "$setEntry",
                JSON.parseArray("[\"1\",\"1\",\"x\",\"x\",\"" + title + "\",{\"value\":\"" + tooltip + "\"},false,"
                        + "{\"id\":\"standin.showStatus\"},null,null,false,100,null]"), r -> {
                });
    }
}
