// Stand-in for the host API (com.intellij.openapi.actionSystem.Separator): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
    private static final Separator INSTANCE = new Separator();

    public static Separator create() {
        return INSTANCE;
    }

    public static Separator getInstance() {
        return INSTANCE;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
