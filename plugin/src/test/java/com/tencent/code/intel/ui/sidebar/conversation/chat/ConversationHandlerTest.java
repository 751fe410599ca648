/*
 * Drives the chat through its UI: each test starts from Calc.java and a fresh chat, while an
 * interceptor records every ChatRpcRequest that goes out. Questions are typed into the chat input
 * and sent with the send control. An answer counts as finished when the expected number of
 * requests has been recorded and the conversation reports that it is no longer running. The
 * interceptor is removed after each test. After all tests, the chat is left on an empty new
 * conversation in front of the main editor.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat;

import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.callback.InterceptorCallback;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.swing.JButton;
import javax.swing.JLabel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConversationHandlerTest {
    /**
     * The recorder adds to this list while the test thread reads it, so a list that is safe under
     * concurrent access is used.
     */
    private final List<ChatRpcRequest> sent = new CopyOnWriteArrayList<>();
    /**
     * Kept so the recorder can be removed after each test and cannot carry over into the next.
     */
    private InterceptorCallback chats;

    /** Each case asks from a fresh chat about Calc.java, with the chat requests it sends recorded. */
    @BeforeEach
    void openTheChat() throws Exception {
        LspJobs.openCalc();
        LspJobs.stopChat();
        LspJobs.openChat();
        // Recording starts only after the chat has been reset, so the list holds just the requests
        // made by the test itself.
        chats = LspJobs.record(ChatRpcRequest.class, sent);
    }

    @AfterEach
    void stopRecording() {
        LspService.getInstance().removeInterceptor(chats);
    }

    @AfterAll
    static void restore() {
        // the chat's next user starts from an empty conversation, as after this test
        LspJobs.stopChat();
        newChat();
        LspJobs.openMain();
    }

    /**
     * Chat: an answer finishes and is stored, so the second question of a conversation carries the first turn;
     * New chat then starts another conversation.
     */
    @Test
    void secondQuestionCarriesTheFirstTurn() throws Exception {
        ask("which method subtracts");
        // Both conditions are needed: one request alone does not mean the answer has been stored,
        // and not running alone could hold before the question has left.
        BridgeProgram.await("the first answer to finish", 15_000, () -> sent.size() == 1 && !running());
        List<Turn> stored = ConversationClient.getInstance(LspJobs.project()).getCurrConversation().getTurns();
        // The last stored turn is the one just asked, so its answer is the first answer.
        String firstAnswer = stored.get(stored.size() - 1).getAnswer();
        assertTrue(firstAnswer.contains("the lines above are the parts of the code"), firstAnswer);

        ask("what does add return");
        BridgeProgram.await("the second question", 15_000, () -> sent.size() == 2);
        // System messages are filtered out, leaving the question and answer messages in the order
        // they were sent.
        List<String> turns = sent.get(1).getParams().getMessages().stream().filter(m -> !"system".equals(m.getRole()))
                .map(ChatMessage::getContent).toList();
        // Other messages may come before the first question. For example, with [context, q1, a1,
        // q2], first is 1 and subList(1, 3) must be [q1, a1].
        int first = turns.indexOf("which method subtracts");
        assertEquals(List.of("which method subtracts", firstAnswer), turns.subList(first, first + 2));
        // Only the start is checked, since the sent message may carry more text after the typed
        // question.
        assertTrue(turns.get(turns.size() - 1).startsWith("what does add return"), turns.toString());
        BridgeProgram.await("the second answer to finish", 15_000, () -> !running());

        String id = ConversationClient.getInstance(LspJobs.project()).getCurrConversation().getId();
        newChat();
        // A new chat must give a new conversation id and clear the first question from the chat's
        // view.
        assertNotEquals(id, ConversationClient.getInstance(LspJobs.project()).getCurrConversation().getId());
        assertFalse(LspJobs.chat().contains("which method subtracts"));
    }

    /** Chat: a new conversation started while an answer is on its way leaves the finished turn in the conversation it was asked in. */
    @Test
    void answerAfterASwitchStaysInItsConversation() throws Exception {
        newChat();
        ConversationClient client = ConversationClient.getInstance(LspJobs.project());
        Conversation asked = client.getCurrConversation();
        // Starts a new conversation on the EDT each time a chat request goes out, so the switch
        // happens while the answer is still on its way.
        InterceptorCallback switcher = new InterceptorCallback() {
            @Override
            public void request(BaseRequest request) {
                if (request instanceof ChatRpcRequest) {
                    LspJobs.onEdt(() -> client.newConversation(LspJobs.project()));
                }
            }
        };
        LspService.getInstance().addInterceptor(switcher);
        try {
            ask("which method subtracts");
            BridgeProgram.await("the answer to finish", 15_000, () -> sent.size() == 1 && !running());
        } finally {
            LspService.getInstance().removeInterceptor(switcher);
        }
        // The conversation started by the switch stays empty, while the one asked in is still
        // listed and holds exactly the one finished turn.
        assertTrue(client.getCurrConversation().getTurns().isEmpty());
        assertTrue(client.getAll(LspJobs.project()).contains(asked));
        assertEquals(1, asked.getTurns().size());
    }

    /** A question handed to the chat with no agent, as an agent's confirm button may send it, is asked and answered. */
    @Test
    void questionWithNoAgentIsAnswered() throws Exception {
        LspJobs.onEdt(() -> CopilotToolWindowFactory.chatIntention(LspJobs.project(),
                new ChatTriggerData(null, "what does sub return", null, null, "user", "")));
        BridgeProgram.await("the answer to finish", 15_000, () -> sent.size() == 1 && !running());
    }

    private static void newChat() {
        // The new-chat button is found by its localized tooltip, so this depends on the same key
        // the UI uses.
        JButton newChat = LspJobs.find(LspJobs.chatComponent(), c -> c instanceof JButton button
                && LocaleManager.get("ui.chat.title.action.new.tooltip").equals(button.getToolTipText()));
        LspJobs.onEdt(newChat::doClick);
    }

    private static boolean running() {
        return CopilotToolWindowFactory.getConversation(LspJobs.project()).isRunning();
    }

    private static void ask(String question) {
        // The predicate always returns false, so find visits every component, setting the question
        // on each ChatTextarea it meets.
        LspJobs.find(LspJobs.chatComponent(), c -> {
            if (c instanceof ChatTextarea input) {
                LspJobs.onEdt(() -> input.setText(question));
            }
            return false;
        });
        // Waits up to 5 seconds for the send label to appear. The click then goes to the label's
        // parent, the component the test treats as the button.
        BridgeProgram.await("the send button", 5_000, () -> LspJobs.find(LspJobs.chatComponent(), ConversationHandlerTest::isSend) != null);
        JLabel send = LspJobs.find(LspJobs.chatComponent(), ConversationHandlerTest::isSend);
        LspJobs.click(send.getParent());
    }

    private static boolean isSend(java.awt.Component c) {
        // The label's status client property marks it as the send control; "send".equals also
        // copes with a null property.
        return c instanceof JLabel label && "send".equals(label.getClientProperty("status"));
    }
}
