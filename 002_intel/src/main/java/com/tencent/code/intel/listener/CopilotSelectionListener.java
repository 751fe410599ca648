/*
 * Listens to text selection changes in editors. The handler only checks that the plugin is
 * available and that the editor's project is still alive, returning early otherwise.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;

import org.jetbrains.annotations.NotNull;

public class CopilotSelectionListener implements SelectionListener {

    public CopilotSelectionListener() {
    }

    @Override
    public void selectionChanged(@NotNull SelectionEvent e) {
        if (!PluginUtils.isPluginAvailable()) {
            return;
        }
        Editor editor = e.getEditor();
        if (!CopilotEditorUtils.isProjectAlive(editor)) {
            return;
        }
    }

}
