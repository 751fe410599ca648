// Stand-in for the host API (com.intellij.diff.requests.ContentDiffRequest): only what the plug-in uses.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;

import java.util.List;

public abstract class ContentDiffRequest extends DiffRequest {
    public abstract List<DiffContent> getContents();

    public abstract List<String> getContentTitles();
}
