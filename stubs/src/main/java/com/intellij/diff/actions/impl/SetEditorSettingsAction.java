// Stand-in for the host API (com.intellij.diff.actions.impl.SetEditorSettingsAction): only what the plug-in uses.
package com.intellij.diff.actions.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;

import java.util.List;

/** Turns the line numbers of a diff's editors on and off. */
public class SetEditorSettingsAction extends AnAction {
    private final List<? extends Editor> editors;

    public SetEditorSettingsAction(List<? extends Editor> editors) {
        super("Show Line Numbers");
        this.editors = editors;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        for (Editor editor : editors) {
            editor.getSettings().setLineNumbersShown(!editor.getSettings().isLineNumbersShown());
        }
    }
}
