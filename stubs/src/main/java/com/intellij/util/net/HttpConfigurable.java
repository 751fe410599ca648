// Stand-in for the host API (com.intellij.util.net.HttpConfigurable): only what the plug-in uses.
package com.intellij.util.net;

public class HttpConfigurable {
}
