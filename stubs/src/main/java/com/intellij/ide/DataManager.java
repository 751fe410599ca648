// Stand-in for the host API (com.intellij.ide.DataManager): only what the plug-in uses.
package com.intellij.ide;

public class DataManager {
}
