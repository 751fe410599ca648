// Stand-in for the host API (com.intellij.diff.FrameDiffTool): only what the plug-in uses.
package com.intellij.diff;

public interface FrameDiffTool {
    public interface DiffViewer {
    }
    public static class ToolbarComponents {
    }
}
