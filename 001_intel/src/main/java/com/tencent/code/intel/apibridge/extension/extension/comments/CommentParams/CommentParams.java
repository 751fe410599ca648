/*
 * Bean carrying one file's review comments: the file path and an array of CommentItem, each with
 * its own range and score.
 */
package com.tencent.code.intel.apibridge.extension.extension.comments.CommentParams;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The comments of one file
 */
@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class CommentParams extends BaseBean {
    private String filePath;
    private CommentItem[] comments;
}
