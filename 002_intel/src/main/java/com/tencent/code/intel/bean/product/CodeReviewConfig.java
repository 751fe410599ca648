/*
 * Limits for code review: token cap on submitted code and history log count.
 */
package com.tencent.code.intel.bean.product;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class CodeReviewConfig {
    /**
     * 用户输入代码最大的 token 长度
     */
    private Integer maxCodeTokens;

    /**
     * 获取历史提交日志上限
     */
    private Integer maxLogCount;
}
