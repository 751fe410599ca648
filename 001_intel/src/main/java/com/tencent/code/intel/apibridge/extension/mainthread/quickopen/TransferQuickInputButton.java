/*
 * Plain data holder for a quick-input button that carries an integer handle and tooltip text, with
 * no logic beyond field access.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.quickopen;

public class TransferQuickInputButton {
    /**
     * 按钮句柄
     */
    private int handle;
    /**
     * 按钮提示文本
     */
    private String tooltip;

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
}
