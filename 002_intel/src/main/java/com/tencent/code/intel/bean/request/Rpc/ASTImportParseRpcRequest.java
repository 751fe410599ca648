/*
 * Asks the language server for the imports of a document, as a tree of import nodes.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Builds the import-parse request: the static factory fills Params with the document's uri and
 * language id, takes an id from JsonRpcUtils.getUniqueId so the reply can be paired with it, and
 * lowers the timeout from the default 60000 ms to 5000 ms. The plain constructor leaves params and
 * id null, so a request built with it alone carries neither.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ASTImportParseRpcRequest extends BaseRequest {
    private Params params;

    public ASTImportParseRpcRequest(Project project) {
        super(null, project);
    }

    public static ASTImportParseRpcRequest getASTImportParseRpcRequest(Project project, String uri, String languageId) {
        ASTImportParseRpcRequest request = new ASTImportParseRpcRequest(project);
        request.setParams(new Params(uri, languageId));
        // Without this id the message would go out with no id, and no reply could be paired with
        // it.
        request.setId(JsonRpcUtils.getUniqueId());
        // The caller blocks on the answer for this long.
        request.setTimeout(5000);
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.TextDocumentImportsParse.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String uri;
        private String languageId;
    }
}
