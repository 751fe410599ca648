// Stand-in for the host API (com.intellij.openapi.project.ProjectUtil): only what the plug-in uses.
package com.intellij.openapi.project;

public class ProjectUtil {
}
