/*
 * Base of the actions that the extension bridge builds at run time (menus, key bindings, gutter
 * icons); the same as the plug-in's own action base.
 */
package com.tencent.code.intel.action.base;

import javax.swing.Icon;

public abstract class BaseAnAction extends com.tencent.code.intel.action.BaseAnAction {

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
