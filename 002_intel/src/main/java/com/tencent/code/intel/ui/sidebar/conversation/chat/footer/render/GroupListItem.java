/*
 * Value object for one row of a grouped list: either a header carrying a group name, or an entry
 * carrying its source object.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render;

import lombok.Data;

@Data
public class GroupListItem<T> {
    private boolean isGroup;
    private String gourpName;
    private T source;

    public GroupListItem(boolean isGroup, String groupName, T source) {
        this.isGroup = isGroup;
        this.gourpName = groupName;
        this.source = source;
    }
}
