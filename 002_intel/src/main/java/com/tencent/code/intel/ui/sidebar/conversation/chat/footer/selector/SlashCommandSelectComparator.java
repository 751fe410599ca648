/*
 * Orders chat slash-command items in ascending order using a fixed priority table keyed by command
 * name.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatAgentSlashItem;

import java.util.Comparator;
import java.util.Map;

import org.codehaus.groovy.runtime.metaclass.ConcurrentReaderHashMap;

public class SlashCommandSelectComparator implements Comparator<ChatAgentSlashItem> {
    /**
     * Priority per command name: clear 1, explain 2, comments 3, fix 4, cr 5.
     */
    private Map<String, Integer> chatCommandsOrder = new ConcurrentReaderHashMap();

    SlashCommandSelectComparator() {
        this.chatCommandsOrder.put("clear", 1);
        this.chatCommandsOrder.put("explain", 2);
        this.chatCommandsOrder.put("comments", 3);
        this.chatCommandsOrder.put("fix", 4);
        this.chatCommandsOrder.put("cr", 5);

    }

    @Override
    public int compare(ChatAgentSlashItem o1, ChatAgentSlashItem o2) {
        Integer o1Priority = this.chatCommandsOrder.get(o1.getCommand());
        Integer o2Priority = this.chatCommandsOrder.get(o2.getCommand());
        // Unlisted commands get priority 0, so they sort ahead of "clear", and two unlisted
        // commands compare as equal.
        o1Priority = o1Priority == null ? 0 : o1Priority;
        o2Priority = o2Priority == null ? 0 : o2Priority;
        // Example: "fix" (4) against "cr" (5) gives a negative result, so fix comes first.
        return o1Priority.compareTo(o2Priority);
    }
}
