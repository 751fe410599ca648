/*
 * Language and offsets of a fenced code block in markdown text.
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
public class CodeBlockProperties extends BaseBean {
    private String language;
    private int startOffset;
    private int endOffset;
}
