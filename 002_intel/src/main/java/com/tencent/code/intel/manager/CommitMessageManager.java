/*
 * Sends the commit message telemetry to the language server. The request is built on the calling
 * thread, where the supplier may ask the user first, and sent on a background thread.
 */
package com.tencent.code.intel.manager;

import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportRpcRequest;

import java.util.function.Supplier;

public class CommitMessageManager {

    public static void report(Supplier<CommitReportRpcRequest> supplier) {
        CommitReportRpcRequest request = supplier.get();
        ThreadManager.getInstance().runThread(() -> LspManager.getLsp().gfCommitReport(request));
    }
}
