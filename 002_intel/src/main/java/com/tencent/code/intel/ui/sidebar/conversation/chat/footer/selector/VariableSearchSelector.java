/*
 * Builds the popup that searches variables and knowledge bases by name as the user types after the
 * variable prefix. Searchable items are collected up front: first the configured variables that
 * pass the current command's rules, then one item per knowledge base obtained through LspManager
 * when that feature is on. Both lists are cached in fields. getData narrows the cache by command
 * rules, by the editor or diff variables already present, and by a case-insensitive name match on
 * the word before the caret. handleSelection maps a knowledge-base item back to its cached
 * KnowledgeBase, or wraps any other item as a VariableCategory, and passes it to
 * SelectorHandleManager.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.product.Variable;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableCategory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableSearchItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render.VariableSearchListRender;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.DiffVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.EditorVariable;
import com.tencent.code.intel.util.CollectionUtils;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.apache.http.util.TextUtils;

public class VariableSearchSelector extends JBPanel<VariableSearchSelector> implements IPopSelector<VariableSearchItem> {
    private Project project;
    private JBList<VariableSearchItem> list;
    private ChatTextarea chatTextarea;
    /**
     * Cached searchable items. Command rules are applied when the cache is built as well as in
     * getData, so its contents depend on the command selected at build time.
     */
    private List<VariableSearchItem> allSearchedVariables;
    /**
     * Knowledge bases from the last build, kept so that handleSelection can turn a selected id
     * back into the full object. Assigned only while the knowledge-base feature is on.
     */
    private List<KnowledgeBase> knowledgeBases;

    public VariableSearchSelector(Project project, ChatTextarea chatTextarea) {
        this.project = project;
        this.chatTextarea = chatTextarea;
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(12, 8));
        // initVariableSearchList loads the cache itself, so no separate load step precedes it
        // here.
        add(initVariableSearchList());
    }

    public JBList<VariableSearchItem> initVariableSearchList() {
        this.allSearchedVariables = getAllSearchedVariableItems();
        list = new JBList<>(allSearchedVariables);
        list.setSelectedIndex(0);
        list.setBorder(JBUI.Borders.empty());
        list.setCellRenderer(new VariableSearchListRender());
        list.addMouseListener(variableSearchMouseListener());
        return list;
    }

    /**
     * Configured variables come first, then knowledge bases, and that is the popup order.
     */
    private List<VariableSearchItem> getAllSearchedVariableItems() {
        this.allSearchedVariables = new ArrayList<>();
        String command = null;
        if (chatTextarea.getSelectedCommand() != null) {
            if (!TextUtils.isEmpty(chatTextarea.getSelectedCommand().getCommand())) {
                command = chatTextarea.getSelectedCommand().getCommand();
            }
        }
        // 如果不支持@，则返回空列表
        if (!ProductService.getInstance().isChatVariablesEnabled()) {
            return allSearchedVariables;
        }
        List<Variable> variables = ProductService.getInstance().getVariables();
        if (variables != null && CollectionUtils.isNotEmpty(variables)) {
            for (Variable variable : variables) {
                // 获取对应的配置文件里面的Variable
                Variable currVariable = variables.stream()
                        .filter(currVar -> Objects.equals(currVar.getId(), variable.getId()))
                        .findFirst()
                        .orElse(null);
                // The lookup returns the first configured entry with the same id, normally this
                // variable itself. Entries whose command list rejects the current command are
                // skipped, even before the disabled check.
                if (currVariable != null &&
                        !CollectionUtils.isEmpty(currVariable.getCommands()) &&
                        !isValidVariable(command, currVariable.getCommands())) {
                    continue;
                }
                if (variable.isDisabled() || TextUtils.isEmpty(variable.getId())) {
                    continue;
                }
                // The entry with id 'knowledge' is skipped; individual knowledge bases are added
                // below as separate items.
                if (variable.getId().equals("knowledge")) {
                    continue;
                }
                VariableSearchItem variableSearchItem = new VariableSearchItem(variable.getId(), variable.getName(), ChatActionType.fromText(variable.getId()), variable.getDescription(), null);
                if (ChatActionType.fromText(variable.getId()) == ChatActionType.CODEBASE) {
                    variableSearchItem.setIcon(SdkIcons.COPILOT_CHAT_CODEBASE);
                }
                if (ChatActionType.fromText(variable.getId()) == ChatActionType.FILE) {
                    variableSearchItem.setIcon(SdkIcons.COPILOT_CHAT_FILE);
                }
                if (ChatActionType.fromText(variable.getId()) == ChatActionType.DIFF) {
                    variableSearchItem.setIcon(SdkIcons.COPILOT_CHAT_DIFF);
                }
                if (ChatActionType.fromText(variable.getId()) == ChatActionType.EDITOR) {
                    variableSearchItem.setIcon(SdkIcons.COPILOT_CHAT_ACTION_VARIABLE);
                }
                allSearchedVariables.add(variableSearchItem);
            }
        }
        // 知识库
        if (ProductService.getInstance().isKnowledgeBaseEnabled()) {
            knowledgeBases = LspManager.getInstance().getKnowledgeBaseList(project);
            for (KnowledgeBase knowledgeBase : knowledgeBases) {
                // Each knowledge base becomes a KNOWLEDGE_BASE item keyed by its own id, with the
                // file icon.
                VariableSearchItem variableSearchItem = new VariableSearchItem(knowledgeBase.getId(), knowledgeBase.getName(), ChatActionType.KNOWLEDGE_BASE, knowledgeBase.getDescription(), SdkIcons.COPILOT_CHAT_FILE);
                allSearchedVariables.add(variableSearchItem);
            }
        }
        return allSearchedVariables;
    }

    /**
     * Same literal include and exclude rules as VariableCategorySelector.isValidVariable. For
     * ['explain', '!chat'], 'explain' passes, while 'chat' and a null command fail.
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

    private MouseAdapter variableSearchMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                chatTextarea.updatePopupListSelection();
                e.consume();
            }
        };
    }

    @Override
    public List<VariableSearchItem> getAllData() {
        return this.allSearchedVariables;
    }

    @Override
    public List<VariableSearchItem> reloadAllData() {
        // A rebuild also refreshes knowledgeBases and reapplies command rules using the currently
        // selected command.
        this.allSearchedVariables = getAllSearchedVariableItems();
        return this.allSearchedVariables;
    }

    @Override
    public List<VariableSearchItem> getData(String text, int caretPosition, String wordSplitRegex) {
        List<VariableSearchItem> searchItems = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return searchItems;
        }
        String beforeCaretText = text.substring(0, caretPosition);
        if (TextUtils.isEmpty(beforeCaretText)) {
            return searchItems;
        }
        // A negative limit keeps trailing empty strings, and splitting a non-empty string this way
        // yields at least one element, so the last index is always valid. For a whitespace
        // pattern, 'ask ' gives ['ask', ''], and that empty last word then matches nothing.
        String[] words = beforeCaretText.split(wordSplitRegex, -2);

        String lastWord = words[words.length - 1];
        String command;
        if (chatTextarea.getSelectedCommand() != null
                && !TextUtils.isEmpty(chatTextarea.getSelectedCommand().getCommand())) {
            command = chatTextarea.getSelectedCommand().getCommand();
        } else {
            command = null;
        }
        List<Variable> variables = ProductService.getInstance().getVariables();
        // The name test drops the first character of the last word without checking what it is.
        // Example: '@Fi' searches for 'fi' and matches an item named 'File'. A bare '@' searches
        // for the empty string and keeps every item that passes the other rules.
        return this.allSearchedVariables
                .stream()
                .filter(item -> {
                    // 获取 Variable 配置
                    Variable currVariable = variables == null ? null : variables.stream()
                            .filter(currVar -> Objects.equals(currVar.getId(), item.getId()))
                            .findFirst()
                            .orElse(null);
                    // 如果存在 Variable 配置且配置了命令，验证命令是否匹配
                    if (currVariable != null &&
                            currVariable.getCommands() != null &&
                            !currVariable.getCommands().isEmpty()
                            && !isValidVariable(command, currVariable.getCommands())) {
                        // Reached when this id has a command list that rejects the current
                        // command. Knowledge-base items skip this rule unless their id equals a
                        // configured variable's id.
                        return false;
                        }
                    // 如果输入框中已包含 editor 变量，则不显示 editor
                    if (chatTextarea.getVariableManager().contains(EditorVariable.class)
                            && item.getType() == ChatActionType.EDITOR) {
                        return false;
                    }
                    // 如果输入框中已包含 diff 变量，则不显示 diff
                    if (chatTextarea.getVariableManager().contains(DiffVariable.class)
                            && item.getType() == ChatActionType.DIFF) {
                        return false;
                    }
                    // 过滤出搜索词匹配的项目
                    return !TextUtils.isEmpty(lastWord)
                            && item.getName().toLowerCase().contains(lastWord.substring(1).toLowerCase());
                        }
                )
                .collect(Collectors.toList());
    }

    @Override
    public void update(List<VariableSearchItem> list) {
        // Selection returns to the first row after every model swap.
        this.list.setModel(JBList.createDefaultListModel(list));
        this.list.setSelectedIndex(0);
    }

    @Override
    public void updateListModel(ChatActionType actionType) {
        // Delegates to the interface default instead of refiltering the cache.
        IPopSelector.super.updateListModel(actionType);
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
     * Wraps around the same way as VariableCategorySelector.selectDirection. With 3 rows, up from
     * 0 gives (0 - 1 + 3) % 3 = 2 and down from 2 gives 0. An empty model or a zero direction
     * leaves the selection unchanged.
     */
    public void selectDirection(int direction) {
        if (this.list == null) {
            return;
        }
        int selectedIndex = this.list.getSelectedIndex();
        int newSize = this.list.getModel().getSize();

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
    public VariableSearchItem getSelectedValue() {
        return list.getSelectedValue();
    }

    @Override
    public JComponent getPopup() {
        return this;
    }

    /**
     * A knowledge-base item goes to handleKnowledgeBaseVariable with its cached object. Any other
     * item is rebuilt as a VariableCategory, with the name as both label and display name, no
     * children and no icon. It then takes the same path as a pick from the category popup.
     */
    @Override
    public void handleSelection() {
        VariableSearchItem selectedVariable = this.getSelectedValue();
        if (selectedVariable==null) {
            LogManager.info(VariableCategorySelector.class, "selected search variable is null");
            return;
        }
        if (selectedVariable.getType() == ChatActionType.KNOWLEDGE_BASE) {
            // 遍历找出 selectedVariable.getId() 对应的 KnowledgeBase 对象
            KnowledgeBase selectedKnowledgeBase = knowledgeBases.stream()
                    .filter(knowledgeBase -> knowledgeBase.getId().equals(selectedVariable.getId()))
                    .findFirst()
                    .orElse(null);
            // An id with no matching cached knowledge base is ignored without any log entry.
            if (selectedKnowledgeBase != null) {
                SelectorHandleManager.handleKnowledgeBaseVariable(chatTextarea, selectedKnowledgeBase);
            }
        } else {
            VariableCategory variableCategory =
                                        new VariableCategory(selectedVariable.getId(),
                                        selectedVariable.getName(), selectedVariable.getName(),
                                        selectedVariable.getDescription(), selectedVariable.getType(),
                                        false, null);
            SelectorHandleManager
                    .handleVariableCategorySelection(project, chatTextarea, variableCategory);
        }
    }

}
