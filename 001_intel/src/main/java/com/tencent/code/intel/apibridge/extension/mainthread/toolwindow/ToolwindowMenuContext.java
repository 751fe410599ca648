package com.tencent.code.intel.apibridge.extension.mainthread.toolwindow;

import com.tencent.code.intel.apibridge.extension.mainthread.keybinding.MenuRule;

/**
 * 工具窗口标题栏的菜单项
 */
public class ToolwindowMenuContext extends MenuRule {
}
