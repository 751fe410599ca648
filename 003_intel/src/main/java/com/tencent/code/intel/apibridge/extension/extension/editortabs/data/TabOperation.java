/*
 * Describes one change to the tab model: which kind of operation it is, the tab affected, the
 * group it belongs to and its index, with oldIndex as an optional extra position.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import com.alibaba.fastjson2.annotation.JSONField;
import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.Nullable;

/**
 * Because callSuper is true, equals and hashCode also take BaseBean's fields into account.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TabOperation extends BaseBean {
    private TabModelOperationKind kind;
    private Number index;

    private EditorTabDto tabDto;
    private Number groupId;
    @Nullable
    private Number oldIndex;

    public enum TabModelOperationKind {
        TAB_OPEN,

        TAB_CLOSE,

        TAB_UPDATE,

        TAB_MOVE;

        /**
         * Exposes the ordinal, so TAB_OPEN is 0 and TAB_MOVE is 3; reordering the constants
         * changes these numbers.
         */
        @JSONField
        public int getValue() {
            return this.ordinal();
        }

    }

    public TabModelOperationKind getKind() {
        return kind;
    }

    public Number getIndex() {
        return index;
    }

    public EditorTabDto getTabDto() {
        return tabDto;
    }

    public Number getGroupId() {
        return groupId;
    }

    public @Nullable Number getOldIndex() {
        return oldIndex;
    }


    public void setKind(TabModelOperationKind kind) {
        this.kind = kind;
    }

    public void setIndex(Number index) {
        this.index = index;
    }

    public void setTabDto(EditorTabDto tabDto) {
        this.tabDto = tabDto;
    }

    public void setGroupId(Number groupId) {
        this.groupId = groupId;
    }

    public void setOldIndex(@Nullable Number oldIndex) {
        this.oldIndex = oldIndex;
    }
}
