/*
 * Adds group and icon to a key binding rule and splits group into a name and an order; both are
 * worked out from group on each call, so setGroup updates them at once.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.keybinding;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 菜单项: 命令、标题、显示条件(when), 以及 "分组@顺序" 形式的 group
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MenuRule extends KeyBindingRule {
    // 分组, 如 "navigation@2"
    private String group;

    // SdkIcons中的图标字段名
    private String icon;

    /**
     * group 中 @ 之前的分组名
     */
    public String getRealGroup() {
        if (group == null) {
            return "";
        }
        // E.g. "navigation@2" gives "navigation"; a group without @ is returned whole.
        int index = group.indexOf('@');
        return index < 0 ? group : group.substring(0, index);
    }

    /**
     * group 中 @ 之后的顺序, 没有时为 0
     */
    public int getPriority() {
        int index = group == null ? -1 : group.indexOf('@');
        if (index < 0) {
            return 0;
        }
        try {
            // trim allows spaces, so "nav@ 3" gives 3, while "nav@x" and "nav@" both fail to parse
            // and give 0.
            return Integer.parseInt(group.substring(index + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
