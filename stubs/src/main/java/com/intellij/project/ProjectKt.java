// Stand-in for the host API (com.intellij.project.ProjectKt): only what the plug-in uses.
package com.intellij.project;

public class ProjectKt {
}
