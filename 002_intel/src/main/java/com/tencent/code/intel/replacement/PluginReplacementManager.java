/*
 * Declares a plugin replacement whose plugin id is looked up from the localized string table under
 * "plugin.replace.id".
 */
package com.tencent.code.intel.replacement;

import com.intellij.ide.plugins.PluginReplacement;
import com.tencent.code.intel.manager.LocaleManager;

public class PluginReplacementManager extends PluginReplacement {

    protected PluginReplacementManager() {
        super(LocaleManager.get("plugin.replace.id"));
    }
}
