// Stand-in for the host API (com.intellij.openapi.diff.DiffColors): only what the plug-in uses.
package com.intellij.openapi.diff;

public class DiffColors {
}
