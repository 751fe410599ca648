/*
 * Appends recent successful conversation turns to an outgoing chat request, in both message
 * formats. process copies the request's two message lists, walks the context history from newest
 * to oldest collecting up to a limit of SUCCESS turns, then writes the extended copies back onto
 * the request. V3 messages and ChatMessage entries are both appended oldest turn first, and the
 * ChatMessage entries are flagged deletable. A slash command can switch history off or replace the
 * default limit of 8.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatStatus;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryRequestPostProcessor implements ChatRequestPostProcessor {


    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        return true;
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        List<ChatMessage> messages = new ArrayList<>(request.getMessages());
        List<ChatMessageV3> msgList = new ArrayList<>(request.getMessagesV3());

        // An explicit false from getHistory returns before anything is written, so the request
        // keeps its original lists; a null value leaves history on.
        if (request.getSlashCommand() != null && request.getSlashCommand().getHistory() != null && !request.getSlashCommand().getHistory()) {
            return;
        }

        // The limit counts turns, not single messages: with 10 successful turns and the default 8,
        // only the newest 8 are used, and a zero or negative limit collects nothing.
        int maxHistoryMessageCount = request.getSlashCommand() != null && request.getSlashCommand().getMaxHistoryMessageCount() != null ?
                request.getSlashCommand().getMaxHistoryMessageCount() : 8;

        List<Turn> history = context.getHistory();
        // 从 history 的尾部开始遍历，最多取 maxHistoryMessageCount 条消息
        int historySize = history.size();
        int count = 0;
        final List<Turn> lastTurns = new ArrayList<>();
        int v3Start = msgList.size();
        // Turns that are not SUCCESS are skipped without counting, so the loop looks past failed
        // turns to fill the limit.
        for (int i = historySize - 1; i >= 0 && count < maxHistoryMessageCount; i--) {
            Turn h = history.get(i);
            // 只处理状态为 SUCCESS 的消息
            if (h.getStatus() != ChatStatus.SUCCESS) {
                continue;
            }
            lastTurns.add(h);
            // Each older turn's V3 messages are inserted ahead of the newer ones already added, so
            // the V3 list ends up oldest to newest like the ChatMessage list below.
            msgList.addAll(v3Start, h.toChatMsg());
            count++;
        }

        // 倒序
        Collections.reverse(lastTurns);
        // After the reverse, lastTurns runs oldest to newest, so turns T1, T2, T3 come out as T1,
        // T2, T3 after the existing messages.
        List<ChatMessage> tmpMessages = new ArrayList<>();
        for (Turn turn : lastTurns) {
            List<ChatMessage> turnMessages = turn.toChatMessage();
            // 给这些转换的历史消息记录，标记一下，可删除
            turnMessages.forEach(m -> m.setDeletable(true));
            tmpMessages.addAll(turnMessages);
        }
        messages.addAll(tmpMessages);

        request.setMessages(messages);
        request.setMessagesV3(msgList);
    }
}
