/*
 * Code that a chat request or answer refers to: file, language, range and content.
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
public class CodeReferencesBean extends BaseBean {
    private String type;
    private String url;
    private String filename;
    private String language;
    private String content;
    private Range range;
    private int start_line;
    private int end_line;
}
