/*
 * Diff tool that accepts only MyDiffRequest instances. It shows them in a SimpleDiffViewer built
 * from the request's inner content request, wrapped in AIDiffViewer to add the accept button.
 */
package com.tencent.code.intel.ui.diff;

import com.intellij.diff.DiffContext;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.simple.SimpleDiffViewer;

import org.jetbrains.annotations.NotNull;

public class AITwoSideDiffTool implements FrameDiffTool {

    @NotNull
    @Override
    public String getName() {
        return "Copilot diff";
    }

    @Override
    public boolean canShow(@NotNull DiffContext context, @NotNull DiffRequest request) {
        // Any other request type returns false, so this tool never handles ordinary diff requests.
        return request instanceof MyDiffRequest;
    }

    @NotNull
    @Override
    public FrameDiffTool.DiffViewer createComponent(@NotNull DiffContext context, @NotNull DiffRequest request) {
        // The unchecked cast relies on canShow having accepted only MyDiffRequest.
        MyDiffRequest myRequest = (MyDiffRequest) request;
        ContentDiffRequest contentDiffRequest = myRequest.getContentDiffRequest();
        return new AIDiffViewer(myRequest, new SimpleDiffViewer(context, contentDiffRequest));
    }

}
