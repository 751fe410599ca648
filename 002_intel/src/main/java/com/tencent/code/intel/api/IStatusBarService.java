/*
 * Declares per-Project completion status-bar state: loading and no-completion flags with setters
 * and getters, plus an argument-free updateState.
 */
package com.tencent.code.intel.api;

import com.intellij.openapi.project.Project;

public interface IStatusBarService {

    void updateState();

    void loading(Project project, boolean loading);

    void noCompletion(Project project, boolean noCompletion);

    boolean isNoCompletion(Project project);

    boolean isLoading(Project project);
}
