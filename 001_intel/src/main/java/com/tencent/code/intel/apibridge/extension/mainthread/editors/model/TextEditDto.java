/*
 * One entry of a workspace edit, pairing a file path with a nested TextEdit that holds the range
 * to replace and the text put in its place.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors.model;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 工作区编辑中的一项：对 resourcePath 指向的文件做一次文本替换
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TextEditDto extends BaseBean {
    private String resourcePath;
    private TextEdit textEdit;

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class TextEdit extends BaseBean {
        private Range range;
        private String text;
    }
}
