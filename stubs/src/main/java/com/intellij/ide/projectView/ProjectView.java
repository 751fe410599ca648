// Stand-in for the host API (com.intellij.ide.projectView.ProjectView): only what the plug-in uses.
package com.intellij.ide.projectView;

public class ProjectView {
}
