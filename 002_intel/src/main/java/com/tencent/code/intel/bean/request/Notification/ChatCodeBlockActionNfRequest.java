/*
 * Tells the language server what the user did with a code block of a chat answer.
 */
package com.tencent.code.intel.bean.request.Notification;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.ChatCodeBlockActionBean;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ChatCodeBlockActionNfRequest extends BaseRequest {
    private ChatCodeBlockActionBean params;

    public ChatCodeBlockActionNfRequest(Project project, ChatCodeBlockActionBean params) {
        super(null, project);
        this.params = params;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFChatCodeBlockAction.toString();
    }
}
