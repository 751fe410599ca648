/*
 * Forwards every editor selection change to the NodeRunner's editors service, tagging it as a
 * keyboard or mouse change from the AWT event being dispatched at that moment.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.ide.IdeEventQueue;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.tencent.code.intel.apibridge.extension.extension.textEditors.data.TextEditorSelectionChangeKind;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.LogManager;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

import org.jetbrains.annotations.NotNull;

public class FusionSelectionListener implements SelectionListener {
    @Override
    public void selectionChanged(@NotNull SelectionEvent e) {
        try {
            Editor editor = e.getEditor();

            // A KeyEvent yields KEYBOARD; any other event, including a null one, is reported as
            // MOUSE.
            AWTEvent currentEvent = IdeEventQueue.getInstance().getTrueCurrentEvent();
            boolean isKeyButtonEvent = currentEvent instanceof KeyEvent;
            // Changes in editors whose project has no runner are dropped.
            if (editor != null && NodeRunner.getInstance(editor.getProject()) != null) {
                NodeRunner.getInstance(editor.getProject()).getEditors().selectionModelChanged(editor, isKeyButtonEvent ? TextEditorSelectionChangeKind.KEYBOARD : TextEditorSelectionChangeKind.MOUSE);
            }
        } catch (Exception ex) {
            // Errors are logged so that a failure never propagates back into the editor's
            // selection notification.
            LogManager.warn(FusionSelectionListener.class, "selectionChanged: " + ex);
        }
    }
}
