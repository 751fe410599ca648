/*
 * Holds two strings that LocaleManager looks up once, when the class is initialized.
 */
package com.tencent.code.intel.common;

import com.tencent.code.intel.manager.LocaleManager;

public class PluginInfo {
    public static final String PLUGIN_ID = LocaleManager.get("plugin.id");
    public static final String COPILOT_NAME = LocaleManager.get("gf_copilot");
}
