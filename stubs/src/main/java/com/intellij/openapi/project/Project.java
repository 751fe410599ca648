// Stand-in for the host API (com.intellij.openapi.project.Project): only what the plug-in uses.
package com.intellij.openapi.project;

public interface Project {
}
