/*
 * Routes JSON messages posted from the chat web view to the IConversation given at construction.
 * Each message is parsed once as a generic object to read its command, then parsed again into the
 * bean type for that command, which is passed to the matching callback. The ready and auth
 * commands need no payload; the others are dropped when the payload key is absent, and unknown
 * commands are dropped too. Any parse or handling exception is caught and logged, so a bad message
 * never reaches the caller.
 */
package com.tencent.code.intel.ui.sidebar.conversation.webview;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.ui.sidebar.conversation.IConversation;
import com.tencent.code.intel.ui.sidebar.conversation.bean.AuthBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CancelBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CopyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.InsertBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RatingBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ReadyBean;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CredentialUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class MessageHandler {

    private IConversation iConversation;

    MessageHandler(IConversation iConversation){
        this.iConversation = iConversation;
    }

    /**
     * Empty or null text, and a null conversation, are ignored without logging.
     */
    public void handlerMessage(String message) {
        if(iConversation == null){
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject json = JSON.parseObject(message);
                // A message without a command key is ignored silently.
                if (json.containsKey("command")) {
                    switch (json.getString("command")) {
                        case "$/ready":
                            iConversation.onReady(new ReadyBean());
                            break;
                        case "gongfeng/fetch-chat-completion":
                            if (json.containsKey("payload")) {
                                // The whole message, not just the payload, is bound to the bean,
                                // which holds the payload as a nested object reached through
                                // getPayload().
                                FetchChatCompletionBean fetchChatCompletionBean = JSON.parseObject(message,
                                        FetchChatCompletionBean.class);
                                List<ChatMessage> messages = new ArrayList<>();
                                // Chat messages with empty content are dropped before forwarding:
                                // a list of three where one has empty content reaches the
                                // conversation with two. A bean whose message list is null or
                                // empty is forwarded unchanged.
                                if (fetchChatCompletionBean != null &&
                                        fetchChatCompletionBean.getPayload() != null &&
                                        CollectionUtils.isNotEmpty(fetchChatCompletionBean.getPayload().getMessages())
                                ) {
                                    for (ChatMessage chatMessage : fetchChatCompletionBean.getPayload().getMessages()) {
                                        if (!TextUtils.isEmpty(chatMessage.getContent())) {
                                            messages.add(chatMessage);
                                        }
                                    }
                                    // The filtered list replaces the original on the same payload
                                    // object, so the callback sees only messages with content.
                                    fetchChatCompletionBean.getPayload().setMessages(messages);
                                }
                                iConversation.onFetchChatCompletion(fetchChatCompletionBean);
                            }
                            break;
                        case "$/cancel":
                            if (json.containsKey("payload")) {
                                CancelBean cancelBean = JSON.parseObject(message, CancelBean.class);
                                iConversation.onCancel(cancelBean);
                            }
                            break;
                        case "gongfeng/chat-rating":
                            if (json.containsKey("payload")) {
                                RatingBean ratingBean = JSON.parseObject(message, RatingBean.class);
                                iConversation.onRating(ratingBean);
                            }
                            break;
                        case "gongfeng/show-contextmenu":
                            if (json.containsKey("payload")) {
                                InsertBean insertBean = JSON.parseObject(message, InsertBean.class);
                                iConversation.onShowCodePop(insertBean);
                            }
                            break;
                        case "gongfeng/copy-content":
                            if (json.containsKey("payload")) {
                                CopyBean copyBean = JSON.parseObject(message, CopyBean.class);
                                iConversation.onCopy(copyBean);
                            }
                            break;
                        case "gongfeng/file-ref-click":
                            if (json.containsKey("payload")) {
                                FileRefClickBean fileRefClickBean = JSON.parseObject(message, FileRefClickBean.class);
                                iConversation.onFileRefClick(fileRefClickBean);
                            }
                            break;
                        case "gongfeng/webview-auth":
                            // When stored keys exist, the first two entries are sent as the
                            // credential pair together with the current permissions; otherwise
                            // both fields are Guest.
                            String[] token = CredentialUtils.getKeys();
                            if(token != null && token.length > 0){
                                iConversation.sendAuth(new AuthBean(token[0], token[1], LspManager.getInstance().getPermissions()));
                            }else{
                                iConversation.sendAuth(new AuthBean("Guest", "Guest", LspManager.getInstance().getPermissions()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // This catch covers malformed JSON and any exception thrown inside the callbacks,
                // and logs them all under the same not-json message.
                LogManager.warn(MessageHandler.class, "message is not json:" + e.toString());
            }
        }
    }
}
