/*
 * Parses the result object of a BaseResponse into an ASTImportParseResult holding a list of
 * ASTImportNode, doing so while the object is constructed and caching it.
 */
package com.tencent.code.intel.bean.response.Rpc;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.ASTImportNode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@SuppressWarnings("unused")
public class ASTImportParseRpcResponse extends BaseResponse {

    /**
     * Set after super(baseResponse) returns; the getter sees this field still null, parses, and
     * its return value is stored here.
     */
    private ASTImportParseResult parseResult = getAstImportNodes();

    public ASTImportParseRpcResponse(BaseResponse baseResponse) {
        super(baseResponse);
    }

    public ASTImportParseResult getAstImportNodes() {
        try {
            // A result that is not a JSONObject causes a ClassCastException that is logged,
            // leaving parseResult null for the next call to retry.
            if (parseResult == null && getResult() != null) {
                parseResult = ((JSONObject) getResult()).toJavaObject(ASTImportParseResult.class);
            }
        } catch (Exception e) {
            LogManager.warn(ASTImportParseRpcResponse.class, e.toString());
        }
        return parseResult;
    }

    @EqualsAndHashCode(callSuper = true)
    @Data
    public static class ASTImportParseResult extends BaseBean {
        private List<ASTImportNode> nodes;
    }
}
