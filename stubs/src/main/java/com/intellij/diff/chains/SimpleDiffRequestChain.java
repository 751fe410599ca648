// Stand-in for the host API (com.intellij.diff.chains.SimpleDiffRequestChain): only what the plug-in uses.
package com.intellij.diff.chains;

import com.intellij.diff.requests.DiffRequest;

import java.util.List;

public class SimpleDiffRequestChain {
    private final List<DiffRequest> requests;

    public SimpleDiffRequestChain(DiffRequest request) {
        this(List.of(request));
    }

    public SimpleDiffRequestChain(List<? extends DiffRequest> requests) {
        this.requests = List.copyOf(requests);
    }

    public List<DiffRequest> getRequests() {
        return requests;
    }
}
