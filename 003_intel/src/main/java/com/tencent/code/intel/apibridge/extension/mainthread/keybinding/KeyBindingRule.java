/*
 * Describes one key binding: a command id, an optional title and args, a when-condition, and a key
 * string for each platform. getKeyStroke picks the key string for the current OS and passes it to
 * parse, which builds a Swing KeyStroke; on failure it logs and returns null. getRealRule parses
 * the when string into a ContextExpression bound to the project, so project must be set before the
 * first call.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.keybinding;

import com.alibaba.fastjson2.annotation.JSONField;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.tencent.code.intel.apibridge.extension.mainthread.context.contextexpression.ContextExpression;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.swing.KeyStroke;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;

@SuppressWarnings("unused")
@Data
@EqualsAndHashCode(callSuper = true)
public class KeyBindingRule extends BaseBean {
    private String key;
    private String win;
    private String mac;
    private String linux;
    private String jbMac;
    private String jbWin;

    // 命令ID
    private String command;

    // 上下文条件表达式
    private String when;

    // 命令标题
    private String title;

    private Object args;

    @Setter
    @JSONField(serialize = false)
    private ContextExpression realRule;

    @JSONField(serialize = false)
    @Setter
    private Project project;

    public ContextExpression getRealRule() {
        // The rule is parsed only once. Later changes to when or project do not reach a rule that
        // is already cached.
        if (realRule == null) {
            realRule = JsonRpcUtils.parseObject(when, ContextExpression.class);
            realRule.setProject(project);
        }
        return realRule;
    }

    public KeyStroke getKeyStroke() {
        var key = getKey();
        // On macOS, jbMac wins over mac; on Windows, jbWin wins over win; Linux uses linux;
        // otherwise key is used. For example, on Windows with jbWin null and win set to "ctrl+k",
        // the result is "ctrl+k".
        if (SystemInfo.isMac && getJbMac() != null) {
            key = getJbMac();
        } else if (SystemInfo.isMac && getMac() != null) {
            key = getMac();
        } else if (SystemInfo.isWindows && getJbWin() != null) {
            key = getJbWin();
        } else if (SystemInfo.isWindows && getWin() != null) {
            key = getWin();
        } else if (SystemInfo.isLinux && getLinux() != null) {
            key = getLinux();
        }

        // Any exception here, from a null string, an unknown modifier or an unknown key, is logged
        // and turned into null.
        try {
            return parse(key);
        } catch (Exception e) {
            LogManager.info(KeyBindingRule.class, "parse key binding failed: " + key + e.getMessage());
            return null;
        }
    }

    public KeyStroke parse(String shortcutStr) {
        String[] parts = shortcutStr.split("\\+");
        if (parts.length == 0) {
            throw new IllegalArgumentException("无效的快捷键格式: " + shortcutStr);
        }

        // For "Ctrl+Shift+P", the parts are Ctrl, Shift and P. The loop ORs in CTRL_DOWN_MASK and
        // SHIFT_DOWN_MASK, and P becomes the key.
        int modifiers = 0;
        String keyStr = parts[parts.length - 1];

        for (int i = 0; i < parts.length - 1; i++) {
            String modifier = parts[i].trim().toLowerCase(Locale.ROOT);
            switch (modifier) {
                case "ctrl" -> modifiers |= InputEvent.CTRL_DOWN_MASK;
                case "alt" -> modifiers |= InputEvent.ALT_DOWN_MASK;
                case "shift" -> modifiers |= InputEvent.SHIFT_DOWN_MASK;
                case "cmd", "meta" -> modifiers |= InputEvent.META_DOWN_MASK;
                default -> throw new IllegalArgumentException("未知修饰符: " + modifier);
            }
        }

        int keyCode = parseKeyCode(keyStr.trim());
        return KeyStroke.getKeyStroke(keyCode, modifiers);
    }

    private int parseKeyCode(String keyStr) {
        // A single letter or digit maps to its upper-case char, which equals KeyEvent's VK_ code
        // for A–Z and 0–9.
        if (keyStr.length() == 1 && Character.isLetterOrDigit(keyStr.charAt(0))) {
            return keyStr.toUpperCase(Locale.ROOT).charAt(0);
        }
        try {
            // Other names are looked up as KeyEvent constants, so "enter" gives VK_ENTER and "f5"
            // gives VK_F5.
            String fieldName = "VK_" + keyStr.toUpperCase(Locale.ROOT);
            Field field = KeyEvent.class.getDeclaredField(fieldName);
            return field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("无效按键: " + keyStr);
        }
    }

    public String getId() {
        return command;
    }

    public String getTitle() {
        // Falls back to the command when the title is null or empty.
        return title == null || title.isEmpty() ? command : title;
    }
}
