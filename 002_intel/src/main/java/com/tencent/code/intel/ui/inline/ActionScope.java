/*
 * Focus conditions attached to each IdeAction entry in IdeActionService's list of routed editor
 * actions.
 */
package com.tencent.code.intel.ui.inline;

public enum ActionScope {
    /**
     * 输入框获得焦点时
     */
    INPUT_FOCUSED,
    /**
     * inline 具有焦点时
     */
    INLINE_CHAT_FOCUSED,
    /**
     * inline 获得元素焦点时
     */
    INLINE_CHAT_OPENED,
    /**
     * 没有任何条件始终执行
     */
    ALWAYS
}
