/*
 * Mutable Lombok bean for one code review comment. It holds the review's function, task and
 * result, the user's vote flags, and the editor, inlay panel and gutter highlighter that display
 * it. fromAnPing classifies the comment by the prefix of the task's model name.
 */
package com.tencent.code.intel.bean.item;

import com.alibaba.fastjson2.annotation.JSONField;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewTriggerResultRpcRequest;
import com.tencent.code.intel.ui.cr.CommentInLayPanel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * CCI代码扫描Bean
 **/
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class CodeReviewComment extends BaseBean {

    // an 信息来源
    public static String PECKER_CR_CHECK_PREFIX = "PECKER_CR_CHECK";

    /**
     * 点赞
     */
    private boolean clickedUp;
    /**
     * 点踩
     */
    private boolean clickedDown;
    /**
     * 已投票
     */
    private boolean clicked;
    /**
     * id
     */
    private String id;

    /**
     * 功能
     */
    private CodeReviewFunction function;
    /**
     * 任务
     */
    private CodeReviewTask task;
    /**
     * 代码扫描结果
     */
    private CodeReviewResult result;

    /**
     * 是否带上下文代码
     */
    @JSONField(name = "use_context")
    private Boolean useContext;

    private int fileIndex;

    /**
     * 触发类型
     */
    private ReviewCommitRequestExtras.TriggerType triggerType = ReviewCommitRequestExtras.TriggerType.TYPE_CR_SEL;

    /**
     * 触发渠道
     */
    private CodeReviewTriggerResultRpcRequest.TriggerChannel triggerChannel;

    /**
     * cci检查panel
     */
    private CommentInLayPanel commentInlay;
    /**
     * cci检查标识
     */
    private RangeHighlighter gutterIconRendererHighlighter;

    /**
     * cci检查扫描的编辑器
     */
    private Editor editor;

    /**
     * Sets only these three fields; triggerType keeps its initializer value TYPE_CR_SEL, and the
     * other fields keep Java defaults (false, 0 or null) until their setters are called.
     */
    public CodeReviewComment(CodeReviewFunction function, CodeReviewTask task, CodeReviewResult result) {
        this.function = function;
        this.task = task;
        this.result = result;
    }

    /**
     * 是否来自于 an 信息
     */
    public boolean fromAnPing() {
        // The task must be set, because this reads it without a null check. A null model gives
        // false, and a model equal to the prefix itself gives true.
        return task.getModel() != null && task.getModel().startsWith(PECKER_CR_CHECK_PREFIX);
    }

}
