/*
 * Builds the grouped, scrollable knowledge base popup for the chat input, which the chat textarea
 * drives. The constructor fetches the knowledge bases once into a static list that every instance
 * shares, then builds the list and fills it grouped by type, with a non-selectable header row
 * before each group. getData filters the shared list by the word typed before the caret, and
 * update refills the rows. selectUp and selectDown move the selection while skipping headers, and
 * handleSelection passes the chosen entry to SelectorHandleManager to be inserted into the
 * textarea. initContent must create the list before setKnowledgeBaseList runs, because that method
 * writes straight into it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector;

import com.intellij.openapi.project.Project;
import com.intellij.ui.FilterComponent;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBaseType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render.GroupListCellRenderer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render.GroupListItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render.GroupListSelectionModel;
import com.tencent.code.intel.util.CollectionUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.apache.http.util.TextUtils;

/**
 * 知识库变量选择器
 */
public class KnowledgeBaseSelector extends JBPanel implements IPopSelector<KnowledgeBase> {
    private Project project;
    private ChatTextarea chatTextarea;
    private JBList<GroupListItem<KnowledgeBase>> list;
    /**
     * Static, so a fetch or reload from any instance replaces the data that every instance filters
     * in getData. It holds an empty list when either product flag is off.
     */
    private static List<KnowledgeBase> allKnowledgeBases;
    private FilterComponent filter;

    public KnowledgeBaseSelector(Project project, ChatTextarea chatTextarea) {
        this.project = project;
        this.chatTextarea = chatTextarea;
        setLayout(new BorderLayout());

        // project is assigned first because getAllKnowledgeBases passes it to LspManager.
        allKnowledgeBases = getAllKnowledgeBases();
        initContent();
    }

    public void initContent() {

        list = new JBList();
        list.setCellRenderer(new GroupListCellRenderer<>());
        list.addMouseListener(listItemClickListener());
        JBScrollPane scrollPane = new JBScrollPane(list);
        scrollPane.setBorder(JBUI.Borders.empty(12, 8));
        scrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The width is read before any model is set, so the maximum width comes from the list
        // while it is still empty; the height is capped at 1000.
        int preferredWidth = list.getPreferredSize().width;
        scrollPane.setMaximumSize(new Dimension(preferredWidth, 1000));
        add(scrollPane, BorderLayout.CENTER);

        setKnowledgeBaseList(allKnowledgeBases);
    }

    /**
     * 获取知识库数据
     *
     * @return 知识库数据列表
     */
    private List<KnowledgeBase> getAllKnowledgeBases() {

        // The field is reset to empty first, so when either flag is off both the field and the
        // return value are empty rather than an earlier result.
        allKnowledgeBases = Collections.emptyList();
        // 仅在启用聊天变量和知识库时获取知识库列表
        if (ProductService.getInstance().isChatVariablesEnabled() && ProductService.getInstance().isKnowledgeBaseEnabled()) {
            allKnowledgeBases = LspManager.getInstance().getKnowledgeBaseList(project);
        }
        return allKnowledgeBases;
    }

