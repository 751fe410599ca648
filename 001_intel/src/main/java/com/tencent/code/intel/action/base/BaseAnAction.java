package com.tencent.code.intel.action.base;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

/**
 * 插件动作的基类
 */
public abstract class BaseAnAction extends AnAction {

    public BaseAnAction() {
        super();
    }

    public BaseAnAction(String text) {
        super(text);
    }

    public BaseAnAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }
}
