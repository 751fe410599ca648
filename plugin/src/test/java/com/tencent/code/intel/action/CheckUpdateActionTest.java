package com.tencent.code.intel.action;

import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.impl.CopilotSettingsService;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CheckUpdateActionTest {

    /**
     * Update check: with the shipped latest version the user hears he has the latest; with a newer one (named here by
     * the workspace's product config) the package the server serves is installed and the restart notice offers Restart
     * and Ignore, and Ignore postpones update notices by a week.
     */
    @Test
    void newerLatestVersionIsInstalledAndItsNoticeCanBeIgnored() throws Exception {
        LspJobs.project();
        assertTrue(BridgeProgram.command("action " + CheckUpdateAction.class.getName()).contains("ran "));
        BridgeProgram.awaitOutput("You have the latest version", 10_000);

        // the folder UpdateManager downloads into, by its own name for it
        java.lang.reflect.Field folder = com.tencent.code.intel.manager.UpdateManager.class.getDeclaredField("GF_TEMP_FOLDER");
        folder.setAccessible(true);
        Path downloads = Path.of(System.getProperty("user.home"), (String) folder.get(null));
        boolean keepDownloads = Files.exists(downloads);
        Path latest = Files.writeString(Files.createTempFile("latest-version", ".json"), "{\"version\": \"9.1.0\"}");
        Path product = BridgeProgram.folder().resolve(".copilot");
        Files.createDirectories(product);
        Files.writeString(product.resolve("product.json"), "{\"update\": {\"latestVersionFile\": \"" + latest + "\"}}");
        try {
            assertTrue(BridgeProgram.command("action " + CheckUpdateAction.class.getName()).contains("ran "));
            BridgeProgram.await("the restart notice", 15_000, () -> notice() != null);
            List<String> actions = notice().getActions().stream().map(action -> action.getTemplateText()).toList();
            assertEquals(List.of("Restart now", "Ignore this update"), actions);

            BridgeProgram.command("notification " + Notifications.Bus.getAll().indexOf(notice()) + " 1");
            assertTrue(CopilotSettingsService.getInstance().getIgnoreBeforeUpdateTime() > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);
        } finally {
            BridgeProgram.delete(product);
            Files.delete(latest);
            if (!keepDownloads) {
                BridgeProgram.delete(downloads);
            }
        }
    }

    private static Notification notice() {
        return Notifications.Bus.getAll().stream().filter(n -> !n.isExpired() && n.getContent().contains("Version 9.1.0 is installed")).findFirst().orElse(null);
    }
}
