// Stand-in for the host API (com.intellij.diff.requests.SimpleDiffRequest): only what the plug-in uses.
package com.intellij.diff.requests;

public class SimpleDiffRequest {
}
