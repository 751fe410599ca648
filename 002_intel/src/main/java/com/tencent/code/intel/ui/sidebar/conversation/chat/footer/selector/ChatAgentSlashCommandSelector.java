/*
 * Builds the slash-command popup for the chat input, a panel holding a list of agent and command
 * items. The items are gathered once from every registered agent, filtered and ordered, then
 * cached until reloadAllData rebuilds them. As the user types, getData narrows the cache by the
 * text before the caret, and update or updateListModel puts a subset into the list with its first
 * row selected. selectUp and selectDown move that selection with wraparound. handleSelection then
 * either starts a new conversation for the clear item, or writes the chosen agent and command text
 * over the start of the textarea and removes a repeated agent command that follows it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatAgentSlashItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render.SlashCommandListCellRenderer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatFollowupNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatReloadNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTitleActionsNotifier;
import com.tencent.code.intel.util.CollectionUtils;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.apache.http.util.TextUtils;

public class ChatAgentSlashCommandSelector extends JBPanel implements IPopSelector<ChatAgentSlashItem> {
    private Project project;
    /**
     * Cached full item set, built in the constructor and replaced only by reloadAllData;
     * getAllData turns a null cache into an empty list.
     */
    private List<ChatAgentSlashItem> allChatAgentSlashItems;
    private JBList<ChatAgentSlashItem> list;
    private ChatAgentSlashCommand selectedCommand;
    private ChatTextarea chatTextarea;

    public ChatAgentSlashCommandSelector(Project project, ChatTextarea chatTextarea) {
        this.project = project;
        this.chatTextarea = chatTextarea;
        setLayout(new BorderLayout());

        // The list has no model until update or updateListModel supplies one, so it stays empty
        // until the first filtering pass.
        list = new JBList();
        list.addMouseListener(listItemClickListener());
        list.setBorder(JBUI.Borders.empty(8, 0));
        list.setCellRenderer(new SlashCommandListCellRenderer());
        add(list);

        allChatAgentSlashItems = getAllChatAgentSlashItems();
    }

    /**
     * Null input becomes an empty list so a model is always installed; List.sort reorders the
     * caller's own list in place, and selecting row 0 lets Enter or selectDown start from the top.
     */
    private void setSlashCommandList(List<ChatAgentSlashItem> data) {
        var slashCommandItems = data != null ? data : new ArrayList<ChatAgentSlashItem>();
        if (ProductService.getInstance().isGFAuth()) {
            slashCommandItems.sort(new SlashCommandSelectComparator());
        }
        list.setModel(JBList.createDefaultListModel(slashCommandItems));
        list.setSelectedIndex(0);
    }

    /**
     * In AGENT mode only agent-only items, those with an empty command, are kept; in every other
     * mode the whole cache is shown.
     */
    public void updateListModel(ChatActionType actionType) {
        var commands = allChatAgentSlashItems.stream().filter(command ->
                actionType == ChatActionType.AGENT ? TextUtils.isEmpty(command.getCommand()) : true
        ).collect(Collectors.toList());
        if (ProductService.getInstance().isGFAuth()) {
            commands.sort(new SlashCommandSelectComparator());
        }
        setSlashCommandList(commands);
    }

    /**
     * cartPosition must lie between 0 and text.length(), or substring throws; empty text, or
     * nothing before the caret, yields an empty result.
     */
    public List<ChatAgentSlashItem> getData(String text, int cartPosition, String wordSplitRegex) {
        List<ChatAgentSlashItem> commands = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return commands;
        }
        String beforeCaretText = text.substring(0, cartPosition);
        if (TextUtils.isEmpty(beforeCaretText)) {
            return commands;
        }

        // Limit 0 drops trailing empty strings, so with regex "\\s+" the text "xy z" splits into
        // ["xy","z"] and "xy " into just ["xy"].
        String[] words = beforeCaretText.split(wordSplitRegex, 0);
        String firstChar = beforeCaretText.substring(0, 1);

        // The "tests" command is hidden only when isGFAuth is true; otherwise the list is emptied
        // and nothing is blocked.
        var BLACK_LIST = new ArrayList<>(List.of("tests"));
        if (!ProductService.getInstance().isGFAuth()) {
            BLACK_LIST.clear();
        }

        // The branches are tried in order, so the blacklist wins over everything. A bare command
        // prefix shows all items, and a bare agent prefix shows only agent-only items. A single
        // word starting with the agent prefix matches agent-only items by agent text. Any other
        // text matches either the combined agent and command text or the command text alone.
        commands = allChatAgentSlashItems.stream().filter(command -> {
            // 过滤黑名单
            if (BLACK_LIST.contains(command.getCommand())) {
                return false;
            } else if (beforeCaretText.equals(ChatActionConstant.COMMAND_PREFIX.toString())) {
                return true;
            } else if (beforeCaretText.equals(ChatActionConstant.AGENT_PREFIX.toString())) {
                return TextUtils.isEmpty(command.getCommandText());
            } else if (firstChar.equals(ChatActionConstant.AGENT_PREFIX.toString()) && words.length == 1) {
                return command.getAgentText().startsWith(beforeCaretText) && TextUtils.isEmpty(command.getCommandText());
            } else {
                // Example: an item with agent text "<a>workspace " and command text "<c>fix "
                // matches "<a>workspace <c>f" through the combined text and "<c>f" through the
                // command text alone. The builder stores empty strings, never null, for default
                // names, so the concatenation is safe for built items.
                return (command.getAgentText() + command.getCommandText()).startsWith(beforeCaretText) || command.getCommandText().startsWith(beforeCaretText);
            }
        }).collect(Collectors.toList());

        return commands;
    }

    public JComponent getPopup() {
        return this;
    }

    public void handleSelection() {
        ChatAgentSlashItem selectedCommand = getSelectedValue();
        if (selectedCommand == null) {
            return;
        }
        // 选择指令的时候清空输入框
        if (selectedCommand.getCommand().equals("clear")) {
            // 开始清除下上下文
            selectedCommand = null;
            chatTextarea.setText("");
            // The new conversation is created before the notifications so reloadHeader receives
            // it.
            Conversation currConversation = ConversationClient.getInstance(project).newConversation(project);
            chatTextarea.getMessageBus().syncPublisher(ChatTitleActionsNotifier.TOPIC).onAddNewConversation();
            chatTextarea.getMessageBus().syncPublisher(ChatFollowupNotifier.TOPIC).clearFollowups();
            chatTextarea.getMessageBus().syncPublisher(ChatReloadNotifier.TOPIC).reloadHeader(currConversation);
            return;
        }

        // The agent text is empty for the default agent and the command text is empty for
        // agent-only items; each non-empty part ends in a space.
        String agentSlashText = selectedCommand.getAgentText() + selectedCommand.getCommandText();
        // 这里先找到光标放置的位置
        int caretPosition = chatTextarea.getCaretPosition();
        // 直接替换文本区域的内容范围为 comamnd + text 的拼接结果内容，这里必须使用 0 开始
        chatTextarea.replaceRange(agentSlashText, 0, chatTextarea.isInputPop() ? caretPosition : 0);
        // 删除紧随其后的已有 agent 指令文本
        replaceAgentSlashText(agentSlashText);

        // 如果返回的是true，则模拟输入#，动作选项
        if (selectedCommand.isAutoSuggestSelector() && ProductService.getInstance().isChatInputGongfengSelectedFileActionEnabled()) {
            simulateTyping("#");
        }
    }

    // 识别已有的，如果有agent命令选择，需要将文本框这部分内容给删除
    private void replaceAgentSlashText(String agentSlashText) {
        String originText = chatTextarea.getText();
        String beforeText = originText.substring(agentSlashText.length());
        int replaceStart = agentSlashText.length();
        AtomicInteger replaceEnd = new AtomicInteger();

        boolean hasMatch = this.getAllData().stream()
                .anyMatch(command -> {
                    if (TextUtils.isEmpty(command.getCommandText()) || TextUtils.isEmpty(command.getAgentText())) {
                        return false;
                    }

                    if (beforeText.startsWith(command.getAgentText() + command.getCommandText())) {
                        replaceEnd.set((agentSlashText + command.getAgentText() + command.getCommandText()).length());
                        return true;
                    }
                    return false;
                });

        // 如果找到匹配的命令，执行替换操作
        if (hasMatch) {
            chatTextarea.replaceRange("", replaceStart, replaceEnd.get());
        }
    }

    public void simulateTyping(String text) {
        chatTextarea.simulateTyping(text);
    }

    @Override
    public List<ChatAgentSlashItem> getAllData() {
        return this.allChatAgentSlashItems == null ? Collections.emptyList() : this.allChatAgentSlashItems;
    }

    @Override
    public ChatAgentSlashItem getSelectedValue() {
        return this.list.getSelectedValue();
    }

    @Override
    public void selectUp() {
        selectDirection(-1);
    }

    @Override
    public void selectDown() {
        selectDirection(1);
    }

    @Override
    public void update(List commands) {
        setSlashCommandList(commands);
    }


    /**
     * Wraps in both directions: with 5 rows, moving down from 4 gives 0 and moving up from 0 gives
     * 4. With no selection (index -1), down gives 0 and up gives (-2+5)%5 = 3. An empty list or a
     * zero direction changes nothing.
     */
    public void selectDirection(final int direction) {
        if (this.list == null) {
            return;
        }

        final int selectedIndex = this.list.getSelectedIndex();
        final int newSize = list.getModel().getSize();
        if (newSize == 0) {
            return;
        }

        int newIndex;
        if (direction > 0) {
            newIndex = (selectedIndex + 1) % newSize;
        } else if (direction < 0) {
            newIndex = (selectedIndex - 1 + newSize) % newSize;
        } else {
            return;
        }

        this.list.setSelectedIndex(newIndex);
    }

    /**
     * Rebuilds only the cache; the visible list keeps its old model until update or
     * updateListModel is called.
     */
    public List reloadAllData() {
        this.allChatAgentSlashItems = getAllChatAgentSlashItems();
        return this.allChatAgentSlashItems;
    }

    /**
     * Virtual agents are skipped, and so is the "1024" agent unless its switch is on. The
     * "default" agent is skipped when it has no commands. Per command, "tests" under "workspace"
     * and "default" under "default" are dropped. A "default" command gets empty command and
     * command text, and the "default" agent gets empty agent text.
     */
    private List<ChatAgentSlashItem> getAllChatAgentSlashItems() {
        List<ChatAgent> agents = ChatAgentManager.getInstance().getAllAgents();
        List<ChatAgentSlashItem> chatCommands = new ArrayList<>();
        for (ChatAgent agent : agents) {
            var agentName = agent.getName();

            // 过滤规则过滤：
            // 1. 智能对话没有指令时，不展示默认智能对话
            // 2. 不展示虚拟 agent
            // 3. 未开启 1024 活动时不展示 1024 agent
            boolean shouldFilter = ("default".equals(agentName)
                    && CollectionUtils.isEmpty(agent.getSlashCommandProvider().provideSlashCommands()))
                    || agent.isVirtual()
                    || (!ProductService.getInstance().isTechDay1024Enabled() && "1024".equals(agentName));
            if (shouldFilter) {
                continue;
            }

            for (ChatAgentSlashCommand command : agent.getSlashCommandProvider().provideSlashCommands()) {
                var commandName = command.getName();

                // 过滤规则过滤：
                // 1. workspace agent 不展示 tests 指令
                // 2. agent name 和 command name 都为 default 时不展示
                boolean shouldCommandFilter = ("workspace".equals(agentName) && "tests".equals(commandName))
                        || (agent.getName().equals("default") && command.getName().equals("default"));
                if (shouldCommandFilter) {
                    continue;
                }

                chatCommands.add(new ChatAgentSlashItem(
                        command.getId(),
                        "default".equals(command.getName()) ? "" : command.getName(),
                        "default".equals(command.getName()) ? "" : ChatActionConstant.COMMAND_PREFIX + command.getName() + " ",
                        command.getDescription(),

                        agent.getName(),
                        "default".equals(agent.getName()) ? "" : ChatActionConstant.AGENT_PREFIX + agent.getName() + " ",

                        command.isAutoSuggestSelector(),
                        command.getIsLocalResponse()
                ));
            }
        }

        // 有指令的放到底部排序
        Map<Boolean, List<ChatAgentSlashItem>> grouped = chatCommands.stream()
                .collect(Collectors.partitioningBy(item -> !TextUtils.isEmpty(item.getCommand())));

        // 有指令的按 id 排序，id 为空的在前
        List<ChatAgentSlashItem> sortedWithCommand = grouped.get(true).stream()
                .sorted(Comparator.comparing(
                        model -> (model.getId() == null || TextUtils.isEmpty(model.getId())) ? null : model.getId(),
                        Comparator.nullsFirst(String::compareTo)
                ))
                .collect(Collectors.toList());

        // 没有指令的  agent 在前
        List<ChatAgentSlashItem> sortedWithoutCommand = grouped.get(false).stream()
                .sorted(Comparator.comparing(ChatAgentSlashItem::getAgent))
                .collect(Collectors.toList());

        List<ChatAgentSlashItem> sortedChatCommands = new ArrayList<>();
        sortedChatCommands.addAll(sortedWithoutCommand);
        sortedChatCommands.addAll(sortedWithCommand);

        // A clear item with empty id and agent is appended last, but only when the list is
        // non-empty and no item is already named "clear".
        if (CollectionUtils.isNotEmpty(sortedChatCommands)) {
            var clearCommand = sortedChatCommands.stream().anyMatch(command -> "clear".equals(command.getCommand()));
            if (!clearCommand) {
                sortedChatCommands.add(new ChatAgentSlashItem(
                        "",
                        "clear",
                        ChatActionConstant.COMMAND_PREFIX + "clear ",
                        LocaleManager.get("ui.chat.command.clear.desc"),
                        "",
                        "",
                        false,
                        null));
            }
        }

        // When isGFAuth is true, this final sort replaces the partitioned order built above.
        if (ProductService.getInstance().isGFAuth()) {
            sortedChatCommands.sort(new SlashCommandSelectComparator());
        }

        return sortedChatCommands;
    }

    /**
     * Clicks are handed to the textarea, which applies the row selection; consuming the event
     * marks it handled for later listeners.
     */
    public MouseAdapter listItemClickListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                chatTextarea.updatePopupListSelection();
                e.consume();
            }
        };
    }

    public JBList<ChatAgentSlashItem> getList() {
        return list;
    }
}
