// Stand-in for the host API (com.intellij.diff.chains.SimpleDiffRequestChain): only what the plug-in uses.
package com.intellij.diff.chains;

public class SimpleDiffRequestChain {
}
