package com.tencent.code.intel.apibridge.extension.mainthread.quickopen;

/**
 * Quick-pick entry that marks a separator: the constructor fixes its type to "separator", and it
 * carries a display label.
 */
public class TransferQuickPickSeparator extends TransferQuickPickItemOrSeparator {
    /**
     * 显示标签
     */
    private String label;

    public TransferQuickPickSeparator() {
        setType("separator");
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
