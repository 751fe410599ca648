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

    /** $showMessage with severity 3 (error), not modal, shows an error notification; with no commands the host gets its answer. */
    @Test
    void errorMessageShowsAsError() throws Exception {
        CompletableFuture<Object> reply = new CompletableFuture<>();
        BridgeProgram.runner().getRpcChannel().getService("MainThreadMessageService").handleReq(BridgeProgram.project(),
                "$showMessage", JSON.parseArray("[3,\"the build broke\",{\"modal\":false},[]]"), reply::complete);
        assertNull(reply.get(5, TimeUnit.SECONDS));
        BridgeProgram.await("the notification", 5_000, () -> Notifications.Bus.getAll().stream()
                .anyMatch(n -> n.getContent().equals("the build broke")));
        Notification shown = Notifications.Bus.getAll().stream().filter(n -> n.getContent().equals("the build broke")).findFirst().orElseThrow();
        assertEquals(NotificationType.ERROR, shown.getType());
    }
}
