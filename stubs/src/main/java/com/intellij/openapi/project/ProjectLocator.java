// Stand-in for the host API (com.intellij.openapi.project.ProjectLocator): only what the plug-in uses.
package com.intellij.openapi.project;

public class ProjectLocator {
}
