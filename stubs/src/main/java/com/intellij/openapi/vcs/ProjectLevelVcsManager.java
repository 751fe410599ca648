// Stand-in for the host API (com.intellij.openapi.vcs.ProjectLevelVcsManager): only what the plug-in uses.
package com.intellij.openapi.vcs;

public class ProjectLevelVcsManager {
}
