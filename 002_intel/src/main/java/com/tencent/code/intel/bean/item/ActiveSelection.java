/*
 * Code the user selected in an editor, sent with a chat request.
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
public class ActiveSelection extends BaseBean {
    private String fileName;
    private String language;
    private String content;
    private String originFile;
    private int start;
    private int end;
    private int startLine;
    private int endLine;
    private String fullPath;
}
