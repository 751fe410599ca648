/*
 * Starts two progresses with handles 1 and 2, ends each by its handle, and counts how often each
 * start request's callback runs. The test expects each start to be answered once its handle has
 * ended. Counting per handle shows whether an end answered the right start, and only once.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.progress;

import com.alibaba.fastjson2.JSON;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadProgressTest {

    /** Two progresses started, then each ended by its handle: each start request is answered once. */
    @Test
    void eachEndedProgressAnswersItsStartOnce() throws Exception {
        MainThreadBaseProxy progress = BridgeProgram.runner().getRpcChannel().getService("MainThreadProgress");
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        // The arguments are [handle, options]; the handle is the number that $progressEnd names
        // later.
        progress.handleReq(BridgeProgram.project(), "$startProgress", JSON.parseArray("[1,{\"title\":\"indexing\"}]"), r -> first.incrementAndGet());
        progress.handleReq(BridgeProgram.project(), "$startProgress", JSON.parseArray("[2,{\"title\":\"fetching\"}]"), r -> second.incrementAndGet());
        // The end callbacks are ignored; only the answers to the starts are counted.
        progress.handleReq(BridgeProgram.project(), "$progressEnd", JSON.parseArray("[1]"), r -> {
        });
        progress.handleReq(BridgeProgram.project(), "$progressEnd", JSON.parseArray("[2]"), r -> {
        });
        // Waits until both starts have been answered at least once.
        BridgeProgram.await("both answers", 5_000, () -> first.get() > 0 && second.get() > 0);
        // The pause and the empty invokeAndWait give a late duplicate answer time to arrive,
        // including one queued on the Swing event thread, before the counts are read.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {
        });
        // One answer each: a count of 2 would mean a start was answered twice.
        assertEquals(List.of(1, 1), List.of(first.get(), second.get()));
    }
}
