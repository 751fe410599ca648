/*
 * Searches the chosen knowledge bases for the user's question of one chat message.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBaseSearchItem;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
public class KnowledgeBaseRetrievalsRpcRequest extends BaseRequest {
    private Params params;

    public KnowledgeBaseRetrievalsRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Packs the four values into Params and adds an id from JsonRpcUtils so the reply can be
     * matched to this request; nothing checks that the list is non-empty or the query present.
     */
    public static KnowledgeBaseRetrievalsRpcRequest getKnowledgeBaseRetrievalsRpcRequest(Project project, String messageId, String enterpriseId,
                                                                                         List<KnowledgeBaseSearchItem> knowledgeBases, String query) {
        KnowledgeBaseRetrievalsRpcRequest request = new KnowledgeBaseRetrievalsRpcRequest(project);
        // The all-arguments constructor follows the field order of Params (messageId,
        // enterpriseId, knowledgeBases, query), so reordering those fields would silently swap the
        // strings passed here.
        request.setParams(new Params(messageId, enterpriseId, knowledgeBases, query));
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    @Override
    public String getMethod() {
        return LspMethods.GFKnowledgeBaseRetrievals.toString();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Params {
        private String messageId;
        private String enterpriseId;
        /**
         * Each chosen knowledge base goes in as one KnowledgeBaseSearchItem.
         */
        private List<KnowledgeBaseSearchItem> knowledgeBases;
        private String query;
    }
}
