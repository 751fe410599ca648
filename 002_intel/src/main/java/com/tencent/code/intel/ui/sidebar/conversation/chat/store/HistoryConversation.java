/*
 * Keeps up to 50 conversations with the newest first, and supports replacing and removing entries
 * by equality.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.store;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ConversationConstant;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class HistoryConversation {

    private List<Conversation> conversations = new ArrayList<>();

    public void add(Conversation c) {
        // When the list is full at 50, it drops the last entry, which is the oldest, before the
        // new one goes in at index 0, so the size stays at 50.
        if (this.conversations.size() == ConversationConstant.MAX_HISTORY_COUNT) {
            this.conversations.remove(this.conversations.size() - 1);
        }
        this.conversations.add(0, c);
    }

    public void remove(Conversation c) {
        this.conversations.remove(c);
    }

    public void update(Conversation c) {
        if (c == null) {
            return;
        }
        // indexOf matches by equals, so the stored conversation equal to c is replaced by c. A
        // null c or a c with no match changes nothing.
        int index = this.conversations.indexOf(c);
        if (index < 0) {
            return;
        }
        this.conversations.set(index, c);
    }

}
