// Stand-in for the host API (com.intellij.openapi.vcs.CheckinProjectPanel): only what the plug-in uses.
package com.intellij.openapi.vcs;

public interface CheckinProjectPanel {
}
