package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import javax.swing.JLabel;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ChatActionsPanelTest {

    @AfterAll
    static void restore() {
        LspJobs.stopChat();
        LspJobs.openMain();
    }

    /** Chat: a question typed in the chat's input and sent with its button is answered, streamed, from the question and the editor's code. */
    @Test
    void sentQuestionIsAnswered() throws Exception {
        LspJobs.openCalc();
        LspJobs.stopChat();
        LspJobs.openChat();
        // the chat page's input (each page of the chat tool window has one)
        LspJobs.find(LspJobs.chatComponent(), c -> {
            if (c instanceof ChatTextarea input) {
                LspJobs.onEdt(() -> input.setText("where is overflow checked"));
            }
            return false;
        });
        BridgeProgram.await("the send button", 5_000, () -> LspJobs.find(LspJobs.chatComponent(), ChatActionsPanelTest::isSend) != null);
        JLabel send = LspJobs.find(LspJobs.chatComponent(), ChatActionsPanelTest::isSend);
        LspJobs.click(send.getParent());
        // with the file of the editor as its context: the answer explains the code and quotes the question
        String chat = LspJobs.awaitChat("the lines above are the parts of the code");
        assertTrue(chat.indexOf("where is overflow checked") < chat.lastIndexOf("where is overflow checked"), chat);
    }

    private static boolean isSend(java.awt.Component c) {
        return c instanceof JLabel label && "send".equals(label.getClientProperty("status"));
    }
}
