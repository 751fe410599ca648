/*
 * Tells the language server that a document was closed.
 */
package com.tencent.code.intel.bean.request.Notification;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.TextDocumentIdentifier;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Builds the close notification; Params holds only the identifier of the document, since the
 * server already has its text from the open notification for the same uri.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class TextDocumentDidCloseNfRequest extends BaseRequest {
    private Params params;

    public TextDocumentDidCloseNfRequest(Project project, Params params) {
        super(null, project);
        this.params = params;
    }

    @Override
    public String getMethod() {
        return LspMethods.TextDocumentDidClose.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        /**
         * Carries just the uri; under the protocol a close is only valid for a uri that was
         * opened, and after it the server no longer tracks that document's text.
         */
        private TextDocumentIdentifier textDocument;
    }
}
