/*
 * Base of quick pick entries; only the type string tells a separator from an item.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.quickopen;

public class TransferQuickPickItemOrSeparator {
    /**
     * 类型: "separator" 为分割线, 其他为选项
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
