/*
 * For each severity from 1 to 3, sends a non-modal $showMessage with no commands and checks that
 * the answer is null. It then waits for a notification with that exact text and compares its type
 * against the table, indexed by severity minus one.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.message;

import com.alibaba.fastjson2.JSON;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MainThreadMessageServiceTest {

    /**
     * $showMessage with severity 1, 2 or 3 (info, warning, error), not modal, shows a notification of that type; with no
     * commands the host gets its answer.
     */
    @Test
    void messageShowsWithItsSeverity() throws Exception {
        // Index severity - 1 maps 1 to INFORMATION, 2 to WARNING and 3 to ERROR.
        NotificationType[] types = {NotificationType.INFORMATION, NotificationType.WARNING, NotificationType.ERROR};
        for (int severity = 1; severity <= 3; severity++) {
            // Each text carries its severity, so the lookup finds this round's notification and
            // not one from an earlier round.
            String text = "message of severity " + severity;
            CompletableFuture<Object> reply = new CompletableFuture<>();
            BridgeProgram.runner().getRpcChannel().getService("MainThreadMessageService").handleReq(BridgeProgram.project(),
                    "$showMessage", JSON.parseArray("[" + severity + ",\"" + text + "\",{\"modal\":false},[]]"), reply::complete);
            // With no commands the answer is null; get still fails after five seconds if no answer
            // comes.
            assertNull(reply.get(5, TimeUnit.SECONDS));
            // The notification can appear after the answer, so it is polled for up to five seconds
            // before it is read.
            BridgeProgram.await("the notification", 5_000, () -> Notifications.Bus.getAll().stream()
                    .anyMatch(n -> n.getContent().equals(text)));
            Notification shown = Notifications.Bus.getAll().stream().filter(n -> n.getContent().equals(text)).findFirst().orElseThrow();
            // The text is passed as the failure message, so a mismatch names its severity.
            assertEquals(types[severity - 1], shown.getType(), text);
        }
    }
}
