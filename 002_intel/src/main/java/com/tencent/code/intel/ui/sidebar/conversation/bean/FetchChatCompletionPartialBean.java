/*
 * Wraps one partial chat-completion update in a Message under the fetch-chat-completion partial
 * command. The payload carries content and wholeContent strings, references, a task id, a message
 * string, a finish flag and an optional agent action. The public constructor builds the nested
 * payload and hands it to the superclass, and getCommand always reports COMMAND.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.bean.item.agent.AgentAction;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class FetchChatCompletionPartialBean extends Message<FetchChatCompletionPartialBean.FetchChatCompletionPartial> {

    public static final String COMMAND = "gongfeng/fetch-chat-completion$partial";

    public FetchChatCompletionPartialBean(String content, String wholeContent, List<ReferenceBean> references,
                                          String taskId, String message, boolean finish, AgentAction<?> agentAction) {
        // Arguments go positionally to the Lombok all-args constructor, which follows field
        // declaration order. Reordering the four String fields would silently swap their values.
        super(new FetchChatCompletionPartial(content, wholeContent, references, taskId, message, finish, agentAction));
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode
    @Data
    @ToString
    public static class FetchChatCompletionPartial {
        private String content;
        private String wholeContent;
        private List<ReferenceBean> references;
        private String taskId;
        private String message;

        /**
         * This is a primitive, so a payload built with the no-args constructor starts with finish
         * set to false.
         */
        private boolean finish;

        // for agent
        private AgentAction<?> agentAction;
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }
}
