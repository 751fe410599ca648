// Stand-in for the host API (com.intellij.ide.AppLifecycleListener): only what the plug-in uses.
package com.intellij.ide;

public interface AppLifecycleListener {
}
