package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * context请求参数
 **/
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class CodeReviewDiffContext extends BaseBean {

    /**
     * diff内容列表
     */
    private List<CodeReviewRequestFile> diffFiles;

}
