/*
 * Kinds of diff action: inserted lines, deleted lines, or deletion applied to the existing code.
 */
package com.tencent.code.intel.bean.inline;

public enum DiffActionType {
    INSERT,
    DELETE,

    REAL_DELETE // 在原来代码上进行删除
}
