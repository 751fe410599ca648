// Stand-in for the host API (com.intellij.diff.util.DiffUserDataKeysEx): only what the plug-in uses.
package com.intellij.diff.util;

public class DiffUserDataKeysEx {
}
