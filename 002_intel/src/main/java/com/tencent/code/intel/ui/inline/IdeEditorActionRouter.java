/*
 * Installs ConditionalEditorActionHandler wrappers around the editor action handlers named in
 * IdeActionService's table. Each wrapper gets the keystrokes bound to its action in the active
 * keymap. Calling init again wraps the already installed wrappers once more.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.keymap.KeymapManager;
import com.tencent.code.intel.impl.InlineChatService;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.KeyStroke;

public class IdeEditorActionRouter {
    private InlineChatService inlineChatService;

    public IdeEditorActionRouter(InlineChatService inlineChatService) {
        this.inlineChatService = inlineChatService;
    }

    public void init() {
        // 遍历 IDEA 相关快捷键的Action
        List<IdeAction> ideActions = IdeActionService.INSTANCE.getIdeActions();

        for (IdeAction ideAction : ideActions) {
            // Insertion order is kept and repeats are dropped, so the handler replays the first
            // keystroke of the first keyboard shortcut.
            Set<KeyStroke> keyStrokes = new LinkedHashSet<>();

            // 获取Action的快捷键映射
            String actionId = ideAction.getActionId();
            // Keystrokes are read once here; later keymap changes do not reach the installed
            // handlers.
            Shortcut[] shortcuts = KeymapManager.getInstance().getActiveKeymap().getShortcuts(actionId);
            for (Shortcut shortcut : shortcuts) {
                // Mouse and other non-keyboard shortcuts are skipped.
                if (shortcut instanceof KeyboardShortcut keyboardShortcut) {
                    keyStrokes.add(keyboardShortcut.getFirstKeyStroke()); // 记录快捷键
                    if (keyboardShortcut.getSecondKeyStroke() != null) {
                        keyStrokes.add(keyboardShortcut.getSecondKeyStroke());
                    }
                }
            }

            AnAction action = ActionManager.getInstance().getAction(actionId);
            if (action != null) {
                // 命中并替换 Action
                EditorActionHandler originalHandler = EditorActionManager.getInstance().getActionHandler(actionId);
                // Actions that are unknown or have no editor action handler are left untouched.
                if (originalHandler != null) {
                    EditorActionManager.getInstance()
                        .setActionHandler(actionId,
                            new ConditionalEditorActionHandler(originalHandler, ideAction, keyStrokes, inlineChatService));
                }
            }
        }
    }
}
