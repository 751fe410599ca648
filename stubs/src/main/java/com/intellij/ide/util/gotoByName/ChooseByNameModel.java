// Stand-in for the host API (com.intellij.ide.util.gotoByName.ChooseByNameModel): only what the plug-in uses.
package com.intellij.ide.util.gotoByName;

public interface ChooseByNameModel {
}
