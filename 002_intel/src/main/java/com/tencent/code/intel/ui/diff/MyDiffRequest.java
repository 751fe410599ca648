/*
 * Diff request that carries a project and an accept callback alongside an ordinary two-content
 * request. The inner SimpleDiffRequest holds the title, both contents and their side titles.
 * AITwoSideDiffTool recognizes this type and shows the inner request, while accept lets the
 * viewer's button run the stored callback.
 */
package com.tencent.code.intel.ui.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyDiffRequest extends DiffRequest implements DataProvider {

    private Project project;
    private Runnable acceptFun;
    private ContentDiffRequest contentDiffRequest;

    public MyDiffRequest(Project project, Runnable acceptFun, String title, DiffContent content1, DiffContent content2, String title1, String title2) {
        this.project = project;
        this.acceptFun = acceptFun;

        // Side titles follow the order of the contents, so title1 labels content1, which is the
        // original side when built by DiffUtil.showDiff.
        this.contentDiffRequest = new SimpleDiffRequest(title, content1, content2, title1, title2);
    }

    /**
     * The title to display in the tab title and window title.
     *
     * @return title or {@code null} if not set.
     */
    @Override
    public @NlsContexts.DialogTitle @Nullable String getTitle() {
        // The title always comes from the inner request, so both share one title.
        return contentDiffRequest.getTitle();
    }

    @Override
    public @Nullable Object getData(@NotNull @NonNls String dataId) {
        // No data is supplied for any id.
        return null;
    }

    public ContentDiffRequest getContentDiffRequest() {
        return contentDiffRequest;
    }

    public void accept() {
        // The callback is run unchecked, so a null acceptFun throws here when the accept button is
        // clicked.
        acceptFun.run();
    }

    public Project getProject() {
        return project;
    }

}
