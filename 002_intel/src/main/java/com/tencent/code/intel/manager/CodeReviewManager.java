/*
 * Sends the code review telemetry (review triggered, comment ignored, feedback, interaction) to
 * the language server, off the calling thread.
 */
package com.tencent.code.intel.manager;

import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewFeedbackRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewIgnoreRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewInteractionRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewTriggerRpcRequest;

public class CodeReviewManager {

    /**
     * volatile is needed for the double-checked locking in getInstance; without it, another thread
     * could see a non-null reference to a manager that is not yet fully built.
     */
    private static volatile CodeReviewManager singleton;

    public static CodeReviewManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (singleton == null) {
            synchronized (CodeReviewManager.class) {
                if (singleton == null) {
                    singleton = new CodeReviewManager();
                }
            }
        }
        return singleton;
    }

    public void gfTelemetryCodeReviewTrigger(CodeReviewTriggerRpcRequest request) {
        // Each method hands the call to ThreadManager and returns at once, so the caller gets no
        // result or error, and nothing here sets an order between two sends.
        ThreadManager.getInstance().runThread(() -> LspManager.getLsp().gfTelemetryCodeReviewTrigger(request));
    }

    public void gfTelemetryIgnoreReview(CodeReviewIgnoreRpcRequest request) {
        ThreadManager.getInstance().runThread(() -> LspManager.getLsp().gfTelemetryIgnoreReview(request));
    }

    public void gfTelemetryReviewFeedback(CodeReviewFeedbackRpcRequest request) {
        ThreadManager.getInstance().runThread(() -> LspManager.getLsp().gfTelemetryReviewFeedback(request));
    }

    public void gfTelemetryReviewInteraction(CodeReviewInteractionRpcRequest request) {
        ThreadManager.getInstance().runThread(() -> LspManager.getLsp().gfTelemetryReviewInteraction(request));
    }
}
