package com.tencent.code.intel.apibridge.extension.extension.comments.CommentParams;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A review comment and the score the user gave it
 */
@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class CommentItem extends BaseBean {
    private String id;
    private String filePath;
    private Range range;
    private int score;
}
