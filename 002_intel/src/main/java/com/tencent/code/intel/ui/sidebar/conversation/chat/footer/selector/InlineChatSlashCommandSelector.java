/*
 * Builds the slash-command popup for inline chat, listing commands only from the "inlineChat"
 * agent. The items are built once, kept in inlineChatAgentSlashItems and rebuilt by reloadAllData.
 * getData filters them by the last word before the caret, and only when that word starts with the
 * command prefix; update then installs the result and selects the first row. handleSelection
 * performs no edit, and mouse clicks are forwarded to the input component through
 * updatePopupListSelection.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.inline.InlineChatInputComponent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatAgentSlashItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render.SlashCommandListCellRenderer;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.apache.http.util.TextUtils;

public class InlineChatSlashCommandSelector extends JBPanel implements IPopSelector<ChatAgentSlashItem> {

    private Project project;
    private InlineChatInputComponent inputComponent;
    private JBList<ChatAgentSlashItem> list;
    /**
     * Always non-null once the constructor finishes, because the builder returns a fresh list.
     */
    private List<ChatAgentSlashItem> inlineChatAgentSlashItems;

    public InlineChatSlashCommandSelector(Project project, InlineChatInputComponent inputComponent) {
        this.project = project;
        this.inputComponent = inputComponent;
        setLayout(new BorderLayout());

        this.list = new JBList();
        list.addMouseListener(listItemClickListener());
        list.setBorder(JBUI.Borders.empty(8, 0));
        list.setCellRenderer(new SlashCommandListCellRenderer());
        add(list);

        this.inlineChatAgentSlashItems = getAllInlineChatAgentSlashItems();

    }

    @Override
    public List<ChatAgentSlashItem> getAllData() {
        return this.inlineChatAgentSlashItems == null ? Collections.emptyList() : this.inlineChatAgentSlashItems;
    }

    @Override
    public List<ChatAgentSlashItem> reloadAllData() {
        this.inlineChatAgentSlashItems = getAllInlineChatAgentSlashItems();
        return this.inlineChatAgentSlashItems;
    }

    @Override
    public List<ChatAgentSlashItem> getData(String text, int caretPosition, String wordSplitRegex) {
        List<ChatAgentSlashItem> commands = new ArrayList<>();

        if (TextUtils.isEmpty(text)) {
            return commands;
        }

        // caretPosition must lie within the text, or substring throws.
        String beforeCaretText = text.substring(0, caretPosition);
        if (TextUtils.isEmpty(beforeCaretText)) {
            return commands;
        }

        // A negative limit keeps trailing empty strings, so the last word is whatever follows the
        // final separator, even when that is nothing. With "\\s+", "a <c>ex" gives the last word
        // "<c>ex".
        String[] words = beforeCaretText.split(wordSplitRegex, -2);
        String lastWord = words[words.length - 1];

        if (!lastWord.startsWith(ChatActionConstant.COMMAND_PREFIX.toString())) {
            return commands;
        }

        // The match is case-insensitive against the trimmed command text, so "<c>Ex" matches an
        // item whose command text is "<c>explain ".
        return inlineChatAgentSlashItems.stream().filter(command ->
                command.getCommandText().trim().toLowerCase().startsWith(lastWord.toLowerCase())
        ).collect(Collectors.toList());
    }

    @Override
    public void update(List<ChatAgentSlashItem> commands) {
        setSlashCommandList(commands);
    }

    /**
     * Unlike the chat selector, no extra sort is applied here, so items keep the order they are
     * passed in.
     */
    private void setSlashCommandList(List<ChatAgentSlashItem> data) {
        var slashCommandItems = data != null ? data : new ArrayList<ChatAgentSlashItem>();
        list.setModel(JBList.createDefaultListModel(slashCommandItems));
        list.setSelectedIndex(0);
    }

    @Override
    public void selectUp() {
        selectDirection(-1);
    }

    @Override
    public void selectDown() {
        selectDirection(1);
    }

    /**
     * Wraps the same way as the chat selector: with 4 rows, up from 0 gives 3 and down from 3
     * gives 0; an empty list or a zero direction changes nothing.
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

    @Override
    public ChatAgentSlashItem getSelectedValue() {
        return this.list.getSelectedValue();
    }

    @Override
    public JComponent getPopup() {
        return this;
    }

    @Override
    public void handleSelection() {

    }

    public MouseAdapter listItemClickListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                inputComponent.updatePopupListSelection();
                e.consume();
            }
        };
    }

    private List<ChatAgentSlashItem> getAllInlineChatAgentSlashItems() {
        // The "inlineChat" agent must be registered, because the loop dereferences the result
        // without a check.
        var inlineChatAgent = ChatAgentManager.getInstance().getAgent("inlineChat");
        List<ChatAgentSlashItem> commands = new ArrayList<>();
        for (ChatAgentSlashCommand command : inlineChatAgent.getSlashCommandProvider().provideSlashCommands()) {
            // A null virtual flag counts as not virtual; virtual commands and the "default"
            // command are never listed.
            var isVirtual = command.getVirtual() != null && command.getVirtual();
            if (!isVirtual && !command.getName().equals("default")) {
                commands.add(new ChatAgentSlashItem(
                        "",
                        command.getName(),
                        ChatActionConstant.COMMAND_PREFIX + command.getName() + " ",
                        command.getDescription(),
                        inlineChatAgent.getName(),
                        ChatActionConstant.AGENT_PREFIX + inlineChatAgent.getName() + " ",
                        command.isAutoSuggestSelector(),
                        command.getIsLocalResponse()
                ));
            }
        }

        // Empty commands sort first, then by agent and command; since every item here shares one
        // agent, the order is in effect alphabetical by command name.
        commands = commands.stream().sorted(
                Comparator.
                        comparing((ChatAgentSlashItem model) -> TextUtils.isEmpty(model.getCommand()) ? null : model.getCommand(),
                                Comparator.nullsFirst(String::compareTo))
                        .thenComparing(ChatAgentSlashItem::getAgent)
                        .thenComparing(ChatAgentSlashItem::getCommand))
                .collect(Collectors.toList());
        return commands;
    }

    public JBList<ChatAgentSlashItem> getList() {
        return list;
    }
}
