// Stand-in for the host API (com.intellij.ide.util.gotoByName.GotoFileCellRenderer): only what the plug-in uses.
package com.intellij.ide.util.gotoByName;

public class GotoFileCellRenderer {
}
