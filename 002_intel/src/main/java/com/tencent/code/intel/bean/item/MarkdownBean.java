/*
 * A part of a markdown answer: plain text or a code block with its language, and its offsets.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class MarkdownBean extends BaseBean {
    private String text;
    private boolean code;
    private String language;
    private int begin;
    private int end;
    private boolean reasoning;

    public MarkdownBean(String text, boolean code, String language) {
        this.text = text;
        this.code = code;
        this.language = language;
    }

    public MarkdownBean(int begin, int end, boolean code) {
        this.begin = begin;
        this.end = end;
        this.code = code;
    }
}
