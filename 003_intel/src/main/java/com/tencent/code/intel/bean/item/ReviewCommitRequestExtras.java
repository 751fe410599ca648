/*
 * Carries loosely structured extra parameters for a code review or commit message request, such as
 * trigger type, diff text, files, model name and style hints. Lombok generates the accessors, both
 * constructors and toString, and equals and hashCode also take BaseBean's fields into account. The
 * nested TriggerType enum turns the string kept in the type field into a constant.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 扩展字段 比较灵活
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class ReviewCommitRequestExtras extends BaseBean {

    /**
     * Model name for commit messages. Because the field is static, Lombok adds no accessor for it
     * and leaves it out of equals, hashCode and toString.
     */
    public static String COMMIT_MESSAGE_MODEL = "commit-message";

    /**
     * Model name for the code review fix command, held as a static value in the same way as the
     * commit message model.
     */
    public static String CODE_REVIEW_FIX_COMMAND_MODEL = "code-review-fix";
    /**
     * 类型：cr-sel、cr-sgl、cr-mult、 cr-diff
     */
    private String type;

    /**
     * 回调地址
     */
    private String callback;

    /**
     * 触发时间
     */
    private String startTime;

    /**
     * 项目开发平台
     */
    private String sourcePlatform;

    /**
     * 请求的唯一ID
     */
    private String requestId;

    /**
     * 当前代码diff
     */
    private String diffContent;

    /**
     * 评审的文件
     */
    private java.util.List<CodeReviewRequestFile> files;

    /**
     * 最近非merge提交的注释内容
     */
    private String recentCommits;

    /**
     * 是否忽略tapd
     */
    private Boolean ignoreTapd;

    /**
     * 是否强制tapd
     */
    private Boolean forceTapd;

    /**
     * 模型类型名称
     */
    private String model;

    /**
     * referer
     */
    private String referer;

    /**
     * 最近几次非merge的完整提交记录注释内容
     */
    private String recentFullMessages;

    /**
     * 代码注释语言
     */
    private String language;

    /**
     * 学习的注释风格
     */
    private String messageKeyFromCommitStyle;

    /**
     * 选中文件的注释代码开始、结束行
     */
    private String comment;

    /**
     * 调用命令的代码块
     */
    private String content;

    /**
     * 相对路径
     */
    private String filePath;

    /**
     * 安全评审 true false
     */
    private Boolean isSecurity;

    /**
     * 版本
     */
    private Double version;

    /**
     * 是否代码评审
     */
    private Boolean isCodeReviewProblem;

    /**
     * 工作区Uri
     */
    private String workspaceUri;

    /**
     * Each constant keeps the exact lowercase string that the type field carries, for example
     * TYPE_CR_SGL pairs with "cr-sgl".
     */
    public enum TriggerType {
        /**
         * 选中代码评审
         */
        TYPE_CR_SEL("cr-sel"),
        /**
         * 单文件代码评审
         */
        TYPE_CR_SGL("cr-sgl"),
        /**
         * 多文件代码评审
         */
        TYPE_CR_MULT("cr-mult"),
        /**
         * diff代码评审
         */
        TYPE_CR_DIFF("cr-diff");


        private final String value;

        TriggerType(String value) {
            this.value = value;
        }

        /**
         * Scans the constants in declaration order and compares strings case-sensitively, so
         * "cr-diff" returns TYPE_CR_DIFF while "CR-DIFF" matches nothing.
         */
        public static TriggerType fromType(String type) {
            for (TriggerType reviewType : TriggerType.values()) {
                if (reviewType.getValue().equals(type)) {
                    return reviewType;
                }
            }
            // Reached for null, unknown or differently cased input, because equals never matches
            // those.
            throw new IllegalArgumentException("Unknown type: " + type);
        }

        public String getValue() {
            return value;
        }

    }


}
