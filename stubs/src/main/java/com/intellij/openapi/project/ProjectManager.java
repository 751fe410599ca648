// Stand-in for the host API (com.intellij.openapi.project.ProjectManager): only what the plug-in uses.
package com.intellij.openapi.project;

public class ProjectManager {
}
