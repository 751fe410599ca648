/*
 * Writes one-line files, some with blocked name patterns and one without, into a temporary folder.
 * It then looks each up in the virtual file system and checks which of them the code review
 * support check accepts.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.intellij.openapi.vfs.LocalFileSystem;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CodeReviewRequestPostProcessorTest {

    /** Tests, mocks and minified files are left out of a review by their blocked name endings and prefixes; source is kept. */
    @Test
    void blockedNamesAreLeftOutOfAReview() throws Exception {
        Path folder = Files.createTempDirectory("review");
        Map<String, String> found = new LinkedHashMap<>();
        Map<String, String> expected = new LinkedHashMap<>();
        for (String name : new String[]{"Calc.java", "CalcTest.java", "app.min.js", "mock_store.go", "store_mock.go"}) {
            Files.writeString(folder.resolve(name), "x\n");
            // checkEnable is given the virtual file found from the disk path and returns null to
            // accept it, or a reason text to refuse it; false is passed as its second argument for
            // every name.
            found.put(name, CodeReviewRequestPostProcessor.CodeReviewSupportChecker.checkEnable(
                    LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name)), false));
            expected.put(name, name.equals("Calc.java") ? null : "file extension is not supported");
        }
        assertEquals(expected, found);
    }
}
