package com.tencent.code.intel.util;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RegexUtilsTest {

    /**
     * A completion in the middle of a line: where the rest of the line is only closing symbols, the completion is
     * drawn in front of those of them it also holds (a run of one symbol, as "))", counts as one); where the rest
     * holds code, nothing is repaired.
     */
    @Test
    void completionBeforeClosingSymbolsIsDrawnInFrontOfThem() {
        assertEquals(List.of("20:\"hi\", name", "21:"), repaired("\"hi\", name);", ");"));
        assertEquals(List.of(), repaired("\"hi\" + name);", " + x);"));
        assertEquals(List.of("20:a, b", "22: + 1"), repaired("a, b)) + 1;", "));"));
    }

    private static List<String> repaired(String completion, String lineEnd) {
        return RegexUtils.getRePairedSymbols(completion, lineEnd, 20).getRepairSymbols().stream()
                .map(symbol -> symbol.getTargetOffset() + ":" + symbol.getRenderContent()).toList();
    }
}
