// Stand-in for the host API (com.intellij.diff.requests.DiffRequest): only what the plug-in uses.
package com.intellij.diff.requests;

import com.intellij.openapi.util.UserDataHolderBase;

public abstract class DiffRequest extends UserDataHolderBase {
    public abstract String getTitle();
}
