/*
 * Tells the language server how a document's text changed since the version it knows.
 */
package com.tencent.code.intel.bean.request.Notification;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.TextDocumentContentChangeEvent;
import com.tencent.code.intel.bean.item.VersionedTextDocumentIdentifier;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Builds the change notification: Params pairs the versioned identifier of the document with the
 * array of content changes, and getMethod names the protocol's didChange method.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class TextDocumentDidChangeNfRequest extends BaseRequest {
    private Params params;

    public TextDocumentDidChangeNfRequest(Project project, Params params) {
        super(null, project);
        this.params = params;
    }

    @Override
    public String getMethod() {
        return LspMethods.TextDocumentDidChange.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        /**
         * The version here is the document's version after all of contentChanges are applied, so
         * it has to grow with each notification for the same uri.
         */
        private VersionedTextDocumentIdentifier textDocument;
        /**
         * Applied in array order: each change's range refers to the text left by the change before
         * it, so reordering the array changes the result.
         */
        private TextDocumentContentChangeEvent[] contentChanges;
    }
}
