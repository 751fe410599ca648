/*
 * Kind of a knowledge base: a common one offered to everybody or one the user set up.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable;

import com.alibaba.fastjson2.annotation.JSONField;

public enum KnowledgeBaseType {
    COMMON("common"),
    CUSTOM("custom");

    @JSONField(value = true)
    private final String type;

    KnowledgeBaseType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
