/*
 * Runs an external generate_ut executable, kept in a per-user temp directory, to generate, remove
 * and cancel unit tests, and reads the JSON progress files it leaves behind. Public entry points
 * build flag arrays. requestGenerateUt or asyncRequestGenerateUt then add the shared arguments and
 * a subcommand, and exec, execForGenerate or asyncExec prepend the binary path and run it while
 * logging the merged output. Shared static state ties calls together: the tracked processes keep
 * project and file runs from overlapping, and the id sets and task id, filled through the public
 * add and set methods, feed the report and notification methods after a run. Progress files sit
 * under .progress_gen_by_<type>/ and are parsed into UTStatus, with a missing or empty file read
 * as an empty UTStatus.
 */
package com.tencent.code.intel.ui.sidebar.ut;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportEvents;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.impl.UtStatusBarService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.UnitTestReportManager;
import com.tencent.code.intel.manager.UpdateManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.ut.beans.UTStatus;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.HttpClientUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.jetbrains.annotations.NotNull;

public class UnitTestService {
    /**
     * Cached by getCopilotBasePath; the empty string means the directory has not been resolved
     * yet.
     */
    static String copilotBasePath = "";
    static String token = "";
    /**
     * Only stored and returned through its getter and setter here; 1800 is the starting value.
     */
    static int configRefreshInterval = 1800;
    /**
     * Minimum gap, in seconds, between two automatic generations in autoGenerateUtForFile; the
     * check is strictly greater-than, so with 10 a call exactly 10 s after the last one is still
     * ignored.
     */
    static int timeWindow = 10;
    /**
     * Stays null until the first automatic generation, which is then started without a gap check.
     */
    static LocalDateTime lastAutoGenerateTime;

    /**
     * Process of the latest project-wide "run"; file and batch generation refuse to start while it
     * is alive.
     */
    private static Process projectGenerateProgress;
    /**
     * Copy-on-write so generateUtForProject can iterate while worker threads prune and append
     * processes.
     */
    private static final List<Process> fileGenerateProgress = new CopyOnWriteArrayList<>();
    /**
     * Reset to "" when a project run starts and compared with each finish entry's task_id by
     * projectGenUtCount and hasSomeSucc.
     */
    private static String projectGenerateTaskId;


    /**
     * Ids of file entries to report; reportGenerateFile reads them and then clears the set.
     */
    private static final HashSet<String> currentGenerateFileId = new HashSet<>();
    /**
     * Cleared at the start of each project run; reportGenerateProject derives total, success and
     * failure counts from it.
     */
    private static final HashSet<String> currentGenerateProjectId = new HashSet<>();

    /**
     * Return codes that handleUtError turns into environment notifications; any other code
     * produces no notification there.
     */
    final static int ERR_DOCKER_NOT_INSTALL = 2;
    final static int ERR_DOCKER_PULL_FAIL = 3;
    final static int ERR_DOCKER_GO_NOT_INSTALL = 4;


    /**
     * Value passed after -e on every command line.
     */
    private static String getEnv() {
        return ProductService.getInstance().isWolf() ? "dev" : "pro";
    }

    private static String getUser() {
        return CredentialUtils.getName();
    }

    /**
     * Both headers go into one JSON string that becomes a single argv element; maskArgs hides it
     * before logging.
     */
    private static String getAuthHeader() {
        HashMap<String, String> authHeader = new HashMap<>();
        authHeader.put("X-Username", CredentialUtils.getName());
        authHeader.put("X-GF-Token", CredentialUtils.getAccessToken());
        return JSON.toJSONString(authHeader);
    }

    /**
     * Returns a new mutable list on each call, because callers append to it and exec inserts the
     * binary path at index 0. The order is -d, -e <env>, --authHeader <json>, --user <name>,
     * --copilotBasePath <dir>.
     */
    private static @NotNull List<String> getPublicArgs() {
        List<String> args = new ArrayList<>();
        args.add("-d");
        // env
        args.add("-e");
        args.add(getEnv());
        // authHeader
        args.add("--authHeader");
        args.add(getAuthHeader());
        // user
        args.add("--user");
        args.add(getUser());
        // copilot base path
        args.add("--copilotBasePath");
        args.add(getCopilotBasePath());
        return args;
    }

    // 日志中隐藏认证信息
    private static String maskArgs(List<String> args) {
        // Works on a copy so the list that is actually executed keeps the real header value.
        List<String> masked = new ArrayList<>(args);
        // Only the first occurrence is masked, and nothing is replaced when the flag is the last
        // element.
        int index = masked.indexOf("--authHeader");
        if (index >= 0 && index + 1 < masked.size()) {
            masked.set(index + 1, "***");
        }
        return String.join(" ", masked);
    }

    /**
     * Builds the argument list as public args, --utFramework, --requestId <new UUID>, the caller's
     * flags, the command, and then its options. For example, a file run ends with "... --scene
     * autoGen -t file run pkg/a.go". The call blocks until the child exits.
     */
    private static ProcessExecutionResult requestGenerateUt(String[] flags, String command, String[] commandOptions) throws Exception {
        UUID uuid = UUID.randomUUID();
        String requestId = uuid.toString();
        List<String> args = getPublicArgs();
        // ut framework
        args.add("--utFramework");
        // A null or empty setting falls back to "gotest".
        String testFramework = CopilotSettingsService.getInstance().getUnitTestFramework();
        if (testFramework != null && !testFramework.isEmpty()) {
            args.add(testFramework);
        } else {
            args.add("gotest");
        }
        // request id
        args.add("--requestId");
        args.add(requestId);
        // user flags
        if (flags != null) {
            args.addAll(Arrays.asList(flags));
        }
        // The command is validated only after the flags are appended, but before any process
        // starts, so an empty command throws without launching anything.
        if (command == null || command.isEmpty()) {
            throw new Exception("command cannot be null");
        }
        args.add(command);
        if (commandOptions != null) {
            args.addAll(List.of(commandOptions));
        }
        // Only "run" goes through execForGenerate, which records the process for conflict checks.
        // The project/file choice depends on whether the value manualGenByProject appears anywhere
        // in the arguments, which generateUtForProject passes as its --scene.
        if (command.equals("run")) {
            return execForGenerate(args, args.contains("manualGenByProject") ? "project" : "file");
        } else {
            return exec(args);
        }
    }


