// Stand-in for the host API (com.intellij.psi.search.FileTypeIndex): only what the plug-in uses.
package com.intellij.psi.search;

public class FileTypeIndex {
}
