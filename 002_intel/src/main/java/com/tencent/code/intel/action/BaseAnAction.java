/*
 * Base of the plug-in's actions: the constructors of AnAction, with a label, a description and an
 * icon, any of which the registration in plugin.xml may also supply.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class BaseAnAction extends AnAction {

    public BaseAnAction() {
        super();
    }

    public BaseAnAction(Icon icon) {
        super(icon);
    }

    public BaseAnAction(String text) {
        super(text);
    }

    public BaseAnAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }
}
