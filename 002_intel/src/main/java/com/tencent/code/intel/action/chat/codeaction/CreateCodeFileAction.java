/*
 * Writes a chat code block into a new file in the project and opens it in the editor. The target
 * is the block's own file path when that path lies inside the project. Otherwise the name is
 * guessed from the code's first class or function declaration, and the file goes in the directory
 * of the currently selected file or in the project root. All file system work runs in one write
 * command. Afterwards an INSERT_TO_NEW_FILE report is sent when a turn is present, whether or not
 * a file was made.
 */
package com.tencent.code.intel.action.chat.codeaction;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.bean.item.ChatCodeBlockActionBean;
import com.tencent.code.intel.bean.request.Notification.ChatCodeBlockActionNfRequest;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextField;
import com.tencent.code.intel.util.LanguageUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CreateCodeFileAction extends BaseAnAction {

    private CodeTextField codeTextField;
    private Turn          turn;

    /**
     * Group 2 is the class, interface or enum name. Because dot does not cross newlines, the
     * declaration must sit on one line, and whitespace must follow the name, so "class Foo {"
     * matches but "class Foo{" does not.
     */
    private final Pattern JAVA_CLASS_PATTERN = Pattern.compile(".*(class|interface|enum)\\s+([\\w$_]+)\\s+.*");
    /**
     * Group 2 is the method name; "public static void main(String[] args)" yields "main".
     */
    private final Pattern JAVA_METHOD_PATTERN                                  = Pattern.compile("(?:(public|private|protected|static|final|synchronized|native|abstract|transient|volatile|strictfp)\\s+)*(?:[\\w.<>,\\$\\[\\]]+)\\s+([a-zA-Z][a-zA-Z0-9_]*)\\s*\\(([^)]*)\\)");
    /**
     * Needs an opening parenthesis after the name, so "def run(self):" and "class A(Base):" match
     * but "class A:" does not.
     */
    private final Pattern PYTHON_CLASS_OR_FUNC_PATTERN                         = Pattern.compile(".*(class|def)\\s+([\\w$_]+)\\s*\\(.*");
    private final Pattern GO_FUNC_PATTERN                                      = Pattern.compile(".*(func)\\s+([\\w$_]+)\\s*\\(.*");

    public CreateCodeFileAction(CodeTextField codeTextField, Turn turn) {
        this.codeTextField = codeTextField;
        this.turn = turn;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) return;
        WriteCommandAction.runWriteCommandAction(project, "create code file", "Tencent Cloud Coding Copilot", () -> {
            String basePath = project.getBasePath();
            if (basePath == null) return;
            VirtualFile baseDir = getDir(project);
            String language = codeTextField.getLanguage();
            String text = codeTextField.getText().trim();
            String filePath = codeTextField.getFilePath();
            LogManager.info(CreateCodeFileAction.class, "create code file action, file path: " + filePath);
            String filename;
            // The string prefix check alone would accept a sibling such as "/proj-old/x" for base
            // "/proj"; isUnderBasePath adds a component-wise check on normalized paths.
            if (!TextUtils.isBlank(filePath) && filePath.startsWith(basePath) && isUnderBasePath(basePath, filePath)) {
                Path path = Paths.get(filePath).toAbsolutePath().normalize();
                Path parent = path.getParent();
                // A missing parent directory is created on disk and then refreshed into the
                // virtual file system, so that createChildData can find it.
                VirtualFile virtualFileDir = LocalFileSystem.getInstance().findFileByNioFile(parent);
                if (virtualFileDir == null) {
                    File fileDir = new File(parent.toString());
                    FileUtil.createDirectory(fileDir);
                    virtualFileDir = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(fileDir);
                }
                filename = path.getFileName().toString();
                baseDir = virtualFileDir;
            } else {
                filename = getFileName(language, baseDir);
            }
            // Reached when getDir found no directory or the refresh failed; then no file is made
            // and nothing opens.
            if (baseDir == null) return;
            VirtualFile vf = createFile(project, language, text, filename, baseDir);
            if (vf != null) {
                FileEditorManager.getInstance(project).openFile(vf, true);
            }
        });
        // The report runs outside the write command and does not depend on whether a file was
        // created.
        if (turn == null) return;
        notifyAction(project);
    }

    /**
     * Normalizing first folds ".." segments, so "/proj/../etc/x" becomes "/etc/x" and is rejected.
     * Path.startsWith compares whole components, and the equals check rejects the base directory
     * itself.
     */
    private boolean isUnderBasePath(String basePath, String filePath) {
        Path base = Paths.get(basePath).toAbsolutePath().normalize();
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    /**
     * Returns the project root only when no file is selected; otherwise it returns the parent of
     * the first selected file, which may lie outside the project. Returns null when the root
     * cannot be found.
     */
    private VirtualFile getDir(Project project) {
        String basePath = project.getBasePath();
        if (basePath == null) return null;
        VirtualFile baseDir = LocalFileSystem.getInstance().findFileByNioFile(Paths.get(basePath));
        if (baseDir == null) return null;
        VirtualFile[] files = FileEditorManager.getInstance(project).getSelectedFiles();
        if (files.length > 0) {
            baseDir = files[0].getParent();
        }
        return baseDir;
    }

    private VirtualFile createFile(Project project, String language, String text, String filename, VirtualFile baseDir) {
        LanguageUtils.getFileTypeByLanguage(language);
        // On a name clash, "_" plus the current millis goes before the last dot, so "Main.java"
        // becomes "Main_<millis>.java"; names with no dot are left as they are.
        if (baseDir.findChild(filename) != null && filename.contains(".")) {
            int dotIndex = filename.lastIndexOf(".");
            String prefix = filename.substring(0, dotIndex);
            String ext = filename.substring(dotIndex);
            filename = prefix + "_" + System.currentTimeMillis() + ext;
        }
        try {
            VirtualFile vf = baseDir.createChildData(project, filename);
            vf.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
            return vf;
        } catch (Exception e) {
            LogManager.error(CreateCodeFileAction.class, "create file error"+e);
        }
        return null;
    }

    private String getFileName(String language, VirtualFile baseDir) {
        // When the language has no suffix, the name is "temp_" plus the current millis, with no
        // extension.
        String suffix = LanguageUtils.getGfSpLanguageSuffix(language);
        if (TextUtils.isEmpty(suffix)) return "temp_" + System.currentTimeMillis();
        String content = codeTextField.getText();
        Matcher matcher = null;
        if ("java".equals(language)) {
            // Java names are not checked against existing children here; createFile handles any
            // clash.
            return generateFileNameForJava(content, suffix);
        } else if ("python".equals(language)) {
            matcher = PYTHON_CLASS_OR_FUNC_PATTERN.matcher(content);
        } else if ("go".equals(language)) {
            matcher = GO_FUNC_PATTERN.matcher(content);
        }
        if (matcher != null && matcher.find()) {
            // For Python with suffix "py", "def parse(x):" gives "parse.py"; if that name already
            // exists in baseDir, it becomes "parse_<millis>.py".
            String filename = matcher.group(2) + "." + suffix;
            VirtualFile[] children = baseDir.getChildren();
            for (VirtualFile child : children) {
                if (child.getName().equals(filename)) {
                    return filename.replace("."+suffix, "_" + System.currentTimeMillis() + "." + suffix);
                }
            }
            return filename;
        }
        // Also reached for any other language, or when no declaration matched.
        return "temp_" + System.currentTimeMillis() + "." + suffix;
    }

    private String generateFileNameForJava(String content, String suffix) {
        // A type declaration wins over a method, and the name is capitalized, so "class helper {"
        // gives "Helper.java" and a lone "int sum(int a)" gives "Sum.java".
        Matcher matcher = JAVA_CLASS_PATTERN.matcher(content);
        if (matcher.find()) {
            String className = matcher.group(2);
            return StringUtils.capitalize(className) + "." + suffix;
        }
        matcher = JAVA_METHOD_PATTERN.matcher(content);
        if (matcher.find()) {
            String methodName = matcher.group(2);
            return StringUtils.capitalize(methodName) + "." + suffix;
        }
        return "temp_" + System.currentTimeMillis() + "." + suffix;
    }

    private void notifyAction(Project project) {
        ChatCodeBlockActionBean chatCodeBlockActionBean = new ChatCodeBlockActionBean(
                ChatCodeBlockActionType.INSERT_TO_NEW_FILE.toString(),
                turn.getMessageId(),
                turn.getConversationId(),
                codeTextField.getAcceptLineCount(),
                codeTextField.getAcceptCharCount(),
                turn.getAgent(),
                turn.getCommand()
        );
        ChatCodeBlockActionNfRequest request = new ChatCodeBlockActionNfRequest(project, chatCodeBlockActionBean);
        LspManager.getLsp().gfCodeAction(request, null);
    }

}
