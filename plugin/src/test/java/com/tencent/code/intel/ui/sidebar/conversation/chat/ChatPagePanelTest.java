/*
 * Signs in, opens the chat and paints the page's input magenta, then publishes a global colour
 * scheme change and expects the page to repaint the input. It then rebuilds the tool window's
 * pages and waits for a new conversation object. Painting the old input again and publishing again
 * must leave it magenta, which shows the released page no longer listens.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.IConversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import org.junit.jupiter.api.Test;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class ChatPagePanelTest {

    /** Chat page: a colour scheme change refreshes the page's input; once the tool window rebuilt its pages, the old page hears no more. */
    @Test
    void releasedPageHearsNoColourSchemeChange() {
        LspJobs.signIn();
        LspJobs.openChat();
        IConversation old = CopilotToolWindowFactory.getConversation(LspJobs.project());
        ChatTextarea input = LspJobs.find(old.getComponent(null), c -> c instanceof ChatTextarea);
        // Magenta is a marker colour; if the scheme change replaces it, the page heard the event.
        LspJobs.onEdt(() -> input.setBackground(Color.MAGENTA));
        schemeChange();
        assertNotEquals(Color.MAGENTA, input.getBackground());

        // Rebuilds the tool window's pages, replacing the current conversation page.
        CopilotToolWindowFactory.onPluginStatusChange(LspJobs.project(), true, true, true);
        // The wait compares by identity and gives the rebuild up to 10 seconds.
        BridgeProgram.await("the chat page built anew", 10_000, () -> CopilotToolWindowFactory.getConversation(LspJobs.project()) != old);
        LspJobs.onEdt(() -> input.setBackground(Color.MAGENTA));
        schemeChange();
        assertEquals(Color.MAGENTA, input.getBackground());
        // Puts the main editor back in front for the tests that follow.
        LspJobs.openMain();
    }

    /**
     * Publishes on the EDT with the current global scheme. syncPublisher calls the listeners
     * synchronously, so the colour can be checked right after.
     */
    private static void schemeChange() {
        LspJobs.onEdt(() -> ApplicationManager.getApplication().getMessageBus().syncPublisher(EditorColorsManager.TOPIC)
                .globalSchemeChange(EditorColorsManager.getInstance().getGlobalScheme()));
    }
}
