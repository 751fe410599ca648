package com.tencent.code.intel.apibridge.extension.mainthread.scm;

import com.tencent.code.intel.apibridge.extension.mainthread.keybinding.MenuRule;

/**
 * 提交信息区域(Vcs.MessageActionGroup)的菜单项
 */
public class SCMMenuContext extends MenuRule {
}
