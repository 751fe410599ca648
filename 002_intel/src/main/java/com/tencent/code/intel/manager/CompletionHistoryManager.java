/*
 * Keeps the completions received in this session, oldest first, for the completion history
 * panels; resetting the plug-in clears them.
 */
package com.tencent.code.intel.manager;

import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;

import java.util.ArrayList;
import java.util.List;

public class CompletionHistoryManager {

    private static volatile CompletionHistoryManager singleton;

    private final List<CompletionRpcResponse.Completion> completions = new ArrayList<>();

    public static CompletionHistoryManager getInstance() {
        if (singleton == null) {
            synchronized (CompletionHistoryManager.class) {
                if (singleton == null) {
                    singleton = new CompletionHistoryManager();
                }
            }
        }
        return singleton;
    }

    /**
     * A missing completion is not recorded.
     */
    public synchronized void addCompletionHistory(CompletionRpcResponse.Completion completion) {
        if (completion != null) {
            completions.add(completion);
        }
    }

    /**
     * A copy, so readers may sort or filter it while completions keep arriving.
     */
    public synchronized List<CompletionRpcResponse.Completion> getCompletionRpcResponses() {
        return new ArrayList<>(completions);
    }

    public synchronized void clear() {
        completions.clear();
    }
}
