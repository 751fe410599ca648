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
 * 文件属性
 **/
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class CodeReviewRequestFile extends BaseBean {

    /**
     * 远程 url
     */
    private String remoteUrl;
    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 文件的唯一标识
     */
    private String fileIdentity;
    /**
     * 文件内容
     */
    private String content;
    /**
     * 行范围
     */
    private List<CodeReviewRequestRange> ranges;
    /**
     * diff
     */
    private String diff;

    /**
     * 内容语言
     */
    private String language;

    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 文件无效时的提示信息
     */
    private String invalidMessage;
}
