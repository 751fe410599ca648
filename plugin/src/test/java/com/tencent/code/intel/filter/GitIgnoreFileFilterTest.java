package com.tencent.code.intel.filter;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.tencent.code.intel.util.FileUtils;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GitIgnoreFileFilterTest {

    /** The workspace paths the chat sends: a build folder at the top is left out, a name that only contains an excluded one is kept. */
    @Test
    void workspacePathsLeaveOutBuildFoldersOnly() throws Exception {
        Path folder = Files.createTempDirectory("tworkspace");
        for (String file : new String[]{".gitignore", ".github/ci.yml", "src/A.java", "build/B.class"}) {
            Files.createDirectories(folder.resolve(file).getParent());
            Files.writeString(folder.resolve(file), "x");
        }
        List<String> paths = FileUtils.getPartialWorkspacePaths(LocalFileSystem.getInstance().findFileByPath(folder.toString()), 100);
        assertEquals(List.of(".github", ".github/ci.yml", ".gitignore", "src", "src/A.java"),
                paths.stream().map(path -> folder.relativize(Path.of(path)).toString()).sorted().toList());
    }
}