    public void setKnowledgeBaseList(List<KnowledgeBase> knowledgeBases) {
        // An empty input returns early and leaves the current model untouched, so the rows shown
        // before stay visible.
        if (CollectionUtils.isEmpty(knowledgeBases)) {
            return;
        }
        // LinkedHashMap keeps groups in the order each type first appears. For example, types
        // [CUSTOM, COMMON, CUSTOM] give a CUSTOM group of two items followed by a COMMON group of
        // one.
        Map<KnowledgeBaseType, List<KnowledgeBase>> groupedData = knowledgeBases.stream().collect(
                Collectors.groupingBy(KnowledgeBase::getType, LinkedHashMap::new, Collectors.toList()));
        List<GroupListItem<KnowledgeBase>> groupItems = new ArrayList<>();
        for (Map.Entry<KnowledgeBaseType, List<KnowledgeBase>> entry : groupedData.entrySet()) {
            // Any type other than COMMON gets the custom label.
            String groupName = entry.getKey().equals(KnowledgeBaseType.COMMON) ? LocaleManager.get("ui.chat.variable.knowledgeBase.common") : LocaleManager.get("ui.chat.variable.knowledgeBase.custom");
            // A header row has the group flag set and no source, so it carries no KnowledgeBase.
            GroupListItem<KnowledgeBase> groupListItem = new GroupListItem(true, groupName, null);
            groupItems.add(groupListItem);
            for (KnowledgeBase knowledgeBase : entry.getValue()) {
                groupItems.add(new GroupListItem(false, knowledgeBase.getName(), knowledgeBase));
            }
        }

        //设置dataModel
        list.setModel(JBList.createDefaultListModel(groupItems));

        //设置选择model
        GroupListSelectionModel selectionModel = new GroupListSelectionModel();
        list.setSelectionModel(selectionModel);

        // 默认选中第一个分组下的第一项, 注意一定要放setSelectionModel 之后，否则不管用
        list.setSelectedIndex(1);

        //将分组标题设置为不可选中
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // Index 0 is always the first group's header, so the earlier default selection at
            // index 1 lands on that group's first item. Disabling the headers here is what lets
            // selectForChatVariable skip them.
            GroupListItem<KnowledgeBase> item = list.getModel().getElementAt(i);
            if (item.isGroup()) {
                selectionModel.addDisabledIndex(i);
            }
        }

    }

    /**
     * 根据输入的文本获取对应的知识库数据
     *
     * @param inputText      输入文本
     * @param caretPosition  光标位置
     * @param wordSplitRegex 词分割正则表达式
     * @return 符合条件的知识库数据列表
     */
    @Override
    public List<KnowledgeBase> getData(String inputText, int caretPosition, String wordSplitRegex) {

        // An empty list is returned for empty text, for empty text before the caret, or for a last
        // word without the variable prefix.
        List<KnowledgeBase> knowledgeBases = new ArrayList<>();

        if (TextUtils.isEmpty(inputText)) {
            return knowledgeBases;
        }
        // caretPosition must lie between 0 and inputText.length(); otherwise substring throws.
        String beforeCaretText = inputText.substring(0, caretPosition);
        if (TextUtils.isEmpty(beforeCaretText)) {
            return knowledgeBases;
        }

        // A negative limit keeps trailing empty strings, so text that ends in a separator gives an
        // empty last word and no matches. With a space regex, "see #do" gives the last word "#do".
        String[] words = beforeCaretText.split(wordSplitRegex, -2);
        String lastWord = words[words.length - 1];

        if (!lastWord.startsWith(ChatActionConstant.VARIABLE_PREFIX.toString())) {
            return knowledgeBases;
        }

        // Matching is a case-insensitive prefix test on "#" plus the name. For example, "#do"
        // matches a base named "Docs" because "#docs" starts with "#do".
        return allKnowledgeBases.stream()
                .filter(item -> ("#" + item.getName()).toLowerCase().startsWith(lastWord.toLowerCase()))
                .collect(Collectors.toList());
    }

    private MouseAdapter listItemClickListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                //更新选中item的selection状态
                chatTextarea.updatePopupListSelection();
                e.consume();
            }
        };
    }

    @Override
    public void update(List list) {
        // The raw list goes straight to setKnowledgeBaseList, so its elements must be
        // KnowledgeBase. An empty list leaves the rows unchanged.
        setKnowledgeBaseList(list);
    }

    @Override
    public List<KnowledgeBase> getAllData() {
        return allKnowledgeBases == null ? Collections.emptyList() : allKnowledgeBases;
    }

    @Override
    public KnowledgeBase getSelectedValue() {
        // Header rows return null here because their source is null.
        return list.getSelectedValue() != null ? list.getSelectedValue().getSource() : null;
    }

    @Override
    public void selectUp() {
        selectForChatVariable(true);
    }

    @Override
    public void selectDown() {
        selectForChatVariable(false);
    }

    /**
     * 选择指定方向的 ChatVariable。
     *
     * @param isUp 是否向上选择，为 true 时向上选择，为 false 时向下选择。
     */
    private void selectForChatVariable(boolean isUp) {
        // 如果列表未初始化，直接返回不做处理
        if (list == null) {
            return;
        }
        // 获取当前选中的索引位置
        int selectedIndex = list.getSelectedIndex();
        // 获取当前禁用的索引位置
        Set<Integer> disabledIndices = ((GroupListSelectionModel) list.getSelectionModel()).getDisabledIndices();
        // 获取列表中元素的总数
        int size = list.getItemsCount();
        // Steps in the chosen direction and wraps at either end until it reaches an enabled row.
        // Example with size 5 and headers at 0 and 3: going down from 2 reaches 3, which is
        // disabled, so it stops at 4; going down from 4 wraps to 0, which is disabled, so it stops
        // at 1.
        do {
            // 根据方向调整选中的索引位置
            selectedIndex = isUp ? selectedIndex - 1 : selectedIndex + 1;
            // 如果索引小于 0，则循环到列表的最后一个元素
            if (selectedIndex < 0) {
                selectedIndex = size - 1;
            } else if (selectedIndex >= size) {
                // 如果索引大于或等于列表大小，则循环到列表的第一个元素
                selectedIndex = 0;
            }
            // 循环直到找到一个未被禁用的索引位置
        } while (disabledIndices.contains(selectedIndex));

        // 设置当前选中的索引位置
        list.setSelectedIndex(selectedIndex);

        // 获取选中项的边界
        Rectangle cellBounds = list.getCellBounds(selectedIndex, selectedIndex);
        // getCellBounds returns null for an index with no row, and then no scrolling is done.
        if (cellBounds != null) {
            // 获取列表的可见矩形区域
            Rectangle visibleRect = list.getVisibleRect();
            // 如果选中项的边界不在可见区域内，则滚动到该区域
            if (!visibleRect.contains(cellBounds)) {
                list.scrollRectToVisible(cellBounds);
            }
        }
    }

    @Override
    public List reloadAllData() {
        // Only the shared field is refreshed; the rows change only when update is called with the
        // result.
        allKnowledgeBases = getAllKnowledgeBases();
        return allKnowledgeBases;
    }

    @Override
    public void updateListModel(ChatActionType actionType) {

    }

    @Override
    public JComponent getPopup() {
        // The panel itself serves as the popup content.
        return this;
    }

    @Override
    public void handleSelection() {
        // 选择一个知识库变量
        KnowledgeBase selectedKnowledgeBase = getSelectedValue();

        // handleKnowledgeBaseVariable reads the name directly, so a non-header row must be
        // selected.
        SelectorHandleManager.handleKnowledgeBaseVariable(chatTextarea, selectedKnowledgeBase);
    }

    public JBList<GroupListItem<KnowledgeBase>> getList() {
        return list;
    }
}
