/*
 * Checks that $updateConfigurationOption stores a dotted setting key under a section not yet
 * present, and that the request gets its answer.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.configuration;

import com.alibaba.fastjson2.JSON;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.configuration.SettingService;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainThreadConfigurationTest {

    /** A setting whose section is not yet stored is stored under a new section, and the request is answered. */
    @Test
    void updateStoresASettingOfANewSection() {
        AtomicBoolean answered = new AtomicBoolean();
        BridgeProgram.runner().getRpcChannel().getService("MainThreadConfiguration").handleReq(BridgeProgram.project(),
                "$updateConfigurationOption", JSON.parseArray("[1,\"standin.review.level\",2,null,null]"), r -> answered.set(true));
        // Checked right after handleReq returns, so the answer must arrive within that call.
        assertTrue(answered.get());
        // The dotted key "standin.review.level" is stored as nested objects: standin, then review,
        // then level.
        assertEquals(2, SettingService.getInstance().getSettingContent().getJSONObject("standin").getJSONObject("review").getIntValue("level"));
    }
}
