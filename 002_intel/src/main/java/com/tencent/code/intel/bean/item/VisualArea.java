/*
 * Text visible in the editor, sent with a chat request.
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
public class VisualArea extends BaseBean {
    private String filename;
    private String language;
    private String text;
    private int text_start_line;
    private int text_end_line;
}
