/*
 * Declares Ut status-bar state kept per Project: a loading flag and two int counters,
 * to-be-adopted and fail, each read and written by Project, plus an argument-free updateState.
 */
package com.tencent.code.intel.api;

import com.intellij.openapi.project.Project;

public interface IUtStatusBarService {

    void updateState();

    void loading(Project project, boolean loading);

    boolean isLoading(Project project);

    int tobeAdoptedCount(Project project);

    int failCount(Project project);

    void setFailCount(Project project, int failCount);

    void setTobeAdoptedCount(Project project, int tobeAdopted);
}
