/*
 * On every caret move, records the time and removes inline completion inlays when the move came
 * from a non-typing editor command with no completion popup open. It then forwards the selection
 * change to the project's NodeRunner, tagged as keyboard or mouse driven. Exceptions are logged
 * and not thrown to the editor.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.ide.IdeEventQueue;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.extension.textEditors.data.TextEditorSelectionChangeKind;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.common.EditorCommandName;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LogManager;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

public class FusionCaretListener implements CaretListener {

    /**
     * Time in milliseconds of the latest caret move, shared across all editors and safe to read
     * from other threads.
     */
    public static AtomicLong lastChangeTime = new AtomicLong(System.currentTimeMillis());

    public void caretPositionChanged(@NotNull CaretEvent e) {
        try {
            lastChangeTime.set(System.currentTimeMillis());
            String currentCommandName = CommandProcessor.getInstance().getCurrentCommandName();
            boolean isValidInput = !EditorCommandName.isIgnored(currentCommandName);
            // Typing moves the caret on every keystroke, so it is excluded under both its English
            // and its Chinese command name. A null command name also leaves the inlays in place.
            if (isValidInput && currentCommandName != null
                    && !INLAY_DISMISS_IGNORE_COMMEND.contains(currentCommandName)) {
                Lookup activeLookup = LookupManager.getActiveLookup(e.getEditor());
                if (activeLookup == null) {
                    Project project = e.getEditor().getProject();
                    InlayService.getInstance().disposeAllInlays(project);
                }
            }

            AWTEvent awtEvent = IdeEventQueue.getInstance().getTrueCurrentEvent();
            // The keyboard kind is chosen when the event being dispatched is a KeyEvent; anything
            // else, including no event at all, counts as mouse.
            boolean isKeyBoardTriggered = awtEvent instanceof KeyEvent;

            Editor editor = e.getEditor();
            if (editor == null || editor.isDisposed()) {
                return;
            }
            if (NodeRunner.getInstance(editor.getProject()) == null) {
                return;
            }
            NodeRunner.getInstance(editor.getProject()).getEditors().selectionModelChanged(editor, isKeyBoardTriggered
                    ? TextEditorSelectionChangeKind.KEYBOARD : TextEditorSelectionChangeKind.MOUSE);
        } catch (Exception ex) {
            LogManager.warn(FusionCaretListener.class, "caretPositionChanged: " + ex);
        }
    }

    public static final List<String> INLAY_DISMISS_IGNORE_COMMEND = List.of("Typing", "输入");
}
