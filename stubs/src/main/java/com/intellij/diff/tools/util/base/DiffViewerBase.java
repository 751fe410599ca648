// Stand-in for the host API (com.intellij.diff.tools.util.base.DiffViewerBase): only what the plug-in uses.
package com.intellij.diff.tools.util.base;

import com.intellij.diff.DiffContext;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.requests.DiffRequest;

/**
 * Unlike the host's base, this leaves init to subclasses and schedules no rediff.
 */
public abstract class DiffViewerBase implements FrameDiffTool.DiffViewer {
    protected final DiffContext context;
    protected final DiffRequest request;

    protected DiffViewerBase(DiffContext context, DiffRequest request) {
        this.context = context;
        this.request = request;
    }

    public DiffContext getContext() {
        return context;
    }
}
