/*
 * A point in a file for a review comment's Range, held as a line and a character, both primitive
 * ints.
 */
package com.tencent.code.intel.apibridge.extension.extension.comments.CommentParams;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class Position extends BaseBean {
    private int line;
    private int character;
}
