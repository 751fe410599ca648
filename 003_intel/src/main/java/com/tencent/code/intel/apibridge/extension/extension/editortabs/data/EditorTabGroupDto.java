/*
 * Describes one group of editor tabs, with its active flag, view column, tab list and id, plus a
 * check for whether another snapshot differs in group-level state.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;

import java.util.List;

@Data
public class EditorTabGroupDto extends BaseBean {
    Boolean isActive;

    Number viewColumn;

    List<EditorTabDto> tabs;

    Number groupId;

    /**
     * 考虑到多数情况，并不需要更新，因此，这里加了前置判断
     * 如果没有必要更新，就返回FALSE
     */
    public boolean checkNeedUpdate(EditorTabGroupDto dto) {
        // Only isActive and viewColumn are compared, so a change confined to tabs or groupId
        // returns false. Number.equals also requires the same class, so Integer 2 against Long 2
        // returns true. A null viewColumn on dto throws NullPointerException.
        if(dto.getIsActive() != isActive) {
            return true;
        }
        if(!dto.getViewColumn().equals(viewColumn)) {
            return true;
        }
        return false;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public Number getViewColumn() {
        return viewColumn;
    }

    public List<EditorTabDto> getTabs() {
        return tabs;
    }

    public Number getGroupId() {
        return groupId;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setViewColumn(Number viewColumn) {
        this.viewColumn = viewColumn;
    }

    public void setTabs(List<EditorTabDto> tabs) {
        this.tabs = tabs;
    }

    public void setGroupId(Number groupId) {
        this.groupId = groupId;
    }
}
