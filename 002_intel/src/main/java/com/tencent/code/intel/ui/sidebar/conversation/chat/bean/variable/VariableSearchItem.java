/*
 * One result of searching the variables of the chat input by name.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable;

import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionType;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class VariableSearchItem {
    private String id;
    private String name;
    private ChatActionType type;
    private String description;
    private Icon icon;
}
