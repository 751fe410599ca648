// Stand-in for the host API (com.intellij.openapi.project.ProjectManagerListener): only what the plug-in uses.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
    default void projectOpened(Project project) {
    }

    default boolean canCloseProject(Project project) {
        return true;
    }

    default void projectClosing(Project project) {
    }

    default void projectClosingBeforeSave(Project project) {
    }

    default void projectClosed(Project project) {
    }
}
