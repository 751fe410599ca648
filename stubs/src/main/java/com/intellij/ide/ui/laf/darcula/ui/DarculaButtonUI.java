// Stand-in for the host API (com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI): only what the plug-in uses.
package com.intellij.ide.ui.laf.darcula.ui;

import javax.swing.plaf.basic.BasicButtonUI;

public class DarculaButtonUI extends BasicButtonUI {
}
