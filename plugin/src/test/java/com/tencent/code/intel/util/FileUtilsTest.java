/*
 * Runs the related-file search first for the bridge's project, then for a second project opened on
 * a temporary folder that holds only Calc.java. It checks that the second search returns just that
 * file.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;
import standin.ProjectImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FileUtilsTest {

    /** The files found for one project are not given to another: each project gets its own. */
    @Test
    void aSecondProjectGetsItsOwnFiles() throws Exception {
        // The search for the bridge's project runs to completion first, waiting up to 10 seconds,
        // so the second project's search comes after it; its result is not checked.
        FileUtils.findRelatedFilesFast(BridgeProgram.project(), 1).get(10, TimeUnit.SECONDS);
        Path folder = Files.createTempDirectory("tfiles");
        Files.writeString(folder.resolve("Calc.java"), LspJobs.CALC);
        Project second = new ProjectImpl(folder.toString(), false);
        try {
            assertEquals(List.of("Calc.java"), FileUtils.findRelatedFilesFast(second, 1).get(10, TimeUnit.SECONDS)
                    .stream().map(VirtualFile::getName).toList());
        } finally {
            Disposer.dispose(second);
            BridgeProgram.delete(folder);
        }
    }
}
