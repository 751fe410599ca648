// Stand-in for the host API (com.intellij.openapi.project.DumbAwareAction): only what the plug-in uses.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
    protected DumbAwareAction() {
    }

    protected DumbAwareAction(Icon icon) {
        super(icon);
    }

    protected DumbAwareAction(String text) {
        super(text);
    }

    protected DumbAwareAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    protected DumbAwareAction(Supplier<String> dynamicText, Icon icon) {
        super(dynamicText, icon);
    }
}
