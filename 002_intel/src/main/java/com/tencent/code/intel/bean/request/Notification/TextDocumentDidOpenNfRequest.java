/*
 * Tells the language server that a document was opened, with its full text.
 */
package com.tencent.code.intel.bean.request.Notification;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.TextDocumentItem;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Builds the open notification; Params wraps the TextDocumentItem, which carries the uri, language
 * id, version and full text the server starts from.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class TextDocumentDidOpenNfRequest extends BaseRequest {
    private Params params;

    public TextDocumentDidOpenNfRequest(Project project, Params params) {
        super(null, project);
        this.params = params;
    }

    @Override
    public String getMethod() {
        return LspMethods.TextDocumentDidOpen.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        /**
         * The version and text sent here are the base that later change notifications for this uri
         * build on, so the open has to be sent before them.
         */
        private TextDocumentItem textDocument;
    }
}
