/*
 * A group of project-view context menu entries; the group is itself a MenuRule, so it has its own
 * group and icon, and its items sit in submenus as ExplorerMenu, which adds nothing to MenuRule.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.explorer;

import com.tencent.code.intel.apibridge.extension.mainthread.keybinding.MenuRule;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 项目视图右键菜单中的一组菜单
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExplorerMenuContext extends MenuRule {
    private List<ExplorerMenu> submenus;

    /**
     * 组内的一个菜单项
     */
    public static class ExplorerMenu extends MenuRule {
    }
}
