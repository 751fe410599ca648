/*
 * Writes a small Go file into the bridge folder and asks the language-features service for its
 * document symbols over the RPC channel. It checks that the answer lists the struct and the
 * function by name, in file order. The file is deleted in a finally block so other tests see the
 * folder unchanged.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.languagefeature;

import com.alibaba.fastjson2.JSON;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.eclipse.lsp4j.DocumentSymbol;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadLanguageFeaturesServiceTest {

    /** $provideDocumentSymbols on a Go file: its type and its function, each under its own name. */
    @Test
    void goSymbolsAreNamed() throws Exception {
        Path file = BridgeProgram.folder().resolve("calc.go");
        // The source holds one type, Point, and one function, Add, so any other top-level symbol
        // in the answer would fail the check.
        Files.writeString(file, "package calc\n\ntype Point struct {\n\tX int\n}\n\nfunc Add(a int, b int) int {\n\treturn a + b\n}\n");
        try {
            CompletableFuture<Object> answer = new CompletableFuture<>();
            BridgeProgram.runner().getRpcChannel().getService("MainThreadLanguageFeaturesService").handleReq(BridgeProgram.project(),
                    "$provideDocumentSymbols", JSON.parseArray("[{\"fsPath\":\"" + file + "\"}]"), answer::complete);
            // The answer is a list of lsp4j DocumentSymbol and only the top-level names are
            // compared, so children such as the field X are not checked.
            assertEquals(List.of("Point", "Add"), ((List<?>) answer.get(5, TimeUnit.SECONDS)).stream().map(s -> ((DocumentSymbol) s).getName()).toList());
        } finally {
            Files.delete(file);
        }
    }
}
