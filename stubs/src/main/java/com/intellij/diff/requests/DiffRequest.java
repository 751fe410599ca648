// Stand-in for the host API (com.intellij.diff.requests.DiffRequest): only what the plug-in uses.
package com.intellij.diff.requests;

public class DiffRequest {
}
