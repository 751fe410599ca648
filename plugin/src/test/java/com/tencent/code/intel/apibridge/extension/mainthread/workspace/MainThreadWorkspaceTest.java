/*
 * Builds a throwaway folder tree and asks $startFileSearch for the files under it with different
 * include and exclude options. Each answer is compared as a sorted list of paths relative to that
 * folder. The search helper sends the folder as a file-scheme URI with both path and fsPath set.
 * It maps each answered URI back through UriComponents and relativizes it, so the checks do not
 * depend on where the temp folder lives. Each test deletes its folder in a finally block.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.workspace;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.UriComponents;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadWorkspaceTest {

    private static List<String> search(Path folder, String options) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        // The folder is spliced raw into JSON, so a path holding a quote or a backslash would
        // break the request.
        String include = "{\"scheme\":\"file\",\"path\":\"" + folder + "\",\"fsPath\":\"" + folder + "\"}";
        BridgeProgram.runner().getRpcChannel().getService("MainThreadWorkspace").handleReq(BridgeProgram.project(),
                "$startFileSearch", JSON.parseArray("[" + include + "," + options + "]"), answer::complete);
        // Each answer item is turned into a JSONObject and mapped to UriComponents to read its
        // fsPath.
        return ((List<?>) answer.get(5, TimeUnit.SECONDS)).stream()
                .map(u -> folder.relativize(Path.of(JSONObject.from(u).toJavaObject(UriComponents.class).getFsPath())).toString())
                .sorted().toList();
    }

    /** $startFileSearch under the folder given: the include pattern (also for files at the top), then the exclude patterns. */
    @Test
    void fileSearchHonoursIncludeAndExcludePatterns() throws Exception {
        Path folder = Files.createTempDirectory("tbridge-search");
        // Four files: a Java file at the top, a Java and a text file under src/a, and a Java file
        // under build.
        for (String file : new String[]{"Top.java", "src/a/A.java", "src/a/A.txt", "build/B.java"}) {
            Files.createDirectories(folder.resolve(file).getParent());
            Files.writeString(folder.resolve(file), "x");
        }
        try {
            assertEquals(List.of("Top.java", "build/B.java", "src/a/A.java"), search(folder, "{\"includePattern\":\"**/*.java\"}"));
            // An exclude of "build" drops the whole folder, so build/B.java goes.
            assertEquals(List.of("Top.java", "src/a/A.java"), search(folder, "{\"includePattern\":\"**/*.java\",\"excludePattern\":[\"build\"]}"));
            assertEquals(List.of("src/a/A.java", "src/a/A.txt"), search(folder, "{\"excludePattern\":[\"**/*B.java\",\"Top.*\"]}"));
        } finally {
            BridgeProgram.delete(folder);
        }
    }

    /** A file whose path holds a space is found too. */
    @Test
    void fileSearchFindsAPathWithASpace() throws Exception {
        // Both the folder and the file name hold a space, so the path must survive the URI round
        // trip.
        Path folder = Files.createTempDirectory("tbridge search");
        Files.writeString(folder.resolve("My Notes.java"), "x");
        try {
            assertEquals(List.of("My Notes.java"), search(folder, "{\"includePattern\":\"**/*.java\"}"));
        } finally {
            BridgeProgram.delete(folder);
        }
    }
}
