// Stand-in for the host API (com.intellij.openapi.progress.Task): only what the plug-in uses.
package com.intellij.openapi.progress;

public class Task {
    public static class Backgroundable {
    }
    public static class WithResult {
    }
    public static class Modal {
    }
}
