/*
 * Builds the onboarding demo files for the IDE's language and opens them in the editor, all under
 * a .copilot/demo folder inside the plugin temp path. Files are made by getEditorFile or
 * createFileByIDE, which create the folder and file when missing and then look them up in the
 * local virtual file system so FileEditorManager can open or close them. The product name from
 * ApplicationNamesInfo picks the file extension, the stub text and the caret offset, so those
 * three switches must agree. UI work goes through invokeLater, and file writes run inside
 * runWriteAction.
 */
package com.tencent.code.intel.manager;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.commands.ActionCommand;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 用户行为引导管理类
 */
public class UserGuideManager {

    /**
     * Both this name and the demo file names below come from LocaleManager, so the paths built
     * from them follow its current text; the walkthrough-test name is a fixed literal.
     */
    private static final String userGuideEditorTempFileName = LocaleManager.get("ui.user.guide.file.name");
    /**
     * Relative path, always resolved against PathManager.getPluginTempPath() before use.
     */
    private static final Path userGuideFilePath = Paths.get(".copilot/demo");

    private static final String bubbleDemoFileName = LocaleManager.get("ui.user.guide.demo.bubble.file.name");
    private static final String regexDemoFileName = LocaleManager.get("ui.user.guide.demo.regex.file.name");
    private static final String newTestDemoFileName = "walkthrough-test";
    private static final String FILE_CONTENT_TYPE_BUBBLE_SORT = "bubbleSort";
    private static final String FILE_CONTENT_TYPE_REGEX_ID_CARD_SORT = "validIDCard";
    /**
     * Java stubs end in "{\n\n}", a shape that focusDemoFile relies on when it places the caret
     * three characters from the end.
     */
    private static final String BUBBLE_SORT_DEMO_JAVA = "public class Test {\n\t" +
            "// 生成一个冒泡排序\n\t" +
            "public static void bubbleSort (int[] arr) {\n\n" +
            "}";

    private static final String BUBBLE_SORT_DEMO_GO = "package main\n" +
            "import \"fmt\"\n" +
            "// 生成一个冒泡排序\n" +
            "func bubbleSort(arr []int) {";
    private static final String BUBBLE_SORT_DEMO_CPP = "#include<iostream>\n" +
            "#include<vector>\n\n" +
            "// 生成一个冒泡排序\n" +
            "void bubbleSort(std::vector<int>& arr) {";
    /**
     * JS stubs end in "{\n}", matching the offset of length minus 2 in focusDemoFile; the Python,
     * Go and C++ stubs have no closing brace, so the caret goes to the very end.
     */
    private static final String BUBBLE_SORT_DEMO_JS = "// 生成一个冒泡排序\n" +
            "function bubbleSort(idCard) {\n}";
    private static final String BUBBLE_SORT_DEMO_PYTHON = "import re\n\n" +
            "def bubbleSort(idcard):\n" +
            "    # 生成一个冒泡排序";

    private static final String REGEX_ID_CARD_DEMO_JAVA = "public class Test {\n\t" +
            "// 正则表达式验证身份证号码\n\t" +
            "public static boolean isValidIdCard(String idCard) {\n\n" +
            "}";
    private static final String REGEX_ID_CARD_DEMO_GO = "package main\n\n" +
            "import (\n\t" +
            "\"fmt\"\n\t" +
            "\"regexp\"\n)\n" +
            "// 正则表达式验证身份证号码\n" +
            "func isValidIDCard(idCard string) bool {";
    private static final String REGEX_ID_CARD_DEMO_CPP = "#include<iostream>\n#include<regex>\n#include<string>\n\n" +
            "bool isValidIdNumber(const std::string& idNumber) {";
    private static final String REGEX_ID_CARD_DEMO_JS = "// 正则表达式验证身份证号码\n" +
            "function checkIdCard(idCard) {\n}";
    private static final String REGEX_ID_CARD_DEMO_PYTHON = "import re\n\n" +
            "def checkIdCard(idcard):\n" +
            "    # 定义一个正则表达式模式，用于匹配身份证号码";

