// Stand-in for the host API (com.intellij.util.concurrency.AppExecutorUtil): only what the plug-in uses.
package com.intellij.util.concurrency;

public class AppExecutorUtil {
}
