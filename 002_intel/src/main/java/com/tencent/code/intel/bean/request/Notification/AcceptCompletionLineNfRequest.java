/*
 * Tells the language server that one line of a completion was accepted.
 */
package com.tencent.code.intel.bean.request.Notification;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.AcceptCompletionBean;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Builds the notification sent when the user accepts one line of an inline completion; the caller
 * supplies the AcceptCompletionBean, and only getMethod's name tells it apart from the word and
 * whole variants.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class AcceptCompletionLineNfRequest extends BaseRequest {
    private AcceptCompletionBean params;

    /**
     * Passes a null editor and sets no id, so the message carries no id for a reply to be paired
     * with.
     */
    public AcceptCompletionLineNfRequest(Project project, AcceptCompletionBean params) {
        super(null, project);
        this.params = params;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFNotifyAcceptCompletionLine.toString();
    }
}
