/*
 * Limits for commit messages: token cap on the diff and history log count.
 */
package com.tencent.code.intel.bean.product;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class CommitMessageConfig {
    /**
     * diff 数据最大的 token 长度
     */
    private Integer maxDiffTokens;

    /**
     * 获取历史提交日志上限
     */
    private Integer maxLogCount;
}
