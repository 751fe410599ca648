/*
 * Operation kinds serialize through getValue as their ordinal, CREATE 0 through WRITE 4, so
 * constant order matters.
 */
package com.tencent.code.intel.apibridge.extension.extension.filesystem;

import com.alibaba.fastjson2.annotation.JSONField;

public enum FileOperation {
    CREATE,
    DELETE,
    MOVE,
    COPY,
    WRITE;
    
    @JSONField
    public int getValue() {
        return this.ordinal();
    }
}
