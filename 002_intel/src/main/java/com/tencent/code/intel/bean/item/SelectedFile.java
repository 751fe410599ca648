/*
 * A whole file sent with a chat request.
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
public class SelectedFile extends BaseBean {
    private String fileName;
    private String language;
    private String content;
    private String fullPath;
    /**
     * startLine and endLine default to 0 and autoAdded to false under the no-args constructor; the
     * all-args constructor takes the seven fields in declared order.
     */
    private int startLine;
    private int endLine;
    private boolean autoAdded;
}
