// Stand-in for the host API (com.intellij.ide.projectView.impl.ProjectViewImpl): only what the plug-in uses.
package com.intellij.ide.projectView.impl;

public interface ProjectViewImpl {
}
