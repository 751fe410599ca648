/*
 * Sends a $writeFile request with a two-byte buffer to the file-system service and records what
 * the file holds at the moment the answer callback runs. An answer given before the write finished
 * would record "no file" or other text instead of "hi". The list also counts the answers, so a
 * second answer would show as a second entry.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.filesystem;

import com.alibaba.fastjson2.JSON;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadFileSystemTest {

    /** $writeFile answers once, when the file holds the bytes sent. */
    @Test
    void writeFileAnswersOnceTheFileIsWritten() {
        Path file = BridgeProgram.folder().resolve("written.txt");
        List<String> seenAtAnswer = new CopyOnWriteArrayList<>();
        // The buffer bytes 104 and 105 are ASCII h and i, so the written file should read "hi".
        BridgeProgram.runner().getRpcChannel().getService("MainThreadFileSystem").handleReq(BridgeProgram.project(), "$writeFile",
                JSON.parseArray("[{\"fsPath\":\"" + file + "\"},{\"buffer\":{\"type\":\"Buffer\",\"data\":[104,105]}}]"), r -> {
                    try {
                        seenAtAnswer.add(Files.exists(file) ? Files.readString(file) : "no file");
                    } catch (IOException e) {
                        seenAtAnswer.add(e.toString());
                    }
                });
        BridgeProgram.await("the answer", 5_000, () -> !seenAtAnswer.isEmpty());
        // An empty job through LspJobs.onEdt gives a second answer queued behind the first a
        // chance to land in the list before it is checked.
        LspJobs.onEdt(() -> {
        });
        // A single "hi" means exactly one answer, given after the bytes were on disk.
        assertEquals(List.of("hi"), seenAtAnswer);
    }
}
