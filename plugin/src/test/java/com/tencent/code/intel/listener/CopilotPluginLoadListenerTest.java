/*
 * Publishes the platform's before-unload event for this plug-in on the application message bus,
 * then reads the log the bridge program has gathered since just before the event. The test expects
 * the log to show that the listener ran, expects no mention of clearLocalCache, and expects a
 * localized message to read the same afterwards.
 */
package com.tencent.code.intel.listener;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.util.PluginUtils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CopilotPluginLoadListenerTest {

    /** Before the plug-in is unloaded, the cache of its message bundle is dropped without a failure; messages read on. */
    @Test
    void unloadClearsTheMessageBundleCache() {
        BridgeProgram.project();
        String title = LocaleManager.get("ui.settings.codestyle.title");
        // Only the output written after this length is examined, so log lines from earlier tests
        // cannot affect the checks.
        int from = BridgeProgram.output().length();
        // Publishes on the EDT through a synchronous publisher, so the listeners have run before
        // the log is read.
        LspJobs.onEdt(() -> ApplicationManager.getApplication().getMessageBus()
                .syncPublisher(new Topic<>(DynamicPluginListener.class))
                .beforePluginUnload(PluginManagerCore.getPlugin(PluginUtils.COPILOT_ID), false));
        String log = BridgeProgram.output().substring(from);
        assertTrue(log.contains("beforePluginUnload"), log);
        assertFalse(log.contains("clearLocalCache"), log);
        // The same key must still resolve to the same text after the bundle cache has been
        // dropped.
        assertEquals(title, LocaleManager.get("ui.settings.codestyle.title"));
    }
}
