// Stand-in for the host API (com.intellij.openapi.actionSystem.EmptyAction): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public final class EmptyAction {
    /** A new action with the same text, icon and shortcuts that hands update and actionPerformed to the given one. */
    public static AnAction wrap(AnAction action) {
        AnAction wrapper = new AnAction(action.getTemplateText(), action.getTemplatePresentation().getDescription(),
                action.getTemplatePresentation().getIcon()) {
            @Override
            public void update(AnActionEvent e) {
                action.update(e);
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                action.actionPerformed(e);
            }

            @Override
            public ActionUpdateThread getActionUpdateThread() {
                return action.getActionUpdateThread();
            }
        };
        wrapper.setShortcutSet(action.getShortcutSet());
        return wrapper;
    }
}
