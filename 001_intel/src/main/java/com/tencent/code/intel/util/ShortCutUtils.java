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

import javax.swing.JLabel;

/**
 * 获取快捷键工具类
 */
public class ShortCutUtils {

    /**
     * 计算文本长度
     */
    public static int getTextLength(String content) {
        return new JLabel(content).getPreferredSize().width;
    }

    public static String getShortcutText(String actionId, String defaultValue) {
        AnAction anAction = ActionManager.getInstance().getAction(actionId);
        if (anAction == null) {
            return defaultValue;
        }
        return StringUtil.defaultIfEmpty(KeymapUtil.getFirstKeyboardShortcutText(anAction), defaultValue);

    }

    public static String getKeyText(int code) {
        return KeymapUtil.getKeyText(code);
    }

    public static void performAnAction(AnAction anAction) {
        ActionManager.getInstance().tryToExecute(anAction, ActionCommand.getInputEvent("dummy"), null, "unknown", true);
    }

    public static void performAnAction(AnAction anAction, DataContext dataContext) {
        AnActionEvent anActionEvent = AnActionEvent.createFromDataContext("unknown", null, dataContext);
        anAction.actionPerformed(anActionEvent);
    }

    public static void performActionHandler(String ID, Editor editor, DataContext dataContext) {
        EditorActionHandler editorActionHandler = EditorActionManager.getInstance().getActionHandler(ID);
        if (editorActionHandler != null) {
            editorActionHandler.execute(editor, editor.getCaretModel().getCurrentCaret(), dataContext);
        }
    }

}
