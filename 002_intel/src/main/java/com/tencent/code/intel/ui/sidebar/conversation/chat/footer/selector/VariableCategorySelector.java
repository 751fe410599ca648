/*
 * Builds and drives the popup of variable categories that the chat textarea offers once the
 * variable prefix is typed. The full category list is built once from the product's variable
 * configuration, then filtered by feature switches and client type, and cached. getData and
 * updateListModel narrow that cache using the selected command and the editor or diff variables
 * the textarea already holds. Keyboard and mouse input move or confirm the selection in the shared
 * JBList. handleSelection then either opens the knowledge-base sub-popup or passes the chosen
 * category to SelectorHandleManager.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.product.Variable;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableCategory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render.VariableCategoryListRender;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.DiffVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.EditorVariable;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.apache.http.util.TextUtils;

public class VariableCategorySelector extends JBPanel<VariableCategorySelector> implements IPopSelector<VariableCategory> {
    private Project project;
    private JBList<VariableCategory> list;
    private ChatTextarea chatTextarea;
    /**
     * Unfiltered cache of every category the configuration allows. All filters read from it and
     * reloadAllData replaces it.
     */
    private List<VariableCategory> allVariableCategories;

    public VariableCategorySelector(Project project, ChatTextarea chatTextarea) {
        this.project = project;
        this.chatTextarea = chatTextarea;
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(12, 8));

        // Must run before initCategoryList, which builds the JBList directly from this field.
        // Swapping the two lines would give the list a null collection.
        this.allVariableCategories = getAllCategories();
        add(initCategoryList());
    }

    /**
     * Also stores the list in the field that the selection methods read, so this must run before
     * any of them. The first row is preselected so that Enter has a target straight away.
     */
    public JBList<VariableCategory> initCategoryList() {
        list = new JBList<>(allVariableCategories);
        list.setSelectedIndex(0);
        list.setBorder(JBUI.Borders.empty());
        list.setCellRenderer(new VariableCategoryListRender());
        list.addMouseListener(variableCategoryMouseListener());
        return list;
    }

    /**
     * Walks the configured variables in order and keeps one category per usable variable, so
     * configuration order becomes popup order. It assigns the field as well as returning the same
     * list.
     */
    private List<VariableCategory> getAllCategories() {
        this.allVariableCategories = new ArrayList<>();
        List<Variable> variables = ProductService.getInstance().getVariables();
        if (variables == null) {
            return allVariableCategories;
        }
        for (Variable variable : variables) {
            // Entries with no id, or marked disabled, never appear, whatever their type.
            if (TextUtils.isEmpty(variable.getId()) || variable.isDisabled()) {
                continue;
            }
            // Codebase and knowledge-base entries are kept only while their product feature switch
            // is on.
            if (!ProductService.getInstance().isCodebaseEnabled() && ChatActionType.fromText(variable.getId()) == ChatActionType.CODEBASE) {
                continue;
            }
            if (!ProductService.getInstance().isKnowledgeBaseEnabled() && ChatActionType.fromText(variable.getId()) == ChatActionType.KNOWLEDGE_BASE) {
                continue;
            }
            // In a Gateway client, file and diff entries are dropped before any category is built.
            if (PluginUtils.isGatewayClient() && (ChatActionType.fromText(variable.getId()) == ChatActionType.FILE || ChatActionType.fromText(variable.getId()) == ChatActionType.DIFF)) {
                continue;
            }
            // Label and display name both start as the variable name, with no children and no
            // icon; the type checks below then adjust them.
            VariableCategory variableCategory = new VariableCategory(
                    variable.getId(),
                    variable.getName(),
                    variable.getName(),
                    variable.getDescription(),
                    ChatActionType.fromText(variable.getId()),
                    false,
                    null);
            // Only knowledge-base categories are marked as having children. That makes
            // handleSelection open a second popup for them instead of inserting a variable. Their
            // display name is also replaced by a fixed string.
            if (ChatActionType.fromText(variable.getId()) == ChatActionType.KNOWLEDGE_BASE) {
                variableCategory.setIcon(SdkIcons.COPILOT_CHAT_RAG_SOURCE_KNOWLEDGE);
                variableCategory.setHasChildren(true);
                variableCategory.setDisplayName("knowledgeBase");
            }
            if (ChatActionType.fromText(variable.getId()) == ChatActionType.CODEBASE) {
                variableCategory.setIcon(SdkIcons.COPILOT_CHAT_CODEBASE);
            }
            if (ChatActionType.fromText(variable.getId()) == ChatActionType.FILE) {
                variableCategory.setIcon(SdkIcons.COPILOT_CHAT_FILE);
            }
            if (ChatActionType.fromText(variable.getId()) == ChatActionType.DIFF) {
                variableCategory.setIcon(SdkIcons.COPILOT_CHAT_DIFF);
            }
            if (ChatActionType.fromText(variable.getId()) == ChatActionType.EDITOR) {
                variableCategory.setIcon(SdkIcons.COPILOT_CHAT_ACTION_VARIABLE);
            }
            allVariableCategories.add(variableCategory);
        }
        return allVariableCategories;
    }

    /**
     * A click only asks the textarea to act on the current list selection, and the event is then
     * marked consumed.
     */
    private MouseAdapter variableCategoryMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                chatTextarea.updatePopupListSelection();
                e.consume();
            }
        };
    }

    /**
     * Returns an empty list unless the word ending at the caret starts with the variable prefix.
     * cartPosition must lie between 0 and text.length(), otherwise substring throws.
     */
    @Override
    public List<VariableCategory> getData(String text, int cartPosition, String wordSplitRegex) {
        List<VariableCategory> filteredCategories = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return filteredCategories;
        }

        String beforeCaretText = text.substring(0, cartPosition);
        if (TextUtils.isEmpty(beforeCaretText)) {
            return filteredCategories;
        }
        // Limit 0 drops trailing empty strings. For a whitespace pattern, 'ask @' splits into
        // ['ask', '@'] and 'ask ' into ['ask'], so a caret just after a space tests the preceding
        // word. Text made only of separators yields an empty array, hence the length check.
        String[] words = beforeCaretText.split(wordSplitRegex, 0);
        if (words.length == 0) {
            return filteredCategories;
        }

        String lastWord = words[words.length - 1];
        // Only the prefix is tested: '@' and '@xyz' return the same filtered list, because no name
        // matching happens here.
        if (!lastWord.startsWith(ChatActionConstant.VARIABLE_PREFIX.toString())) {
            return filteredCategories;
        }
        // A selected command whose command string is empty counts as no command.
        String command;
        if (chatTextarea.getSelectedCommand() != null
                && !TextUtils.isEmpty(chatTextarea.getSelectedCommand().getCommand())) {
            command = chatTextarea.getSelectedCommand().getCommand();
        } else {
            command = null;
        }
        // Configuration is reread on each call, so per-variable command rules follow the current
        // product settings rather than the cache.
        List<Variable> variables = ProductService.getInstance().getVariables();
        return allVariableCategories.stream()
                .filter(item -> {
                    // 获取 Variable 配置
                    Variable currVariable = variables.stream()
                            .filter(variable -> item.getId().equals(variable.getId()))
                            .findFirst()
                            .orElse(null);
                    // 如果存在 Variable 配置且配置了命令，验证命令是否匹配
                    if (currVariable != null &&
                            currVariable.getCommands() != null &&
                            !currVariable.getCommands().isEmpty()
                            && !isValidVariable(command, currVariable.getCommands())) {
                        // Reached when the variable lists commands and the current command fails
                        // them. A null command fails any list that has include entries.
                        return false;
                    }
                    // 如果命令为空且变量为 diff，则不显示
                    if (TextUtils.isEmpty(command) && "diff".equals(item.getId())) {
                        return false;
                    }

                    // 如果变量列表中已包含 editor 变量，且当前项为 editor，则不显示
                    if (chatTextarea.getVariableManager().contains(EditorVariable.class)
                            && item.getChatActionType() == ChatActionType.EDITOR) {
                        return false;
                    }

                    // 如果变量列表中已包含 diff 变量，且当前项为 diff，则不显示
                    if (chatTextarea.getVariableManager().contains(DiffVariable.class)
                            && item.getChatActionType() == ChatActionType.DIFF) {
                        return false;
                    }
                    return true;
                })
                .collect(Collectors.toList());
    }

    /**
     * Treats globs as literal names, not patterns. 'default' is ignored, '!name' excludes a name
     * and anything else includes one; content must be in the include list (if it has any entries)
     * and absent from the exclude list. Example: for ['default', 'explain', '!chat'], 'explain'
     * gives true, while 'chat' and null both give false. For ['!chat'] alone, null gives true.
     */
    public static boolean isValidVariable(String content, List<String> globs) {
        List<String> excludeGlob = new ArrayList<>();
        List<String> includeGlob = new ArrayList<>();
        for (String g : globs) {
            // 忽略默认值
            if (g.equals("default")) {
                continue;
            }
            // 排除
            if (g.startsWith("!")) {
                excludeGlob.add(g.substring(1));
                continue;
            }
            // 包含
            includeGlob.add(g);
        }

        boolean isInclude = CollectionUtils.isEmpty(includeGlob) || includeGlob.contains(content);
        boolean isExclude = CollectionUtils.isEmpty(excludeGlob) || !excludeGlob.contains(content);
        return isInclude && isExclude;
    }

    /**
     * Ignores actionType and always refilters the cache for the current command and textarea
     * contents.
     */
    @Override
    public void updateListModel(ChatActionType actionType) {
        update(filterVariableCategories());
    }

    /**
     * Applies the same rules as the filter in getData but without the text and prefix checks. Keep
     * the two aligned, otherwise the list shown on refresh differs from the list shown while
     * typing.
     */
    private List<VariableCategory> filterVariableCategories() {
        String command;
        if (chatTextarea.getSelectedCommand() != null
                && !TextUtils.isEmpty(chatTextarea.getSelectedCommand().getCommand())) {
            command = chatTextarea.getSelectedCommand().getCommand();
        } else {
            command = null;
        }
        List<Variable> variables = ProductService.getInstance().getVariables();
        List<VariableCategory> variableCategories = allVariableCategories.stream()
                .filter(item -> {
                    // 获取 Variable 配置
                    Variable currVariable = variables.stream()
                            .filter(variable -> item.getId().equals(variable.getId()))
                            .findFirst()
                            .orElse(null);
                    // 如果存在 Variable 配置且配置了命令，验证命令是否匹配
                    if (currVariable != null &&
                            currVariable.getCommands() != null &&
                            !currVariable.getCommands().isEmpty()
                            && !isValidVariable(command, currVariable.getCommands())) {
                        return false;
                    }
                    // 如果命令为空且变量为 diff，则不显示
                    if (TextUtils.isEmpty(command) && "diff".equals(item.getId())) {
                        return false;
                    }

                    // 如果变量列表中已包含 editor 变量，且当前项为 editor，则不显示
                    if (chatTextarea.getVariableManager().contains(EditorVariable.class)
                            && item.getChatActionType() == ChatActionType.EDITOR) {
                        return false;
                    }

                    // 如果变量列表中已包含 diff 变量，且当前项为 diff，则不显示
                    if (chatTextarea.getVariableManager().contains(DiffVariable.class)
                            && item.getChatActionType() == ChatActionType.DIFF) {
                        return false;
                    }
                    return true;
                })
                .collect(Collectors.toList());
        return variableCategories;
    }

    @Override
    public List<VariableCategory> getAllData() {
        // Returns the live cache rather than a copy. An empty immutable list is returned only
        // while the cache is null.
        return allVariableCategories == null ? Collections.emptyList() : allVariableCategories;
    }

    @Override
    public VariableCategory getSelectedValue() {
        // Null when no row is selected, which handleSelection checks for.
        return list.getSelectedValue();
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
     * The raw List parameter lets unchecked elements reach the model. Selection resets to the
     * first row after each update.
     */
    @Override
    public void update(List list) {
        this.list.setModel(JBList.createDefaultListModel(list));
        this.list.setSelectedIndex(0);
    }

    /**
     * Moves the selection with wraparound; only the sign of direction matters. Example with 5
     * rows: down from 4 gives (4 + 1) % 5 = 0, and up from 0 gives (0 - 1 + 5) % 5 = 4. Adding
     * newSize keeps the operand non-negative, because Java's % keeps the dividend's sign.
     */
    public void selectDirection(int direction) {
        if (this.list == null) {
            return;
        }
        int selectedIndex = this.list.getSelectedIndex();
        int newSize = this.list.getModel().getSize();

        // An empty model has no valid index, and the modulo below would divide by zero.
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
    public List reloadAllData() {
        this.allVariableCategories = getAllCategories();
        return allVariableCategories;
    }

    @Override
    public JComponent getPopup() {
        return this;
    }

    /**
     * A knowledge-base category with children sets the textarea's action type and opens that
     * type's popup, leaving insertion to it. Every other category goes straight to
     * SelectorHandleManager.
     */
    @Override
    public void handleSelection() {
        VariableCategory selectedVariable = this.getSelectedValue();
        if (selectedVariable==null) {
            LogManager.info(ChatTextarea.class, "selectedPlaceHolder is null");
            return;
        }
        if (ChatActionType.KNOWLEDGE_BASE == selectedVariable.getChatActionType()
                && selectedVariable.isHasChildren()) {
            ChatActionType chatActionType = selectedVariable.getChatActionType();
            chatTextarea.setChatActionType(selectedVariable.getChatActionType());
            chatTextarea.openActionPopup(chatActionType);
            return;
        }
        SelectorHandleManager
                .handleVariableCategorySelection(project,chatTextarea,selectedVariable);
    }

    public List<VariableCategory> getAllVariableCategories() {
        return allVariableCategories;
    }
}
