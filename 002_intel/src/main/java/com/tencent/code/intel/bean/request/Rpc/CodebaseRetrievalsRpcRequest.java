/*
 * Builds the JSON-RPC request for a codebase retrieval. The static factory packs the message and
 * conversation ids, the workspace URI, the embedding path and the rephrased keywords into a nested
 * Params bean. It then attaches that bean to a new request and gives the request a fresh id and
 * the long timeout. getMethod supplies the GFCodebaseRetrievals method name. No editor is
 * involved, so the project is the only IDE context the request carries.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.CodebaseRephrasedKeywords;
import com.tencent.code.intel.util.JsonRpcUtils;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Data
@EqualsAndHashCode(callSuper = true)
@Setter
@Getter
public class CodebaseRetrievalsRpcRequest extends BaseRequest {

    /**
     * Timeout passed to setTimeout in create, so every request built by create gets this same
     * value, far larger than the 31000 given to completion requests.
     */
    private static final int MAX_TIMEOUT = 600000;

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Params extends BaseBean {
        /**
         * Unique ID of the message.
         */
        private String messageId;

        /**
         * Unique ID of the conversation.
         */
        private String conversationId;

        /**
         * URI of the workspace.
         */
        private String workspaceUri;

        /**
         *   Local path of the embedding.
         */
        private String embeddingLocalPath;

        /**
         * Rephrased keywords used for the retrieval.
         */
        private CodebaseRephrasedKeywords rephrasedKeywords;

        /**
         * Leaves every field null; values are then filled in through the Lombok setters.
         */
        public Params() {

        }

        public Params(String messageId, String conversationId, String workspaceUri,
                      String embeddingLocalPath, CodebaseRephrasedKeywords rephrasedKeywords) {
            this.messageId = messageId;
            this.conversationId = conversationId;
            this.workspaceUri = workspaceUri;
            this.embeddingLocalPath = embeddingLocalPath;
            this.rephrasedKeywords = rephrasedKeywords;
        }

    }

    private Params params;

    public CodebaseRetrievalsRpcRequest(Project project) {
        // Passes null for the editor, so the base request receives only the project.
        super(null, project);
    }

    public static CodebaseRetrievalsRpcRequest create(Project project, String messageId,
                                                      String conversationId, String workspaceUri,
                                                      String embeddingLocalPath, CodebaseRephrasedKeywords rephrasedKeywords) {
        Params params = new Params(messageId, conversationId, workspaceUri, embeddingLocalPath, rephrasedKeywords);
        CodebaseRetrievalsRpcRequest request = new CodebaseRetrievalsRpcRequest(project);
        // Params, id and timeout are set after construction because the constructor takes only the
        // project; a request built with the constructor alone has null params.
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        request.setTimeout(MAX_TIMEOUT);
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFCodebaseRetrievals.toString();
    }

}
