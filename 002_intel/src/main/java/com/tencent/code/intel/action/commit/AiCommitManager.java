/*
 * Keeps the request id of the latest AI commit message generation in a static single-key map that
 * the feedback actions and the check-in handler share. It also defines a Lombok bean for stream
 * request extras.
 */
package com.tencent.code.intel.action.commit;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

public class AiCommitManager {

    public static final String AI_COMMIT_REQUEST_ID = "ai_commit_request_id";

    public static final Map<String, String> AI_COMMIT_CACHE = new HashMap<>(1);

    /**
     * Returns an empty string, never null, when no id was set.
     */
    public static String getAiCommitRequestId() {
        return AI_COMMIT_CACHE.getOrDefault(AI_COMMIT_REQUEST_ID, "");
    }

    public static void setAiCommitRequestId(String requestId) {
        AI_COMMIT_CACHE.put(AI_COMMIT_REQUEST_ID, requestId);
    }

    @Data
    public static class StreamExtraParams {
        private String requestId;
        private String diffContent;
        private String recentCommits;
        private String model;
        private String projectId;
        private String referer;
        private String messageKey;
    }
}
