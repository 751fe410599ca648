/*
 * File a review comment belongs to.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equal to another CodeReviewFunction only when filePath matches, two null paths counting as
 * equal, as Lombok's equals compares it.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class CodeReviewFunction extends BaseBean {
    private String filePath;
}
