/*
 * Contract shared by the chat-input popup selectors: a cached full item set, filtering by the text
 * before the caret, list updating, wraparound keyboard selection and commit of the chosen item;
 * updateListModel is optional.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector;

import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionType;

import java.util.List;

import javax.swing.JComponent;

public interface IPopSelector<T> {

    List<T> getAllData();

    List<T> reloadAllData();

    List<T> getData(String text, int cartPosition, String wordSplitRegex);

    void update(List<T> items);

    default void updateListModel(ChatActionType actionType){};

    // 向上选择
    void selectUp();

    // 向下选择
    void selectDown();

    T getSelectedValue();

    JComponent getPopup();

    // 处理选择逻辑
    void handleSelection();

}