    /**
     * 打开自动创建的用户行为引导编辑器
     *
     * @param project 项目
     */
    public static void openUserGuideEditor(Project project) {
        // Deferred to the event dispatch thread, where opening editors is allowed; any failure,
        // including file creation, is only logged.
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                // Creates the folder and the guide file if they are missing, so the first call
                // works on a clean temp folder.
                File tempFile = getEditorFile(getEditorFileDir(userGuideFilePath), userGuideEditorTempFileName);
                // refreshAndFindFileByPath is used rather than a plain lookup because the file may
                // have just been written through java.io and the virtual file system would not
                // know it yet.
                VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(tempFile.toString());
                FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
                fileEditorManager.openFile(virtualFile, true);

            } catch (Exception e) {
                LogManager.warn(UserGuideManager.class, "open user guide file editor failed, " + e.getMessage());
            }
        });
    }

    /**
     * 获取 Indie 编辑器相关路径
     *
     * @param filePath 文件路径
     * @return 临时文件路径
     */
    private static Path getEditorFileDir(Path filePath) {
        // Example: with a plugin temp path of /tmp/plugins this gives /tmp/plugins/.copilot/demo.
        return Paths.get(PathManager.getPluginTempPath()).resolve(filePath);
    }

    /**
     * 获取Indie生成临时文件
     *
     * @param filePath 临时文件所在目录
     * @param fileName 文件名
     * @return 相应的临时文件
     * @throws IOException io异常
     */
    private static File getEditorFile(Path filePath, String fileName) throws IOException {
        File tempDir = new File(filePath.toString());
        if (!tempDir.exists()) {
            // FileUtil.createDirectory also creates missing parent folders.
            FileUtil.createDirectory(tempDir);
        }
        File tempFile = new File(tempDir, fileName);
        // An existing file is reused as is, so its content is kept between calls.
        if (!tempFile.exists()) {
            // The planned file is created under its own name, and the caller gets its path.
            tempFile.createNewFile();
        }
        return tempFile;
    }

    /**
     * 用户引导编辑器临时文件名
     *
     * @return 临时文件名
     */
    public static String getUserGuideEditorTempFileName() {
        // Returns the full path, not just the name, built the same way as in getEditorFile.
        return Paths.get(PathManager.getPluginTempPath())
                .resolve(userGuideFilePath)
                .resolve(userGuideEditorTempFileName)
                .toString();
    }

    /**
     * 编辑器光标聚焦建议插入处
     *
     * @param editor 文本编辑器
     */
    public static void focusDemoFile(TextEditor editor) {
        Document document = editor.getEditor().getDocument();
        int length = document.getTextLength();
        final int offset;
        String productName = ApplicationNamesInfo.getInstance().getProductName();
        // The caret offset depends on how each language's stub ends. Example: a Java stub of
        // length 100 ends in '{', '\n', '\n', '}' at offsets 96 to 99, so offset 97 (length minus
        // 3) puts the caret right after '{'.
        if (productName.equals("PyCharm") || productName.equals("GoLand") || productName.equals("CLion")) {
            offset = length;
        } else if (productName.equals("WebStorm")) {
            // JS stubs end in '{', '\n', '}', so length minus 2 also lands just after the opening
            // brace.
            offset = length - 2;
        } else {
            offset = length - 3;
        }
        CaretModel caretModel = editor.getEditor().getCaretModel();
        caretModel.moveToOffset(offset);
    }

    /**
     * 判断是否为引导用户使用indie生成的模板文件
     *
     * @param file 文件
     * @return true表示是demo文件，false表示非demo文件
     */
    public static boolean isUserGuideDemoFile(VirtualFile file) {
        String fileExtension = getFileExtension();
        // The guide editor file and walkthrough-test are not matched here, only the bubble-sort
        // and regex demos with the current IDE's extension.
        Path dirPath = Paths.get(PathManager.getPluginTempPath()).resolve(userGuideFilePath);
        String bubbleSortDemoFilePath = dirPath.resolve(bubbleDemoFileName + fileExtension).toString();
        String regexDemoFilePath = dirPath.resolve(regexDemoFileName + fileExtension).toString();
        // Both sides go through toSystemDependentName so separator style cannot make equal paths
        // compare unequal.
        String filePath = FileUtil.toSystemDependentName(file.getPath());
        return filePath.equals(FileUtil.toSystemDependentName(bubbleSortDemoFilePath)) ||
                filePath.equals(FileUtil.toSystemDependentName(regexDemoFilePath));
    }

    /**
     * 打开demo演示用户引导模板文件，并在编辑器打开后展开搜索框
     *
     * @param project  项目
     * @param runnable 展开搜索框后执行的回调
     */
    public static void openSearchDemoFiles(Project project, Runnable runnable) {
        // The background task only hands the work to the event dispatch thread; all file and
        // editor work happens there under a write action, which setBinaryContent in
        // createFileByIDE needs.
        ProgressManager.getInstance().run(new Task.Backgroundable(project, LocaleManager.get("ui.user.guide.open.file.title")) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                ApplicationManager.getApplication().invokeLater(() -> {
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        try {
                            String productName = ApplicationNamesInfo.getInstance().getProductName();
                            // The regex demo is written and opened first, then the bubble-sort
                            // demo. Each is closed right after opening, so neither is left as a
                            // tab.
                            VirtualFile regexDemoFile = createFileByIDE(regexDemoFileName, createDemoFileContentByIDE(productName, FILE_CONTENT_TYPE_REGEX_ID_CARD_SORT));
                            FileEditorManager.getInstance(project).openFile(regexDemoFile, true);
                            FileEditorManager.getInstance(project).closeFile(regexDemoFile);
                            VirtualFile bubbleDemoFile = createFileByIDE(bubbleDemoFileName, createDemoFileContentByIDE(productName, FILE_CONTENT_TYPE_BUBBLE_SORT));
                            FileEditorManager.getInstance(project).openFile(bubbleDemoFile, true);
                            FileEditorManager.getInstance(project).closeFile(bubbleDemoFile);
                        } catch (Exception e) {
                            LogManager.warn(UserGuideManager.class, "open search demo files failed, " + e.getMessage());
                            // On failure the early return skips both Search Everywhere and the
                            // callback, so runnable runs only after both files were written.
                            return;
                        }

                        AnAction action = ActionManager.getInstance().getAction("SearchEverywhere");
                        // Search Everywhere is fired programmatically with a synthetic input event
                        // from ActionCommand; the null context and "unknown" place are passed
                        // through as given.
                        ActionManager
                                .getInstance()
                                .tryToExecute(action, ActionCommand.getInputEvent("SearchEverywhere"), null, "unknown", true);
                        runnable.run();
                    });
                });
            }
        });
    }

    /**
     * 为新手引导创建并打开 walkthrough-test 文件
     *
     * @param project 项目
     */
    public static void openNewTestDemoFile(Project project) {
        ProgressManager.getInstance().run(new Task.Backgroundable(project, LocaleManager.get("ui.user.guide.open.file.title")) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                ApplicationManager.getApplication().invokeLater(() -> {
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        try {
                            // Empty content means createFileByIDE writes nothing, so an existing
                            // walkthrough-test file keeps what the user typed before.
                            VirtualFile newTestDemoFile = createFileByIDE(newTestDemoFileName, "");
                            FileEditorManager.getInstance(project).openFile(newTestDemoFile, true);
                        } catch (Exception e) {
                            LogManager.warn(UserGuideManager.class, "open new test demo files failed, " + e.getMessage());
                        }
                    });
                });
            }
        });
    }

    /**
     * 关闭用户引导编辑器文件
     *
     * @param project 项目
     */
    public static void closeUserGuideFile(Project project) {
        // Runs on the calling thread with no invokeLater, and, like openUserGuideEditor, it
        // creates the guide file if it is missing before closing it.
        try {
            File tempFile = getEditorFile(getEditorFileDir(userGuideFilePath), userGuideEditorTempFileName);
            VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(tempFile.toString());
            FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
            fileEditorManager.closeFile(virtualFile);
        } catch (Exception e) {
            LogManager.warn(UserGuideManager.class, "close user guide file editor failed, " + e.getMessage());
        }
    }

    /**
     * Creates .copilot/demo/<fileName><extension> if needed, writes content as UTF-8 unless it is
     * blank, and returns the refreshed virtual file, or null when the file system lookup finds
     * nothing. Must be called inside a write action.
     */
    private static VirtualFile createFileByIDE(String fileName, String content) throws Exception {
        String fileFullName = fileName + getFileExtension();
        File tempDir = new File(getEditorFileDir(userGuideFilePath).toString());

        if (!tempDir.exists()) {
            FileUtil.createDirectory(tempDir);
        }

        File tempFile = new File(tempDir, fileFullName);

        if (!tempFile.exists()) {
            tempFile.createNewFile();
        }

        VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(tempFile.toString());

        if (virtualFile == null) {
            return null;
        }

        if (!TextUtils.isBlank(content)) {
            // Overwrites any earlier content, so demo files are reset to their stub each time they
            // are opened.
            virtualFile.setBinaryContent(content.getBytes(StandardCharsets.UTF_8));
        }

        // Looked up again after the write so the caller gets a file that reflects the new content.
        virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(tempFile.toString());

        return virtualFile;
    }

    /**
     * 获取文件后缀
     *
     * @return 当前IDE语言的文件后缀
     */
    private static String getFileExtension() {
        String fileExtension;
        String productName = ApplicationNamesInfo.getInstance().getProductName();
        switch (productName) {
            case "PyCharm":
                fileExtension = ".py";
                break;
            case "WebStorm":
                fileExtension = ".js";
                break;
            case "CLion":
                fileExtension = ".cpp";
                break;
            case "GoLand":
                fileExtension = ".go";
                break;
            // Any product not listed, including unknown ones, is treated as a Java IDE.
            default:
                fileExtension = ".java";
                break;
        }
        return fileExtension;
    }

    private static String createDemoFileContentByIDE(String productName, String type) {
        final String content;
        switch (productName) {
            case "PyCharm":
                // Any type other than FILE_CONTENT_TYPE_BUBBLE_SORT gets the regex stub, so only
                // the two type constants should be passed.
                content = type.equals(FILE_CONTENT_TYPE_BUBBLE_SORT) ? BUBBLE_SORT_DEMO_PYTHON : REGEX_ID_CARD_DEMO_PYTHON;
                break;
            case "WebStorm":
                content = type.equals(FILE_CONTENT_TYPE_BUBBLE_SORT) ? BUBBLE_SORT_DEMO_JS : REGEX_ID_CARD_DEMO_JS;
                break;
            case "CLion":
                content = type.equals(FILE_CONTENT_TYPE_BUBBLE_SORT) ? BUBBLE_SORT_DEMO_CPP : REGEX_ID_CARD_DEMO_CPP;
                break;
            case "GoLand":
                content = type.equals(FILE_CONTENT_TYPE_BUBBLE_SORT) ? BUBBLE_SORT_DEMO_GO : REGEX_ID_CARD_DEMO_GO;
                break;
            default:
                content = type.equals(FILE_CONTENT_TYPE_BUBBLE_SORT) ? BUBBLE_SORT_DEMO_JAVA : REGEX_ID_CARD_DEMO_JAVA;
        }
        return content;
    }
}
