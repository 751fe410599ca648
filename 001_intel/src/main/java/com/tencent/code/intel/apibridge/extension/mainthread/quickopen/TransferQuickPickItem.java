/*
 * A selectable quick pick entry with a handle, a label that may embed $(name) icons, and a
 * description. getTextLabel and getIconLabel work out the plain text and the first icon name from
 * the label on each call.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.quickopen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransferQuickPickItem extends TransferQuickPickItemOrSeparator {
    /**
     * 标签里的图标, 写作 $(name)
     */
    private static final Pattern ICON = Pattern.compile("\\$\\(([^)]+)\\)");

    /**
     * 选项句柄, 选中时回传给extension
     */
    private int handle;
    /**
     * 显示标签
     */
    private String label;
    /**
     * 描述
     */
    private String description;

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 去掉图标后的标签文字
     */
    public String getTextLabel() {
        // E.g. "$(check) Run tests" gives "Run tests"; a null label stays null, unlike
        // CommandDto.getText, which gives an empty string.
        return label == null ? null : ICON.matcher(label).replaceAll("").trim();
    }

    /**
     * 标签里第一个图标的名字, 没有图标时为 null
     */
    public String getIconLabel() {
        if (label == null) {
            return null;
        }
        Matcher matcher = ICON.matcher(label);
        // Only the first icon is returned: "$(a) $(b) x" gives "a".
        return matcher.find() ? matcher.group(1) : null;
    }
}
