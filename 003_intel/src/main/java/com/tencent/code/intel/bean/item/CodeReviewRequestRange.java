package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 行范围
 **/
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class CodeReviewRequestRange extends BaseBean {

    /**
     * 开始行
     */
    private Integer startLine;
    /**
     * 结束行
     */
    private Integer endLine;

}
