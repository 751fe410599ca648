/*
 * One entry of the variable list of the chat input, such as a file, the editor or the knowledge
 * bases; an entry with children opens a second list.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable;

import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionType;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class VariableCategory {
    private String id;
    private String name;
    private String displayName;
    private String description;
    private ChatActionType chatActionType;
    private boolean hasChildren;
    private Icon icon;
}
