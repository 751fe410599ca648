/*
 * Declares a message-bus topic that drives a chat request through its lifecycle: sending trigger
 * data for a project, stopping, finishing, and showing or hiding a loading message.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.bean.item.agent.AgentAction;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;

import java.util.List;

public interface ChatTriggerNotifier {
    public static final Topic<ChatTriggerNotifier> TOPIC = Topic.create("com.tencent.code.intel.chat.input.notifier", ChatTriggerNotifier.class);

    public void onSend(Project project, ChatTriggerData data);

    public void onStop();

    public void onFinish();

    public void onLoading(String loadingMsg, boolean enable);

    /**
     * File references and the agent action reach listeners through these separate calls rather
     * than inside the ChatTriggerData passed to onSend.
     */
    public void setFileReferenceBeans(List<ReferenceBean> fileReferenceBeans);

    public void setAgentAction(AgentAction<?> agentAction);
}
