/*
 * One review comment that a chat answer holds as JSON.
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
public class CodeReviewCommentByChat extends BaseBean {
    private String filePath;
    private String message;
    private int startLine;
    private int endLine;
}
