/*
 * Frames the V3 message list of a chat request with a leading configuration entry and a trailing
 * user message. process first inserts, at index 0, a "config" role message carrying localized
 * response and comment language values, then converts the context into a user message and appends
 * it. Both steps mutate the list returned by getMessagesV3 in place and set it back on the
 * request, so whatever the list already held ends up between the two.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.converter.AgentCtxToChatMsgConverter;

import java.util.List;

public class PromptConfigRequestPostProcessor implements ChatRequestPostProcessor {

    /**
     * 是否执行
     *
     * @param context
     * @param request
     */
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        return true;
    }


    /**
     * 根据ChatAgentRequest 和 ChatAgentContext 处理ChatAgentRequest的属性
     *
     * @param context
     * @param request
     */
    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        List<ChatMessageV3> chatMsgList = request.getMessagesV3();
        // Inserting at index 0 shifts every existing entry by one, keeping the config entry first
        // regardless of what was already there.
        chatMsgList.add(0, getGlobalConfigMsg());
        request.setMessagesV3(chatMsgList);

        processMsgList(context, request);
    }

    /**
     * A conversion failure is logged and the user message is skipped; the config entry inserted
     * earlier stays in place.
     */
    private void processMsgList(ChatAgentContext context, ChatAgentRequest request) {
        List<ChatMessageV3> msgList = request.getMessagesV3();

        try {
            AgentCtxToChatMsgConverter converter = new AgentCtxToChatMsgConverter();
            ChatMessageV3 userMessageV3 = converter.doConvertUserMsg(context);
            // 将转换好的用户消息追加到末尾
            msgList.add(userMessageV3);
        } catch (Exception e) {
            LogManager.warn(PromptRequestPostProcessor.class, "get msgs error" + e);
        }

        request.setMessagesV3(msgList);
    }

    /**
     * Built fresh on each call and marked non-deletable; both language values come from
     * LocaleManager lookups of fixed keys.
     */
    private ChatMessageV3 getGlobalConfigMsg() {
        ChatMessageV3 globalConfigMsg = new ChatMessageV3();
        globalConfigMsg.setRole("config");
        globalConfigMsg.setDeletable(false);
        ChatMessageV3.Extra extra = new ChatMessageV3.Extra();
        String responseLang = LocaleManager.get("ui.chat.msg.global.response.lang");
        String commentLang = LocaleManager.get("ui.chat.msg.global.comment.lang");
        extra.setResponseLang(responseLang);
        extra.setCommentLang(commentLang);
        globalConfigMsg.setExtra(extra);
        return globalConfigMsg;
    }
}
