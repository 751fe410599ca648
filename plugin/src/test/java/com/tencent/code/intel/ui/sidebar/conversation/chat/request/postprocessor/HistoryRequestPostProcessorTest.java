/*
 * Builds a context whose history holds two successful turns, and a request for a third question.
 * It runs the history post-processor on them and checks that both message lists of the request
 * come out as question and answer pairs in the history's order.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatStatus;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HistoryRequestPostProcessorTest {

    /** The third question of a conversation: both message forms carry the earlier turns oldest first. */
    @Test
    void earlierTurnsGoOutOldestFirstInBothForms() {
        // The list order is the conversation order: the turn about sub came first, so its question
        // and answer lead the expected list.
        List<Turn> history = List.of(turn("which method subtracts", "sub"), turn("what does add return", "a + b"));
        ChatAgentContext context = new ChatAgentContext(null, history, "and sub", null, null, null, true, "user",
                false, "m3", "c1", null, null, null);
        ChatAgentRequest request = new ChatAgentRequest("and sub", null, null, null, null, new ArrayList<>(), true, null,
                null, "user", false, "m3", "c1", null, true, null);
        new HistoryRequestPostProcessor().process(context, request);
        List<String> expected = List.of("which method subtracts", "sub", "what does add return", "a + b");
        // Each turn becomes two messages, its question and then its answer, so two turns give four
        // contents.
        assertEquals(expected, request.getMessages().stream().map(ChatMessage::getContent).toList());
        assertEquals(expected, request.getMessagesV3().stream().map(ChatMessageV3::getContent).toList());
    }

    /**
     * Each test turn is marked SUCCESS before it goes into the history, so the history holds only
     * finished turns.
     */
    private static Turn turn(String question, String answer) {
        Turn turn = new Turn("m", null, null, question, "c1", "user", answer, null);
        turn.setStatus(ChatStatus.SUCCESS);
        return turn;
    }
}