    /**
     * Same layout as requestGenerateUt but without --utFramework. It returns at once, and the
     * child's output goes only to the log. remove, batchRemove and cancelGenerating go this way.
     */
    private static void asyncRequestGenerateUt(String[] flags, String command, String[] commandOptions) throws Exception {
        UUID uuid = UUID.randomUUID();
        String requestId = uuid.toString();
        List<String> args = getPublicArgs();
        // request id
        args.add("--requestId");
        args.add(requestId);
        // user flags
        if (flags != null) {
            args.addAll(Arrays.asList(flags));
        }
        if (command == null || command.isEmpty()) {
            throw new Exception("command cannot be null");
        }
        args.add(command);
        if (commandOptions != null) {
            args.addAll(List.of(commandOptions));
        }
        asyncExec(args);
    }

    /**
     * Mutates the caller's list by inserting the binary path as element 0 before logging and
     * launching.
     */
    private static void asyncExec(List<String> cmdArgs) {
        cmdArgs.add(0, getGenerateUtPath());
        LogManager.info(UnitTestService.class, maskArgs(cmdArgs));

        ThreadManager.getInstance().runThread(() -> {
            try {
                // 创建 GeneralCommandLine
                GeneralCommandLine commandLine = new GeneralCommandLine(cmdArgs);
                // Merging stderr into stdout lets one reader drain both streams, so the child
                // cannot stall on a full, unread stderr pipe.
                commandLine.withRedirectErrorStream(true);
                Process process = commandLine.createProcess();

                // 实时读取进程的标准输出
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    // Reads to end of stream before waitFor, so the child is never blocked writing
                    // output nobody consumes.
                    while ((line = reader.readLine()) != null) {
                        LogManager.info(UnitTestService.class, line); // 实时输出到日志
                    }
                }

                // 等待进程结束
                int exitCode = process.waitFor();
                LogManager.info(UnitTestService.class, "Process exited with code: " + exitCode);

            } catch (Exception e) {
                // Launch or read failures are only printed, since an async caller has no result to
                // inspect.
                e.printStackTrace();
            }
        });
    }

    /**
     * Holds a child's exit code and its trimmed merged output; equality and hash are based on both
     * fields.
     */
    private static class ProcessExecutionResult {
        int code;
        String output;

        public ProcessExecutionResult(int code, String output) {
            this.code = code;
            this.output = output;
        }

        public int getCode() {
            return code;
        }

        public String getOutput() {
            return output;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setOutput(String output) {
            this.output = output;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ProcessExecutionResult)) return false;
            ProcessExecutionResult other = (ProcessExecutionResult) o;
            // canEqual keeps equals symmetric if a subclass narrows equality.
            if (!other.canEqual(this)) return false;
            if (this.getCode() != other.getCode()) return false;
            final Object this$output = this.getOutput();
            final Object other$output = other.getOutput();
            if (this$output == null ? other$output != null : !this$output.equals(other$output)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof ProcessExecutionResult;
        }

        @Override
        public int hashCode() {
            // For example, code 0 with null output gives (1*59+0)*59+43 = 3524.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getCode();
            final Object $output = this.getOutput();
            result = result * PRIME + ($output == null ? 43 : $output.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "UnitTestService.ProcessExecutionResult(code=" + this.getCode() + ", output=" + this.getOutput() + ")";
        }


    }

    /**
     * Runs a "run" request synchronously. exitCode starts at -1, so if the process cannot be
     * created, callers see a non-zero code and take their error-report path.
     */
    private static ProcessExecutionResult execForGenerate(List<String> args, String type) {
        args.add(0, getGenerateUtPath());
        final StringBuilder result = new StringBuilder();
        // logforDebug
        LogManager.info(UnitTestService.class, maskArgs(args));
        int exitCode = -1;
        try {
            // 使用 GeneralCommandLine 启动子命令
            GeneralCommandLine commandLine = new GeneralCommandLine(args);
            commandLine.withRedirectErrorStream(true);
            Process process = commandLine.createProcess();

            if (type.equals("project")) {
                // A new project run replaces the previous reference, so only the latest project
                // process is checked for conflicts.
                projectGenerateProgress = process;
            } else if (type.equals("file")) {
                // Dead processes are pruned before the new one is added, so the list holds only
                // live runs plus this one.
                fileGenerateProgress.removeIf(p -> !p.isAlive());
                fileGenerateProgress.add(process);
            }
            // 实时读取进程的标准输出
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is prefixed with a newline; the final trim removes the leading
                    // one, and the output keeps its line structure.
                    result.append("\n").append(line);
                    LogManager.info(UnitTestService.class, line); // 实时输出到日志
                }
            }

            // 等待进程结束
            exitCode = process.waitFor();
            LogManager.info(UnitTestService.class, "Process exited with code: " + exitCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ProcessExecutionResult(exitCode, result.toString().trim());
    }

    /**
     * Runs non-generation commands such as --v and blocks until exit. It does not register the
     * process, so these calls never trigger the generation conflict checks.
     */
    private static ProcessExecutionResult exec(List<String> args) {
        args.add(0, getGenerateUtPath());
        final StringBuilder result = new StringBuilder();
        int exitCode = 0;
        LogManager.info(UnitTestService.class, maskArgs(args));
        try {
            // 使用 GeneralCommandLine 启动子命令
            GeneralCommandLine commandLine = new GeneralCommandLine(args);
            commandLine.withRedirectErrorStream(true);
            Process process = commandLine.createProcess();

            // 实时读取进程的标准输出
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append("\n").append(line);
                    LogManager.info(UnitTestService.class, line); // 实时输出到日志
                }
            }

            // 等待进程结束
            exitCode = process.waitFor();
            LogManager.info(UnitTestService.class, "Process exited with code: " + exitCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ProcessExecutionResult(exitCode, result.toString().trim());
    }


    /**
     * Works out a platform token on a worker thread and passes it to UpdateManager. OS and
     * architecture combinations not listed below pass an empty string.
     */
    public static void checkUpdate() {
        ThreadManager.getInstance().runThread(() -> {
            String os = SystemInfo.OS_NAME.toLowerCase(Locale.ROOT);
            String arch = SystemInfo.OS_ARCH.toLowerCase(Locale.ROOT);
            String platform = "";
            // Any Windows architecture containing "64" maps to "win".
            if (os.contains("windows") && arch.contains("64")) {
                platform = "win";
            } else if (os.contains("mac") && arch.contains("x86_64")) {
                platform = "mac_amd";
            } else if (os.contains("mac") && arch.contains("aarch64")) {
                platform = "mac";
            }
            UpdateManager.checkUnitTestUpdate(platform);
        });
    }

    /**
     * 比较两个YYYYMMDD.HHMMSS格式的版本号
     *
     * @param version1 第一个版本号
     * @param version2 第二个版本号
     * @return 如果version1 > version2 返回正数，如果version1 < version2 返回负数，相等返回0
     */
    public static int compareVersion(String version1, String version2) {
        // Compares the two dot-separated halves as strings, which orders correctly only for
        // fixed-width digit strings. With equal first halves, "090000" against "101500" is
        // negative because '0' < '1'. The sign is meaningful but the value is a character
        // difference, not -1 or 1.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");

        // Any input without exactly one dot, such as "1.2.3" or "123", throws instead of
        // comparing.
        if (parts1.length != 2 || parts2.length != 2) {
            throw new IllegalArgumentException("version is invalid，应为YYYYMMDD.HHMMSS");
        }

        // 比较年月日
        int dateComparison = parts1[0].compareTo(parts2[0]);
        if (dateComparison != 0) {
            return dateComparison;
        }

        // 如果年月日相同，比较时分秒
        return parts1[1].compareTo(parts2[1]);
    }

    /**
     * Streams the HTTP body onto the binary path, replacing any existing file, then marks it
     * executable. Failures are logged and swallowed, so callers cannot tell whether the download
     * succeeded.
     */
    public static void downloadGenerateUt(String downloadUrl) {
        LogManager.info(UnitTestService.class, "generate_ut download url:" + downloadUrl);
        try {
            HttpResponse<InputStream> result = null;
            InputStream inputStream = null;
            result = HttpClientUtils.doGetStream(downloadUrl, null, null);
            inputStream = result.body();
            // 创建目标文件
            String generateUtPath = getGenerateUtPath();
            File file = new File(generateUtPath);
            // Recreates the base directory in case it was removed after getCopilotBasePath first
            // created and cached it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // 将输入流写入文件
            try (InputStream body = inputStream) {
                Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                LogManager.info(UnitTestService.class, "File downloaded successfully: " + generateUtPath);
                setGenerateUtPermission();
            } catch (IOException e) {
                e.printStackTrace();
                LogManager.error(UnitTestService.class, "Failed to save file: " + e.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogManager.error(UnitTestService.class, "generate_ut download fail:" + e.getMessage());
        }
    }

    /**
     * Sets owner rwx and group/others r-x (755) so the downloaded binary can be executed. Windows
     * is skipped because it has no POSIX permissions.
     */
    private static void setGenerateUtPermission() {
        if (SystemInfo.isWindows) {
            return;
        }
        Set<PosixFilePermission> permissions = new HashSet<>();
        permissions.add(PosixFilePermission.OWNER_READ);
        permissions.add(PosixFilePermission.OWNER_WRITE);
        permissions.add(PosixFilePermission.OWNER_EXECUTE);
        permissions.add(PosixFilePermission.GROUP_READ);
        permissions.add(PosixFilePermission.GROUP_EXECUTE);
        permissions.add(PosixFilePermission.OTHERS_READ);
        permissions.add(PosixFilePermission.OTHERS_EXECUTE);
        Path filePath = Paths.get(getGenerateUtPath());
        try {
            Files.setPosixFilePermissions(filePath, permissions);
            LogManager.info(UnitTestService.class, "grant permission succeed");
        } catch (IOException e) {
            LogManager.info(UnitTestService.class, "gran permission fail: " + e.getMessage());
        }
    }

    /**
     * Rebuilt on every call from the cached base directory, with an .exe suffix on Windows.
     */
    private static String getGenerateUtPath() {
        String fileName = "generate_ut";
        if (SystemInfo.isWindows) {
            fileName = "generate_ut.exe";
        }
        File generateUt = new File(getCopilotBasePath(), fileName);
        return generateUt.getAbsolutePath();
    }

    /**
     * Returns "" when the binary is absent. Otherwise it runs "<binary> --v" through exec, without
     * the public arguments, and captures the text after "generate_ut version " up to the end of
     * that line. For example, output "generate_ut version 1.4" yields "1.4"; "" is returned when
     * there is no match.
     */
    public static String getGenerateVersion() {
        File generateUt = new File(getGenerateUtPath());
        if (!generateUt.exists()) {
            return "";
        }
        ArrayList<String> args = new ArrayList<>();
        args.add("--v");
        UnitTestService.ProcessExecutionResult result = exec(args);
        String regex = "generate_ut version (.*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(result.getOutput());
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Refuses, with a warning, while any file generation process is alive. Otherwise it starts the
     * work on a worker thread and returns true at once, so true means started, not succeeded.
     */
    public static boolean generateUtForProject(String path) {
        for (Process process : fileGenerateProgress) {
            if (process.isAlive()) {
                NotificationGroup group = NotificationGroupManager.getInstance().getNotificationGroup("Plugin Error");
                Notifications.Bus.notify(group.createNotification(LocaleManager.get("tip"), LocaleManager.get("ui.ut.message.info.generate_conflict"), NotificationType.WARNING));
                return false;
            }
        }
        ThreadManager.getInstance().runThread(() -> {
            // Runs "run ." with -w <path> -t project --scene manualGenByProject; that scene value
            // makes execForGenerate track this process as the project run.
            String[] flags = new String[]{"-w", Paths.get(path).toString(), "-t", "project", "--scene", "manualGenByProject"};
            try {
                // Uses the project owning the path when the VFS knows it; otherwise the default
                // project is used for status and reporting.
                final VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByNioPath(Path.of(path));
                Project project;
                if (virtualFile != null) {
                    project = ProjectLocator.getInstance().guessProjectForFile(virtualFile);
                } else {
                    project = ProjectManager.getInstance().getDefaultProject();
                }
                // Clears the previous run's task id and ids so that reports and the completion
                // notice only see values registered during this run.
                projectGenerateTaskId = "";
                currentGenerateProjectId.clear();
                // The loading indicator is switched off in sendProjectGenerateCompletedNotify, not
                // in this method.
                UtStatusBarService.getInstance().loading(project, true);
                ProcessExecutionResult result = requestGenerateUt(flags, "run", new String[]{"."});
                // On a non-zero exit, the code and the captured output are sent as an error log
                // through a lazily built request.
                if (result.getCode() != 0) {
                    UnitTestReportManager.reportErrorLog(() ->
                            UnitTestReportRpcRequest.buildRequest(new UnitTestReportRpcRequest.Params("" + result.getCode(), result.getOutput()),
                                    project, LspMethods.GFUnitTestUploadError));
                }
                // Runs even after a failed exit, reporting whatever finish entries match the
                // registered ids.
                reportGenerateProject(project);
            } catch (Exception ignored) {
            }
        });
        return true;
    }

    /**
     * Turns off the loading indicator and picks one of three messages. An empty task id means no
     * new tests. A task id with no matching finish entry means failure. Otherwise the run
     * completed. The last two include a "view" action.
     */
    public static void sendProjectGenerateCompletedNotify(Project project) {
        UtStatusBarService.getInstance().loading(project, false);
        if (projectGenerateTaskId.isEmpty()) {
            NotificationService.getInstance().showUtResultNotification(project, LocaleManager.get("ui.ut.message.succ.project_no_new", project.getName()), null);
        } else if (!hasSomeSucc()) {
            NotificationService.getInstance().showUtResultNotification(
                    project,
                    LocaleManager.get("ui.ut.message.err.project_fail", project.getName()), LocaleManager.get("ui.ut.message.action.view"));
        } else {
            NotificationService.getInstance().showUtResultNotification(
                    project,
                    LocaleManager.get("ui.ut.message.succ.project_done", project.getName()), LocaleManager.get("ui.ut.message.action.view"));
        }
    }

    /**
     * Refused while a project run is alive. start and end are used only by the manualGenBySnippet
     * scene.
     */
    public static void generateUtForFile(String workspace_path, String path, int start, int end, String scene) {
        if (projectGenerateProgress != null && projectGenerateProgress.isAlive()) {
            NotificationGroup group = NotificationGroupManager.getInstance().getNotificationGroup("Plugin Error");
            Notifications.Bus.notify(group.createNotification(LocaleManager.get("tip"), LocaleManager.get("ui.ut.message.info.generate_conflict"), NotificationType.WARNING));
            return;
        }
        ThreadManager.getInstance().runThread(() -> {
            String[] flags = new String[]{"-w", Paths.get(workspace_path).toString(), "--scene", scene};
            // For snippets it adds --lineRange (for example, start 3 and end 9 give "[3,9]") and
            // -t snippet. It also adds --codeTmpFile when an earlier finished test exists for the
            // same source.
            if (scene.equals("manualGenBySnippet")) {
                ArrayList<String> flagsList = new ArrayList<>(Arrays.asList(flags));
                flagsList.add("--lineRange");
                flagsList.add(String.format("[%d,%d]", start, end));
                flagsList.add("-t");
                flagsList.add("snippet");
                flags = flagsList.toArray(new String[0]);
                List<String> codeTmpFile = getCodeTmpFile(path);
                if (!codeTmpFile.isEmpty()) {
                    flagsList = new ArrayList<>(Arrays.asList(flags));
                    flagsList.addAll(codeTmpFile);
                    flags = flagsList.toArray(new String[0]);
                }
            } else if (scene.equals("autoGen")) {
                ArrayList<String> flagsList = new ArrayList<>(Arrays.asList(flags));
                flagsList.add("-t");
                flagsList.add("file");
                flags = flagsList.toArray(new String[0]);
            }
            try {
                final VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByNioPath(Path.of(path));
                Project project;
                if (virtualFile != null) {
                    project = ProjectLocator.getInstance().guessProjectForFile(virtualFile);
                } else {
                    project = ProjectManager.getInstance().getDefaultProject();
                }

                UtStatusBarService.getInstance().loading(project, true);
                // Strips the workspace prefix and any leading or trailing slashes. For example,
                // workspace "/w/app" and path "/w/app/pkg/a.go" give "/pkg/a.go" and then
                // "pkg/a.go". replace removes every occurrence of the workspace string, not just a
                // leading one.
                String relativePath = path.replace(workspace_path, "");
                relativePath = relativePath.replaceAll("^/*|/*$", "");
                ProcessExecutionResult result = requestGenerateUt(flags, "run", new String[]{relativePath});
                // Unlike project runs, the indicator is cleared right after the child exits.
                UtStatusBarService.getInstance().loading(project, false);
                if (result.getCode() != 0) {
                    UnitTestReportManager.reportErrorLog(() ->
                            UnitTestReportRpcRequest.buildRequest(new UnitTestReportRpcRequest.Params("" + result.getCode(), result.getOutput()),
                                    project, LspMethods.GFUnitTestUploadError));
                }
                // Sends one report per registered file id found in the finish or error lists, then
                // clears the ids.
                reportGenerateFile(project);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Writes {"files":[...absolute paths]} to a temp file and passes that file's path as the run
     * argument, with scene manualGenByFile and -t batch. Without manualGenByProject,
     * execForGenerate tracks this as a file process.
     */
    public static void batchGenerateUtForFile(String workspace_path, List<String> pathList) {
        if (projectGenerateProgress != null && projectGenerateProgress.isAlive()) {
            NotificationGroup group = NotificationGroupManager.getInstance().getNotificationGroup("Plugin Error");
            Notifications.Bus.notify(group.createNotification(LocaleManager.get("tip"), LocaleManager.get("ui.ut.message.info.generate_conflict"), NotificationType.WARNING));
            return;
        }
        ThreadManager.getInstance().runThread(() -> {
            String[] flags = new String[]{"-w", Paths.get(workspace_path).toString(), "--scene", "manualGenByFile", "-t", "batch"};
            JSONObject jsonObject = new JSONObject();
            JSONArray fileList = new JSONArray();
            for (String path : pathList) {
                fileList.add(new File(path).getAbsolutePath());
            }
            jsonObject.put("files", fileList);
            // 写入到tmp文件
            String tmpFilePath = "";
            try {
                Path tempFile = Files.createTempFile("", "");
                Files.write(tempFile, jsonObject.toJSONString().getBytes("UTF-8"), StandardOpenOption.WRITE);
                tmpFilePath = tempFile.toAbsolutePath().toString();
            } catch (IOException e) {
                e.printStackTrace();
                // If the list cannot be written, no process is launched.
                return;
            }
            try {
                Project[] projectList = ProjectManager.getInstance().getOpenProjects();
                // With no open project, it returns without running, and the finally block still
                // deletes the temp file.
                if (projectList.length == 0) {
                    return;
                }
                // The indicator is shown on the first open project, whichever project the files
                // belong to.
                UtStatusBarService.getInstance().loading(projectList[0], true);
                // The exit code is ignored here, and no error or generation report is sent.
                requestGenerateUt(flags, "run", new String[]{tmpFilePath});
                UtStatusBarService.getInstance().loading(projectList[0], false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Deleted after the child exits, because generate_ut reads the list while it runs.
                new File(tmpFilePath).delete();
            }
        });
    }

    /**
     * Searches the file finish list for the first entry whose src_file is the same file as path
     * and returns ["--codeTmpFile", generated_file]; otherwise it returns an empty list.
     * Files.isSameFile throws for entries whose files are gone, and those entries are skipped.
     */
    private static List<String> getCodeTmpFile(String path) {
        String finishPath = getFinishName("file");
        UTStatus utStatus = readProcessFile(finishPath);
        ArrayList<String> result = new ArrayList<>();
        for (UTStatus.Info item : utStatus.getList()) {
            try {
                if (!Files.isSameFile(Paths.get(item.getSrc_file()), Paths.get(path))) {
                    continue;
                }
                result.add("--codeTmpFile");
                result.add(item.getGenerated_file());
                return result;
            } catch (Exception e) {
                continue;
            }
        }
        return result;
    }

    /**
     * Throttles automatic generation. With timeWindow 10 and a previous start at t, a call at t+5
     * is dropped and one at t+11 runs and becomes the new reference. The timestamp is updated
     * before generateUtForFile, even if that call then refuses because a project run is active.
     */
    public static void autoGenerateUtForFile(String workspace_path, String path) {
        if (!CopilotSettingsService.getInstance().isAutoGenUtEnable()) {
            return;
        }
        LocalDateTime currentTime = LocalDateTime.now();
        if (lastAutoGenerateTime != null) {
            long seconds = ChronoUnit.SECONDS.between(lastAutoGenerateTime, currentTime);
            if (seconds > timeWindow) {
                lastAutoGenerateTime = currentTime;
                generateUtForFile(workspace_path, path, 0, 0, "autoGen");
            }
        } else {
            lastAutoGenerateTime = currentTime;
            generateUtForFile(workspace_path, path, 0, 0, "autoGen");
        }
    }

    /**
     * Counts finish entries that belong to the current project task id.
     */
    private static int projectGenUtCount() {
        int result = 0;
        UTStatus utStatus = readProcessFile(getFinishName("project"));
        for (UTStatus.Info item : utStatus.getList()) {
            if (item.getTask_id().equals(projectGenerateTaskId)) {
                result += 1;
            }
        }
        return result;
    }

    /**
     * Stops at the first finish entry carrying the current project task id.
     */
    private static boolean hasSomeSucc() {
        UTStatus utStatus = readProcessFile(getFinishName("project"));
        for (UTStatus.Info item : utStatus.getList()) {
            if (item.getTask_id().equals(projectGenerateTaskId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A directory counts as a valid project only if it directly contains go.mod.
     */
    public static boolean isValidProjectPath(String path) {
        // 判断go.mod存不存在
        return new File(path, "go.mod").exists();
    }

    /**
     * Callback that receives the path of a changed file.
     */
    @FunctionalInterface
    public interface FileRunnable {
        void run(String path);
    }

    /**
     * Registers an observer rooted at filePath that forwards only change events, not creations or
     * deletions. Commons IO observers fire only after the caller starts the monitor.
     */
    public static void setFileObserver(FileAlterationMonitor monitor, String filePath, FileRunnable runnable) {
        FileAlterationObserver observer = new FileAlterationObserver(filePath);
        observer.addListener(new FileAlterationListenerAdaptor() {
            @Override
            public void onFileChange(File file) {
                runnable.run(file.getPath());
            }
        });
        monitor.addObserver(observer);
    }

    /**
     * Creates the five progress files for the type, plus their directory, when missing. Existing
     * files keep their contents, and a failure on one file is logged without stopping the others.
     */
    public static void initProcessFile(String type) {
        String[] filePaths = {getGeneratingName(type), getWaitingName(type), getFinishName(type), getErrorName(type), getCurrentName(type)};
        for (String filePath : filePaths) {
            try {
                File file = new File(filePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    Files.createFile(file.toPath());
                }
            } catch (IOException e) {
                LogManager.warn(UnitTestService.class, "Error creating file: " + filePath);
                e.printStackTrace();
            }
        }
    }


    /**
     * Asynchronous "remove <progressId>" for the given workspace and type; the outcome appears
     * only in the log.
     */
    public static void removeUt(String projectPath, String generateType, String progressId) {
        try {
            String[] flags = new String[]{"-w", projectPath, "-t", generateType};
            asyncRequestGenerateUt(flags, "remove", new String[]{progressId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous "batchRemove <listName>"; the outcome appears only in the log.
     */
    public static void batchRemoveUt(String projectPath, String generateType, String listName) {
        try {
            String[] flags = new String[]{"-w", projectPath, "-t", generateType};
            asyncRequestGenerateUt(flags, "batchRemove", new String[]{listName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks generate_ut to cancel the task asynchronously. The tracked Process objects are not
     * destroyed here, so conflict checks stay active until the child exits.
     */
    public static void cancelGenerate(String taskId, String path, String type) {
        String[] flags = new String[]{"-w", Paths.get(path).toString(), "-t", type};
        try {
            asyncRequestGenerateUt(flags, "cancelGenerating", new String[]{taskId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelProjectGenerate(String taskId, String path) {
        UnitTestService.cancelGenerate(taskId, path, "project");
    }

    public static void cancelFileGenerate(String taskId, String path) {
        UnitTestService.cancelGenerate(taskId, path, "file");
    }

    /**
     * Each of these getters parses one progress file; a missing or empty file gives an empty
     * UTStatus.
     */
    public static UTStatus getProjectGenerateFail() {
        String filePath = getErrorName("project");
        return readProcessFile(filePath);
    }

    public static UTStatus getFileGenerateFail() {
        String filePath = getErrorName("file");
        return readProcessFile(filePath);
    }

    public static UTStatus getFileGeneratedFile() {
        String filePath = getFinishName("file");
        return readProcessFile(filePath);
    }

    public static UTStatus getProjectGeneratedFile() {
        String filePath = getFinishName("project");
        return readProcessFile(filePath);
    }

    /**
     * Refreshes the file synchronously and non-recursively so changes on disk are seen, then loads
     * its text. A null file or any failure gives "".
     */
    private static String readFile(VirtualFile file) {
        if (file == null) {
            return "";
        }
        String fileContent = "";
        try {
            file.refresh(false, false);
            fileContent = VfsUtilCore.loadText(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileContent;
    }

    /**
     * Missing or unreadable files and empty content give an empty UTStatus. Malformed JSON is not
     * an IOException, so a parse error propagates to the caller.
     */
    public static UTStatus readProcessFile(String filePath) {
        try {
            String content = Files.readString(Path.of(filePath));
            if (content.isEmpty()) {
                return new UTStatus();
            }
            return JSON.parseObject(content, UTStatus.class);
        } catch (IOException e) {
            return new UTStatus();
        }
    }

    /**
     * Percentage of entries in the project's current file whose status is error or finish,
     * measured against its count, using integer division. For example, 3 finished plus 1 error out
     * of 8 gives 400/8 = 50. A zero count or any other exception yields 0.
     */
    public static int getProjectProgress() {
        try {
            String filePath = getCurrentName("project");
            UTStatus current = readProcessFile(filePath);
            int errorCount = 0;
            int finishCount = 0;
            for (UTStatus.Info item : current.getList()) {
                if (item.getStatus().equals("error")) {
                    errorCount += 1;
                } else if (item.getStatus().equals("finish")) {
                    finishCount += 1;
                }
            }
            return ((errorCount + finishCount) * 100) / current.getCount();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the separate current_all file as the total and the counts stored in the file error and
     * finish lists as progress. For example, 2 finished plus 1 error out of 4 gives 75. With
     * nothing done it returns 0 early, and a zero total is caught and gives 0.
     */
    public static int getFileProgress() {
        try {
            String filePath = getCopilotBasePath() + "/.progress_gen_by_file/current_all";
            UTStatus current = readProcessFile(filePath);
            UTStatus error = readProcessFile(getErrorName("file"));
            UTStatus finish = readProcessFile(getFinishName("file"));
            if (error.getCount() + finish.getCount() == 0) {
                return 0;
            }
            return ((error.getCount() + finish.getCount()) * 100) / current.getCount();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Resolves <java.io.tmpdir>/copilot_ut_<user name>, with a _dev suffix when isWolf, creates it
     * if missing and caches it. Later changes to the user name do not move the cached path.
     */
    public static String getCopilotBasePath() {
        if (copilotBasePath.isEmpty()) {
            String tempDir = System.getProperty("java.io.tmpdir");
            File directory = new File(tempDir,
                    "copilot_ut_" + CredentialUtils.getName() + (ProductService.getInstance().isWolf() ? "_dev" : ""));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            copilotBasePath = directory.getAbsolutePath();
        }
        return copilotBasePath;
    }

    /**
     * For example, ("finish", "file") gives <base>/.progress_gen_by_file/finish.
     */
    private static String getProcessFilePath(String fileName, String type) {
        return new File(getCopilotBasePath(), ".progress_gen_by_" + type + "/" + fileName).getAbsolutePath();
    }

    /**
     * Directory that holds all progress files of one type.
     */
    public static String getFileOrProjectBasePath(String type) {
        return new File(getCopilotBasePath(), ".progress_gen_by_" + type + "/").getAbsolutePath();
    }


    public static String getGeneratingName(String type) {
        return getProcessFilePath("generating", type);
    }

    public static String getWaitingName(String type) {
        return getProcessFilePath("waiting", type);
    }

    public static String getFinishName(String type) {
        return getProcessFilePath("finish", type);
    }

    public static String getErrorName(String type) {
        return getProcessFilePath("error", type);
    }

    public static String getCurrentName(String type) {
        return getProcessFilePath("current", type);
    }

    /**
     * Maps return codes 2, 3 and 4 to an environment notification with a guide action; any other
     * code does nothing.
     */
    private static void handleUtError(Project project, int retCode) {
        switch (retCode) {
            case ERR_DOCKER_NOT_INSTALL:
                NotificationService.getInstance().showUtEnvNotification(
                        project,
                        LocaleManager.get("ui.ut.message.err.docker_not_install"),
                        LocaleManager.get("ui.ut.message.action.install_guide"),
                        "https://docs.example/p/4012553853#%E4%BA%8C%E3%80%81-%E5%89%8D%E6%8F%90%E6%9D%A1%E4%BB%B6");
                break;
            case ERR_DOCKER_PULL_FAIL:
                NotificationService.getInstance().showUtEnvNotification(
                        project,
                        LocaleManager.get("ui.ut.message.err.docker_pull_fail"),
                        LocaleManager.get("ui.ut.message.action.operation_guide"),
                        "https://docs.example/p/4012553853#%E4%BA%94%E3%80%81%E5%B8%B8%E8%A7%81%E9%97%AE%E9%A2%98");
                break;
            case ERR_DOCKER_GO_NOT_INSTALL:
                NotificationService.getInstance().showUtEnvNotification(
                        project,
                        LocaleManager.get("ui.ut.message.err.go_not_install"),
                        LocaleManager.get("ui.ut.message.action.install_guide"),
                        "https://docs.example/p/4012553853#%E4%BA%8C%E3%80%81-%E5%89%8D%E6%8F%90%E6%9D%A1%E4%BB%B6");
                break;
        }
    }

    /**
     * Activates the sidebar tool window and selects the content named after the localized
     * "unit_test" label (with "(wolf)" appended when isWolf). It then switches UintTestPanel to
     * the file-panel tab. Nothing happens if the tool window is absent.
     */
    public static void openUnitTestToBeAdoptedPanel(Project project) {
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        ToolWindow toolWindow = toolWindowManager.getToolWindow("com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory");

        // The name must match the content title exactly, or no tab is selected.
        String displayName = ProductService.getInstance().isWolf() ? LocaleManager.get("unit_test") + "(wolf)" : LocaleManager.get("unit_test");

        if (toolWindow != null) {
            toolWindow.activate(null);
            ContentManager contentManager = toolWindow.getContentManager();
            Content[] contents = contentManager.getContents();
            for (Content content : contents) {
                if (content.getDisplayName().equals(displayName)) {
                    contentManager.setSelectedContent(content);
                    UintTestPanel.getInstance().setTab(LocaleManager.get("ui.ut.file_panel.tab_title"));
                }
            }
        }
    }

    /**
     * Same lookup as openUnitTestToBeAdoptedPanel, but it opens the project-panel tab.
     */
    public static void openUnitTestProjectGeneratePanel(Project project) {
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        ToolWindow toolWindow = toolWindowManager.getToolWindow("com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory");

        String displayName = ProductService.getInstance().isWolf() ? LocaleManager.get("unit_test") + "(wolf)" : LocaleManager.get("unit_test");

        if (toolWindow != null) {
            toolWindow.activate(null);
            ContentManager contentManager = toolWindow.getContentManager();
            Content[] contents = contentManager.getContents();
            for (Content content : contents) {
                if (content.getDisplayName().equals(displayName)) {
                    contentManager.setSelectedContent(content);
                    UintTestPanel.getInstance().setTab(LocaleManager.get("ui.ut.project_panel.tab_title"));

                }
            }
        }
    }

    /**
     * For each registered id, it prefers the finish entry and falls back to the error entry,
     * skipping ids found in neither. success is true only when no error entry exists, so an id
     * present in both lists is reported from finish data with success false. The set is cleared
     * afterwards, including skipped ids.
     */
    private static void reportGenerateFile(Project project) {
        if (currentGenerateFileId.isEmpty()) {
            return;
        }
        UTStatus finish = readProcessFile(UnitTestService.getFinishName("file"));
        UTStatus error = readProcessFile(UnitTestService.getErrorName("file"));
        currentGenerateFileId.forEach(id -> {
            UTStatus.Info finishItem = finish.getList().stream().filter(n -> n.getId().equals(id)).findFirst().orElse(null);
            UTStatus.Info errorItem = error.getList().stream().filter(n -> n.getId().equals(id)).findFirst().orElse(null);
            UTStatus.Info item = finishItem != null ? finishItem : errorItem;
            if (item == null) {
                return;
            }
            UnitTestReportManager.report(() -> {
                HashMap<String, String> payload = new HashMap<>();
                payload.put("language", item.getLang());
                payload.put("generateMethod", item.getScene());
                // Checked when the report is built: a test file already on disk counts as
                // "update", otherwise "add".
                payload.put("generateType", item.getTest_file() != null && new File(item.getTest_file()).exists() ? "update" : "add");
                payload.put("originFilePath", item.getSrc_file());
                payload.put("unitTestFilePath", item.getTest_file());
                payload.put("promptId", item.getRequest_id());
                payload.put("model", item.getModel());
                payload.put("generateDate", item.getGenerate_date());
                payload.put("generateTime", item.getGenerate_time());
                payload.put("success", String.valueOf(errorItem == null));
                return UnitTestReportRpcRequest.buildRequest(new UnitTestReportRpcRequest.Params(UnitTestReportEvents.GF_COPILOT_UNIT_TEST_GENERATE, payload),
                        project, LspMethods.GFUnitTestReport);
            });
        });
        currentGenerateFileId.clear();
    }

    /**
     * Takes shared metadata from the finish entry of one id from the set; HashSet iteration order
     * decides which id. If that id has no finish entry, no report is sent. For example, 5 ids with
     * 3 in finish give succNum 3, failNum 2 and success false. The set is not cleared here.
     */
    private static void reportGenerateProject(Project project) {
        UTStatus finish = readProcessFile(UnitTestService.getFinishName("project"));
        if (currentGenerateProjectId.isEmpty()) {
            return;
        }
        UTStatus.Info info = finish.getList().stream().filter(n -> n.getId().equals(
                currentGenerateProjectId.stream().findFirst().get()
        )).findFirst().orElse(null);
        if (info == null) {
            return;
        }
        AtomicInteger succeedNum = new AtomicInteger();
        currentGenerateProjectId.forEach(item -> {
            UTStatus.Info itemInfo = finish.getList().stream().filter(n -> n.getId().equals(item)).findFirst().orElse(null);
            if (itemInfo != null) {
                succeedNum.getAndIncrement();
            }
        });
        UnitTestReportManager.report(() -> {
            HashMap<String, String> payload = new HashMap<>();
            payload.put("generateMethod", info.getScene());
            payload.put("totalNum", "" + currentGenerateProjectId.size());
            // String.valueOf on the AtomicInteger uses its toString, which prints the number.
            payload.put("succNum", String.valueOf(succeedNum));
            payload.put("failNum", String.valueOf(currentGenerateProjectId.size() - succeedNum.get()));
            payload.put("generateTime", info.getGenerate_time());
            payload.put("generateDate", info.getGenerate_date());
            payload.put("model", info.getModel());
            payload.put("promptId", info.getRequest_id());
            payload.put("language", info.getLang());
            payload.put("success", String.valueOf(succeedNum.get() == currentGenerateProjectId.size()));
            return UnitTestReportRpcRequest.buildRequest(new UnitTestReportRpcRequest.Params(UnitTestReportEvents.GF_COPILOT_UNIT_TEST_GENERATE, payload),
                    project, LspMethods.GFUnitTestReport);
        });
    }

    /**
     * Registers a file entry id for the next reportGenerateFile.
     */
    public static void addCurrentGenerateFileId(String id) {
        currentGenerateFileId.add(id);
    }

    /**
     * Registers a project entry id; generateUtForProject clears these when a run starts.
     */
    public static void addCurrentGenerateProjectId(String id) {
        currentGenerateProjectId.add(id);
    }

    public static int getConfigRefreshInterval() {
        return configRefreshInterval;
    }

    public static void setConfigRefreshInterval(int configRefreshInterval) {
        UnitTestService.configRefreshInterval = configRefreshInterval;
    }

    public static void setTimeWindow(int timeWindow) {
        UnitTestService.timeWindow = timeWindow;
    }

    public static String getProjectGenerateTaskId() {
        return projectGenerateTaskId;
    }

    /**
     * Setting a non-empty task id makes the completion notice check finish entries instead of
     * reporting no new tests.
     */
    public static void setProjectGenerateTaskId(String projectGenerateTaskId) {
        UnitTestService.projectGenerateTaskId = projectGenerateTaskId;
    }
}
