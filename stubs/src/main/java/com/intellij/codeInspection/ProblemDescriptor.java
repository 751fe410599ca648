// Stand-in for the host API (com.intellij.codeInspection.ProblemDescriptor): only what the plug-in uses.
package com.intellij.codeInspection;

public interface ProblemDescriptor {
}
