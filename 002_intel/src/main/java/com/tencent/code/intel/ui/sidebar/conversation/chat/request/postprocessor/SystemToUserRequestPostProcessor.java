/*
 * Rewrites system-role messages as user-role messages when a product feature toggle enables it.
 * process mutates the request's separate system message and every entry of its ChatMessage list in
 * place; V3 messages are not touched.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;

/**
 * 将内置提示词系统提示词转换为用户提示词
 */
public class SystemToUserRequestPostProcessor implements ChatRequestPostProcessor{
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        return ProductService.getInstance().getFeatureToggles() != null && ProductService.getInstance().getFeatureToggles().isSystemToUserRequestPostProcessor();
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        if(request.getSystemMessage() != null){
            request.getSystemMessage().setRole("user");
        }

        for(ChatMessage message : request.getMessages()){
            // The comparison is exact and case-sensitive, so only a role spelled exactly "system"
            // is changed.
            if("system".equals(message.getRole())){
                message.setRole("user");
            }
        }
    }
}
