// Stand-in for the host API (com.intellij.codeInspection.ProblemsHolder): only what the plug-in uses.
package com.intellij.codeInspection;

public class ProblemsHolder {
}
