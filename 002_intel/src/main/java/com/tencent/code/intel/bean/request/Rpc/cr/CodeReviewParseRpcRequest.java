/*
 * Packages a list of files with a review type and source platform into a parse request. Its method
 * is always LspMethods.GFCodeReviewParseExtra. getParseRpcRequest is the way to build one: the
 * bare constructor leaves params null and the id unset, while the factory fills in both.
 */
package com.tencent.code.intel.bean.request.Rpc.cr;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.CodeReviewRequestFile;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class CodeReviewParseRpcRequest extends BaseRequest {

    private Params params;

    public CodeReviewParseRpcRequest(Project project) {
        super(null,project);
    }
    public static CodeReviewParseRpcRequest getParseRpcRequest(List<CodeReviewRequestFile> files,
                                                               Project project, String codeReviewType, String sourcePlatform) {
        CodeReviewParseRpcRequest parseRpcRequest = new CodeReviewParseRpcRequest(project);
        parseRpcRequest.setId(JsonRpcUtils.getUniqueId());
        // Params uses its all-args constructor, so the arguments must follow field order: files,
        // codeReviewType, sourcePlatform. Swapping the two strings still compiles but mixes up
        // their values.
        parseRpcRequest.setParams(new Params(files,codeReviewType, sourcePlatform));
        return parseRpcRequest;
    }
    @Override
    public String getMethod() {
        return LspMethods.GFCodeReviewParseExtra.toString();
    }

    @Data
    @AllArgsConstructor
    public static class Params{

        private List<CodeReviewRequestFile> files;

        private String codeReviewType;

        private String sourcePlatform;

    }
}
