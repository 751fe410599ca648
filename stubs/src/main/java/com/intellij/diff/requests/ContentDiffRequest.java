// Stand-in for the host API (com.intellij.diff.requests.ContentDiffRequest): only what the plug-in uses.
package com.intellij.diff.requests;

public interface ContentDiffRequest {
}
