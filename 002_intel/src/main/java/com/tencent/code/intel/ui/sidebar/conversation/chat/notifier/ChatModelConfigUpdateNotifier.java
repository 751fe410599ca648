/*
 * Declares a message-bus topic that hands listeners the full list of chat models together with the
 * currently chosen one, so both arrive in one call.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.util.messages.Topic;
import com.tencent.code.intel.bean.product.Model;

import java.util.List;

public interface ChatModelConfigUpdateNotifier {
    public static final Topic<ChatModelConfigUpdateNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.model.config.update.notifier", ChatModelConfigUpdateNotifier.class);

    public void updateChatModels(List<Model> models, Model current);
}
