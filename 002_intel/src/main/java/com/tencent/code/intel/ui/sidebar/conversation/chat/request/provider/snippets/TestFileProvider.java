/*
 * Supplies test files as related-file context for a chat request whose slash command asks for
 * them. support turns the provider on only when the snippet context's flag is set. getFiles then
 * turns the editor file's name and language into file-name patterns and searches the project with
 * them. Patterns naming a test for the current file are tried first; only when none match does it
 * fall back to wildcard patterns that find any test file of the same kind, to serve as an example.
 * Both pattern builders read the same per-language table and fall back to the generic format for
 * languages not in it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.FileProviderPriority;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.RelatedFile;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.TestFormat;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TestFileProvider implements RelatedFileProvider {

    // 未配置语言时的默认处理方式
    private final TestFormat SIMPLE_TEST_FORMAT = new TestFormat(
            "sameFolder",// 测试文件保存在源代码文件所在目录
            "test_",// 测试文件以test_ 为前缀
            List.of(".test", ".spec", "_test", "Test", "_spec", "_test", "Tests", ".Tests", "Spec")
    );

    /**
     * 语言对应的测试文件名称后缀列表
     */
    private final Map<String, TestFormat> LANGUAGE_TEST_FORMAT = Map.ofEntries(
            Map.entry("csharp", new TestFormat(
                    "testFolder",// 测试文件保存在测试文件夹目录
                    null,
                    List.of("Test")
            )),
            Map.entry("dart", new TestFormat(
                    "testFolder",
                    null,
                    List.of("_test")
            )),
            Map.entry("go", new TestFormat(
                    "sameFolder",
                    null,
                    List.of("_test")
            )),
            Map.entry("java", new TestFormat(
                    "testFolder",
                    null,
                    List.of("Test", "Tests")
            )),
            Map.entry("javascript", new TestFormat(
                    "sameFolder",
                    null,
                    List.of(".test", ".spec")
            )),
            Map.entry("kotlin", new TestFormat(
                    "testFolder",
                    null,
                    List.of("Test")
            )),
            Map.entry("php", new TestFormat(
                    "testFolder",
                    null,
                    List.of("Test")
            )),
            Map.entry("powershell", new TestFormat(
                    "testFolder",
                    null,
                    List.of(".Tests")
            )),
            Map.entry("python", new TestFormat(
                    "testFolder",
                    "test_",
                    Collections.emptyList()
            )),
            Map.entry("rust", new TestFormat(
                    "testFolder",
                    null,
                    List.of("")
            )),
            Map.entry("swift", new TestFormat(
                    "testFolder",
                    null,
                    List.of("Tests")
            )),
            Map.entry("typescript", new TestFormat(
                    "sameFolder",
                    null,
                    List.of(".test", ".spec")
            ))
    );

    @Override
    public int getPriority() {
        return FileProviderPriority.TEST_FILE.getPriority();
    }

    @Override
    public boolean support(ChatAgentContext context) {
        ChatAgentSlashCommand slashCommand = context.getSlashCommand();
        if (slashCommand == null) {
            return false;
        }
        SnippetContext snippetContext = slashCommand.getContentReference().getSnippetContext();
        if (snippetContext == null) {
            return false;
        }
        return snippetContext.isCollectTestFiles();
    }

    @Override
    public List<RelatedFile> getFiles(ChatAgentContext context) {
        String fileName = context.getEditorFileInfo().getFileName();
        String language = context.getLanguage();
        Project project = context.getProject();

        // 1. 查询当前文件可能的测试文件
        List<String> currentTestFormats = getCurrentTestFileFormats(language, fileName);
        // Exact candidate names built from the file name. For java and UserService.java these are
        // UserServiceTest.java and UserServiceTests.java.
        List<VirtualFile> currentTestFiles = FileUtils.findFilesByPatterns(project, currentTestFormats, 1);
        if (!currentTestFiles.isEmpty()) {
            return currentTestFiles.stream()
                    .map(vf -> new RelatedFile(SnippetType.TEST_CURRENT, vf))
                    .collect(Collectors.toList());
        }
        // 2. 查询可能的测试文件示例（其他测试文件）
        List<String> sampleTestFormats = getSampleTestFileFormats(language, fileName);
        // The fallback keeps only the current file's extension, for example *Test.java and
        // *Tests.java for java, so any existing test of that kind can serve as a sample.
        List<VirtualFile> sampleTestFiles = FileUtils.findFilesByPatterns(project, sampleTestFormats, 1);
        return sampleTestFiles.stream()
                .map(vf -> new RelatedFile(SnippetType.TEST_EXAMPLE, vf))
                .collect(Collectors.toList());
    }

    /**
     * Adds the prefixed name first, then one name per suffix in the table's order, with the suffix
     * placed between the base name and the extension. Python's app.py yields only test_app.py
     * because its suffix list is empty.
     */
    private List<String> getCurrentTestFileFormats(String language, String fileName) {
        List<String> formats = new ArrayList<>();
        TestFormat format = LANGUAGE_TEST_FORMAT.getOrDefault(language, SIMPLE_TEST_FORMAT);
        if (StringUtils.isNotBlank(format.getPrefix())) {
            String formatFileName = format.getPrefix() + fileName;
            formats.add(formatFileName);
        }
        if (CollectionUtils.isNotEmpty(format.getSuffixes())) {
            // Only the text after the last dot counts as the extension: Foo.spec.ts with suffix
            // .test gives Foo.spec.test.ts. A leading-dot name such as .env has an empty base name
            // and .env as its extension.
            int lastDotIndex = fileName.lastIndexOf(".");
            // 无扩展名时整个文件名作为基础名
            String baseName = lastDotIndex >= 0 ? fileName.substring(0, lastDotIndex) : fileName;
            String extension = lastDotIndex >= 0 ? fileName.substring(lastDotIndex) : "";
            for (String suffix : format.getSuffixes()) {
                String testFileName = baseName +
                        suffix +
                        extension;
                formats.add(testFileName);
            }
        }
        return formats;
    }

    /**
     * Mirrors getCurrentTestFileFormats but puts * in place of the file's own name. The prefix
     * pattern, such as test_* for python, carries no extension, while each suffix pattern keeps
     * the current extension. A file name without a dot gets bare patterns such as *_test.
     */
    private List<String> getSampleTestFileFormats(String language, String fileName) {
        List<String> formats = new ArrayList<>();
        TestFormat format = LANGUAGE_TEST_FORMAT.getOrDefault(language, SIMPLE_TEST_FORMAT);
        if (StringUtils.isNotBlank(format.getPrefix())) {
            formats.add(format.getPrefix() + "*");
        }
        if (CollectionUtils.isNotEmpty(format.getSuffixes())) {
            int lastDotIndex = fileName.lastIndexOf(".");
            String extension = lastDotIndex >= 0 ? fileName.substring(lastDotIndex) : "";
            for (String suffix : format.getSuffixes()) {
                String testFileName = "*" +
                        suffix +
                        extension;
                formats.add(testFileName);
            }
        }
        return formats;
    }
}
