/*
 * Turns a code review RPC response, whose result is a JSON array, into a cached list of per-file
 * review entries. Each entry holds a path, an identity, content and a language id, and the
 * constructor fills the cache at once.
 */
package com.tencent.code.intel.bean.response.Rpc.cr;

import com.alibaba.fastjson2.JSONArray;
import com.tencent.code.intel.bean.response.BaseResponse;
import com.tencent.code.intel.bean.response.Rpc.ConfigRpcResponse;
import com.tencent.code.intel.manager.LogManager;
import lombok.Data;

import java.util.List;

public class CodeReviewParseRpcResponse extends BaseResponse {

    private List<FileReviewInfo> chunks;

    public CodeReviewParseRpcResponse(BaseResponse response) {
        super(response);
        chunks = getChunks();
    }

    public List<FileReviewInfo> getChunks() {
        try {
            // Parsing runs only while the cache is null. A failed conversion is logged and leaves
            // the cache null, so a later call retries.
            if (chunks == null && getResult() != null) {
                chunks = ((JSONArray)getResult()).toJavaList(FileReviewInfo.class);
            }
        } catch (Exception e) {
            LogManager.warn(ConfigRpcResponse.class, e.toString());
        }
        return chunks;
    }

    @Data
    public static class FileReviewInfo {
        private String filePath;
        private String fileIdentity;
        private String content;
        private String languageId;

        public FileReviewInfo() {}

        public FileReviewInfo(String filePath, String fileIdentity, String content, String languageId) {
            this.filePath = filePath;
            this.fileIdentity = fileIdentity;
            this.content = content;
            this.languageId = languageId;
        }
    }

}
