/*
 * Steps a provider settings panel takes against a shared ConfigUIState: create widgets, arrange
 * and wire them, save, and restore.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.handler;

import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.ConfigUIState;

public interface ConfigHandler {
    void configureComponents(ConfigUIState state);
    void layoutComponents(ConfigUIState state);
    void saveConfig(ConfigUIState state);
    void loadConfig(ConfigUIState state);
}
