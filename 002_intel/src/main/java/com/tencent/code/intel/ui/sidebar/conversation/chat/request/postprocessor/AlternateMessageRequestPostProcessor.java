/*
 * When the alternate-message feature toggle is on, collapses runs of consecutive chat messages
 * that share a role into one message, so that roles alternate in the request.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;

import java.util.ArrayList;
import java.util.List;

public class AlternateMessageRequestPostProcessor implements ChatRequestPostProcessor {

    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // A missing set of feature toggles counts as disabled.
        return ProductService.getInstance().getFeatureToggles() != null &&
                ProductService.getInstance().getFeatureToggles().isAlternateMessage();
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        List<ChatMessage> newMessages = new ArrayList<>();

        // merge two consecutive messages with same role
        ChatMessage last = null;
        for (var m : request.getMessages()) {
            // For example, user A, user B, assistant C become user "A\nB" and assistant C. The
            // first message of a run is kept, and its content is changed in place.
            if (last != null && last.getRole().equals(m.getRole())) {
                last.setContent(last.getContent() + "\n" + m.getContent());
            } else {
                last = m;
                newMessages.add(m);
            }
        }

        request.setMessages(newMessages);
    }
}
