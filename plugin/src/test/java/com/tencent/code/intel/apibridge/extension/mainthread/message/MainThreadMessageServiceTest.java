package com.tencent.code.intel.apibridge.extension.mainthread.message;

import com.alibaba.fastjson2.JSON;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadMessageServiceTest {

    /** $showMessage with severity 3 (error), not modal, shows an error notification. */
    @Test
    void errorMessageShowsAsError() {
        BridgeProgram.runner().getRpcChannel().getService("MainThreadMessageService").handleReq(BridgeProgram.project(),
                "$showMessage", JSON.parseArray("[3,\"the build broke\",{\"modal\":false},[]]"), r -> {
                });
        BridgeProgram.await("the notification", 5_000, () -> Notifications.Bus.getAll().stream()
                .anyMatch(n -> n.getContent().equals("the build broke")));
        Notification shown = Notifications.Bus.getAll().stream().filter(n -> n.getContent().equals("the build broke")).findFirst().orElseThrow();
        assertEquals(NotificationType.ERROR, shown.getType());
    }
}
