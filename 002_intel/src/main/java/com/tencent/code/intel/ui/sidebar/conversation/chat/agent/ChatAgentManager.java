/*
 * Keeps the shared list of chat agents built from the product configuration and decides which
 * agent serves a request. ChatAgentFactory creates one agent for each enabled configuration entry,
 * once in the constructor and again on each reLoadAgents call. A lookup by name falls back to the
 * selected agent and then to the default agent. Callers such as InlineConversationHandler
 * therefore get null only when nothing is selected and the list is empty.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.agent;

import com.tencent.code.intel.bean.product.Agent;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ChatAgentManager {

    private static ChatAgentManager instance;
    private List<ChatAgent> agents;
    private ChatAgentFactory factory = new ChatAgentFactory();
    private ChatAgent selectedAgent;

    /**
     * The instance is created on the first call and then shared by every caller.
     */
    public static ChatAgentManager getInstance() {
        if (instance == null) {
            instance = new ChatAgentManager();
        }
        return instance;
    }

    public ChatAgentManager() {
        List<ChatAgent> tempAgents = new ArrayList<>();

        List<Agent> agentsConfig = ProductService.getInstance().getAgents();
        if (agentsConfig != null && !agentsConfig.isEmpty()) {
            for (Agent conf : agentsConfig) {
                // An entry whose disabled flag is null counts as enabled.
                if (conf.getDisabled() != null && conf.getDisabled()) {
                    continue;
                }
                tempAgents.add(factory.createChatAgent(conf));
            }
        }
        this.agents = tempAgents;
        // The initial selection is the default agent, or null when no agent was built.
        selectedAgent = getDefaultAgent();
    }

    // 获取 Agent 名称列表
    public List<String> getAgentNames() {
        return agents.stream().map(ChatAgent::getName).collect(Collectors.toList());
    }

    // 获取 Agent 列表
    public List<ChatAgent> getAllAgents() {
        // Returns the internal list itself, so callers see the list replaced by a later reload
        // only if they call this again.
        return agents;
    }

    /**
     * Rebuilds the list the same way the constructor does but leaves selectedAgent as it is, so
     * the selection can still refer to an instance from the earlier list.
     */
    public void reLoadAgents() {
        List<ChatAgent> tempAgents = new ArrayList<>();

        List<Agent> agentsConfig = ProductService.getInstance().getAgents();
        if (agentsConfig != null && !agentsConfig.isEmpty()) {
            for (Agent conf : agentsConfig) {
                if (conf.getDisabled() != null && conf.getDisabled()) {
                    continue;
                }
                tempAgents.add(factory.createChatAgent(conf));
            }
        }
        this.agents = tempAgents;
    }

    // 根据 Agent 名称查找 Agent
    public ChatAgent getAgent(String name) {
        // The name match is exact and case-sensitive; an unknown name resolves to the current
        // selection, then to the default agent.
        for (ChatAgent a : agents) {
            if (a.getName().equals(name)) {
                return a;
            }
        }
        ChatAgent selected = getSelectedAgent();
        if (selected != null) {
            return selected;
        }
        return getDefaultAgent();
    }

    /**
     * Because getAgent falls back to the current selection, selecting an unknown name leaves the
     * selection unchanged.
     */
    public void selectAgent(String name) {
        selectedAgent = getAgent(name);
    }

    public ChatAgent getSelectedAgent() {
        return selectedAgent;
    }

    // 返回默认 Agent
    public ChatAgent getDefaultAgent() {
        // An agent flagged as default wins; otherwise the first configured agent is used, and an
        // empty list gives null.
        if (CollectionUtils.isEmpty(agents)) {
            return null;
        }

        for (ChatAgent a : agents) {
            if (a.isDefault()) {
                return a;
            }
        }
        return agents.get(0);
    }

    // 根据 Slash Command 匹配合适的 Agent
    public ChatAgent matchBySlashCommand(String commandName) {
        // Returns the first agent, in configuration order, whose slash provider recognises the
        // command, or null when none does.
        for (ChatAgent a : agents) {
            if (a.getSlashCommandProvider().matchSlashCommand(commandName) != null) {
                return a;
            }
        }
        return null;
    }
}
