/*
 * Thin wrappers over the IntelliJ action and keymap APIs. They look up an action's first keyboard
 * shortcut with a fallback, name a key code, measure text width via a JLabel, and run an AnAction
 * or an editor action handler. The private getShortCut only calls the lookups and discards their
 * results.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.ui.playback.commands.ActionCommand;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class ShortCutUtils {

    private void getShortCut() {
        String missValue = "Missing";
        getShortcutText("com.tencent.code.intel.action.inlay.AcceptCompletionAction", missValue);
        getShortcutText("com.tencent.code.intel.action.inlay.AcceptCompletionLineByLineAction", missValue);
        getShortcutText("com.tencent.code.intel.action.inlay.NextCompletionAction", missValue);
        getShortcutText("com.tencent.code.intel.action.inlay.PrevCompletionAction", missValue);
        getShortcutText("com.tencent.code.intel.action.inlay.TriggerCompletionAction", missValue);
        getKeyText(KeyEvent.VK_ESCAPE);
        getKeyText(KeyEvent.VK_LEFT);
        getKeyText(KeyEvent.VK_RIGHT);
    }

    /**
     * The width of a JLabel's preferred size for the content, using the label's default font and
     * insets.
     */
    public static int getTextLength(String content) {
        return new JLabel(content).getPreferredSize().width;
    }

    /**
     * 获取一个Action的快捷键文案，未找到（已注册且设置了快捷键才会生效）则返回defaultValue
     *
     * @param actionId the action id
     * @return key text
     */
    public static String getShortcutText(String actionId, String defaultValue) {
        // KeymapUtil gives only the first keyboard shortcut, so mouse shortcuts and any later
        // keyboard shortcuts are ignored.
        AnAction anAction = ActionManager.getInstance().getAction(actionId);
        if (anAction == null) {
            return defaultValue;
        }
        return StringUtil.defaultIfEmpty(KeymapUtil.getFirstKeyboardShortcutText(anAction),
            defaultValue);
    }

    /**
     * 获取快捷键的文案 如Key.ESCAPE 返回Escape
     *
     * @param keyCode the key code
     * @return key text
     */
    public static String getKeyText(int keyCode) {
        return KeymapUtil.getKeyText(keyCode);
    }

    /**
     * 执行一个Action
     *
     * @param anAction the an action
     */
    public static void performAnAction(AnAction anAction) {
        // Runs the action through ActionManager with a synthetic input event, no context component
        // and place "unknown". The final true asks for it to run now rather than later.
        ActionManager.getInstance()
            .tryToExecute(anAction, ActionCommand.getInputEvent("dummy"), null,
                "unknown",
                true);
    }

    /**
     * 执行AnAction
     *
     * @param anAction the an action
     * @param context  the context
     */
    public static void performAnAction(AnAction anAction, DataContext context) {
        // Calls actionPerformed directly, so the action's update step is not run and its enabled
        // state is not checked first.
        AnActionEvent event = AnActionEvent.createFromDataContext("unknown", null, context);
        anAction.actionPerformed(event);
    }

    /**
     * 执行一个EditorHandler
     *
     * @param ID      the id
     * @param editor  the editor
     * @param context the context
     */
    public static void performActionHandler(String ID, Editor editor,
                                            DataContext context) {
        // An unknown ID finds no handler and nothing happens; a found handler runs for the current
        // caret only.
        EditorActionHandler editorActionHandler = EditorActionManager.getInstance()
            .getActionHandler(ID);
        if (editorActionHandler != null) {
            editorActionHandler.execute(editor, editor.getCaretModel().getCurrentCaret(), context);
        }
    }

}
