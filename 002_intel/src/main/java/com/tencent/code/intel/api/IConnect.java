/*
 * Cancellable task, bound to a project, that carries a numeric task id.
 */
package com.tencent.code.intel.api;

import com.intellij.openapi.project.Project;

public interface IConnect {
    void cancel(Project project);

    long getTaskId();
    void setTaskId(long taskId);
}
