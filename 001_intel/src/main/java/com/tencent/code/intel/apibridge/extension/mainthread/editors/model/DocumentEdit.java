package com.tencent.code.intel.apibridge.extension.mainthread.editors.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 一次文档编辑：用 text 替换 [startOffset, endOffset) 区间
 */
@Data
@AllArgsConstructor
public class DocumentEdit {
    private int startOffset;
    private int endOffset;
    private String text;
}
