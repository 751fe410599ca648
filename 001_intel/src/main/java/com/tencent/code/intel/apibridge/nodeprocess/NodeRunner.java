/*
 * Starts and supervises an external child process, either a bundled platform executable that runs
 * a server script or, in debug mode, `node` under an inspector. It bridges that process to the IDE
 * through one shared `RPCProtocol` channel. The constructor builds the channel and the facades
 * that share it, watches VFS changes and registers a shutdown hook. `runNode` kills any previous
 * child, launches a new one and parses its stdout into newline-framed JSON messages with Base64
 * payloads, which it hands to the channel. Restarts come from a delayed termination listener and a
 * 10-second monitor thread, up to `MAX_RESTART_COUNT` starts. `rpcChannelReady` must run once the
 * channel works, and it drains callbacks queued by `addRpcReadyCallback`.
 */
package com.tencent.code.intel.apibridge.nodeprocess;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;
import com.tencent.code.intel.apibridge.extension.extension.comments.ExtHostComments;
import com.tencent.code.intel.apibridge.extension.extension.diagnostics.ExtHostDiagnostics;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.ExtHostDocuments;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.ExtHostDocumentsAndEditors;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.ExtHostEditorTabs;
import com.tencent.code.intel.apibridge.extension.extension.filesystem.ExtHostFileSystemEventService;
import com.tencent.code.intel.apibridge.extension.extension.healthy.ExtHostHealth;
import com.tencent.code.intel.apibridge.extension.extension.progress.ExtHostProgress;
import com.tencent.code.intel.apibridge.extension.extension.quickopen.ExtHostQuickOpen;
import com.tencent.code.intel.apibridge.extension.extension.textEditors.ExtHostEditors;
import com.tencent.code.intel.apibridge.extension.extension.webview.ExtHostWebviewViews;
import com.tencent.code.intel.apibridge.extension.mainthread.log.MainThreadLogService;
import com.tencent.code.intel.apibridge.extension.mainthread.terminal.TerminalManager;
import com.tencent.code.intel.apibridge.extension.mainthread.webview.WebviewBrowser;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.apibridge.toolwindow.ToolWindowHelper;
import com.tencent.code.intel.apibridge.util.FusionEnvUtils;
import com.tencent.code.intel.apibridge.util.FusionProductUtils;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.JsonRpcUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.ProcessUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 运行node进程
 */
public class NodeRunner {
    private static final Logger log = LoggerFactory.getLogger(NodeRunner.class);

    private final Project project;
    
    /**
     * Fetched lazily from the channel on the first log line that `handleLogLine` handles, and kept
     * for later lines.
     */
    private MainThreadLogService logService;

    /**
     * Incremented only at the end of a `runNode` call that got as far as launching a process. Once
     * it reaches `MAX_RESTART_COUNT`, `runNode` stops after `release`. With the value 3, the first
     * start counts, so at most three processes are ever launched by one runner.
     */
    private int nodeRestartCount = 0;
    // node进程最大重启次数
    private int MAX_RESTART_COUNT = 3;

    /**
     * Receives this runner in the constructor and is initialized on the UI thread inside
     * `rpcChannelReady`.
     */
    private TerminalManager terminalManager;

    /**
     * Holds tasks that arrive before the channel is ready. `rpcChannelReady` drains it in
     * insertion order.
     */
    private final Queue<Runnable> rpcReadyCallbacks = new ConcurrentLinkedQueue<>();
    /**
     * Held both around the ready check plus enqueue in `addRpcReadyCallback` and around the drain
     * loop, so a callback added during a drain waits until that drain ends.
     */
    private final Object rpcReadyLock = new Object();

    /**
     * Replaced by each `runNode` and set to null by `release`. The termination listener and the
     * delayed tasks compare against it or re-read it, so work that belongs to an older process is
     * skipped.
     */
    KillableProcessHandler processHandler;

    /**
     * The live OS process of the current handler. `sendMessage` writes to it, while the monitor
     * thread and `isNodeProcessAlive` test it.
     */
    private Process nodeProcess;

    // 守护线程
    private Thread nodeDemon;

    /**
     * Created once in the constructor and never replaced, so it and every facade built on it
     * survive process restarts.
     */
    private RPCProtocol rpcChannel;

    /**
     * Facades over the shared channel, exposed through the plain getters at the end of the class.
     */
    private ExtHostDocumentsAndEditors documentsAndEditors;
    private ExtHostDocuments documents;
    private ExtHostEditorTabs editorTabs;
    private ExtHostQuickOpen quickOpen;
    private ExtHostFileSystemEventService fileSystemEventService;
    /**
     * Its `viewType` selects the view that `ensureWebviewCreated` asks the extension host to
     * create.
     */
    @Getter
    private WebviewBrowser webviewBrowser;

    /**
     * These four facades are public fields with Lombok getters, all built on the same channel as
     * the private ones.
     */
    @Getter
    public ExtHostComments comments;
    @Getter
    public ExtHostEditors editors;
    @Getter
    public ExtHostHealth health;
    @Getter
    public ExtHostProgress progress;

    /**
     * Reassembles stdout chunks into whole lines. It is touched only inside tasks dispatched to
     * the RPC executor, both the reset in `runNode` and the append and split in `onTextAvailable`,
     * so those steps run in the executor's order.
     */
    private final StringBuilder buffer = new StringBuilder();


    /**
     * Returns null for a null or disposed project or when the project service is missing.
     * Otherwise it returns the runner held by the project's `NodeProjectService`.
     */
    public static NodeRunner getInstance(Project project) {
        if (project == null || project.isDisposed()) {
            return null;
        }
        NodeProjectService service = project.getService(NodeProjectService.class);
        if (service == null) {
            return null;
        }
        return service.getNodeRunner();
    }

    /**
     * Builds the channel first because the webview browser and every facade take it as a
     * constructor argument. No process is launched here; that happens in `runNode`.
     */
    public NodeRunner(final Project project) {
        this.project = project;
        this.rpcChannel = new RPCProtocol(project);
        this.webviewBrowser = new WebviewBrowser(project, rpcChannel);
        this.documentsAndEditors = new ExtHostDocumentsAndEditors(this.rpcChannel);
        this.documents = new ExtHostDocuments(this.rpcChannel);
        this.editorTabs = new ExtHostEditorTabs(this.rpcChannel);
        this.quickOpen = new ExtHostQuickOpen(this.rpcChannel);
        this.comments = new ExtHostComments(this.rpcChannel);
        this.fileSystemEventService = new ExtHostFileSystemEventService(this.rpcChannel);
        this.editors = new ExtHostEditors(this.rpcChannel);
        this.health = new ExtHostHealth(this.rpcChannel);
        this.progress = new ExtHostProgress(this.rpcChannel);
        this.terminalManager = new TerminalManager(project, this);
        // 文件系统的监听事件
        project.getMessageBus().connect().subscribe(
                VirtualFileManager.VFS_CHANGES,
                new BulkFileListener() {
                    @Override
                    public void after(@NotNull List<? extends VFileEvent> events) {
                        // Collecting files into a set means a file touched by several content,
                        // create or delete events in one batch triggers `acceptMarkersChange`
                        // once. For example, a create followed by a change on the same file gives
                        // one call.
                        events.stream().filter(event ->
                                event instanceof VFileContentChangeEvent || event instanceof VFileCreateEvent || event instanceof VFileDeleteEvent)
                                .map(VFileEvent::getFile)
                                .collect(Collectors.toSet())
                                .forEach(file -> {
                                    ExtHostDiagnostics.acceptMarkersChange(project, file);
                                });
                    }
                }
        );
        // Calls `release` during normal JVM shutdown, so the child process is destroyed together
        // with the IDE.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            LogManager.info(getClass(), "NodeRunner release");
            release();
        }));
    }

    /**
     * Sets the ready flag first because `ensureWebviewCreated` and `isReady` both read it. Editor
     * sync and terminal setup are posted to the UI thread, so they may run after the queued
     * callbacks below, which run on the calling thread.
     */
    public void rpcChannelReady() {
        this.rpcChannel.setRpcReady(true);
        // 通知ExtHost去执行一些初始化工作
        ensureWebviewCreated();

        // 初始化当前打开的文件, 和tab
        ThreadManager.getInstance().runUiThread(() -> {
            // For each file selected in a splitter, it pushes that file's selected editor and
            // document to the extension host. The document may be null for files with no text
            // document.
            FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
            VirtualFile[] selectedFiles = fileEditorManager.getSelectedFiles();
            for (VirtualFile currentFile : selectedFiles) {
                FileEditor currentEditor = fileEditorManager.getSelectedEditor(currentFile);
                Document currentDocument = FileDocumentManager.getInstance().getDocument(currentFile);
                this.documentsAndEditors.forceUpdateEditorAndDocument(project, currentEditor, currentDocument, currentFile);
            }
            // Tabs are initialized after the loop has synced the currently selected editors.
            this.editorTabs.initializeEditorTabs(project);
        });

        // 初始化终端
        ThreadManager.getInstance().runUiThread(() -> {
            this.terminalManager.initialize();
        });

        // 执行等待中的RPC任务
        synchronized (rpcReadyLock) {
            // `poll` can still return null if the queue is emptied between the check and the call,
            // hence the null guard before `run`.
            while (!rpcReadyCallbacks.isEmpty()) {
                Runnable callback = rpcReadyCallbacks.poll();
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * 添加一个等待RPC初始化完成后执行的任务
     *
     * @param callback 要执行的回调函数
     */
    public void addRpcReadyCallback(Runnable callback) {
        // Runs the callback right away on the caller's thread once the channel is ready. Before
        // that, it is queued and later run by `rpcChannelReady` on that method's thread.
        synchronized (rpcReadyLock) {
            if (isReady()) {
                // 如果已经就绪，直接执行回调
                callback.run();
            } else {
                // 否则添加到队列中
                rpcReadyCallbacks.offer(callback);
            }
        }
    }

    /**
     * Reads the flag that `rpcChannelReady` sets on the channel.
     */
    public boolean isReady() {
        return this.rpcChannel.isRpcReady();
    }

    /**
     * Does nothing before the channel is ready. On the UI thread it also returns when the tool
     * window is missing or already has content; a content count of zero is taken to mean no
     * webview exists yet.
     */
    public void ensureWebviewCreated() {
        // RPC通道就绪后才创建webview
        if (!rpcChannel.isRpcReady()) {
            return;
        }
        ThreadManager.getInstance().runUiThread(() -> {
            ToolWindow toolWindow = ToolWindowHelper.getToolwindow(project);
            if (toolWindow == null) {
                return;
            }
            // 获取内容管理器
            ContentManager contentManager = toolWindow.getContentManager();

            if (contentManager.getContentCount() != 0) {
                return;
            }
            // 创建新的 WebView
            ExtHostWebviewViews.onCreateWebview(this.webviewBrowser.viewType, this.rpcChannel);
        });
    }

    /**
     * Serializes `message` to JSON, encodes its UTF-8 bytes as Base64 and embeds the result as the
     * `payload` string of one newline-terminated line, the same framing that `Buffer` parses on
     * the way back. Base64 keeps quotes and newlines in the payload from breaking the line. For
     * example, `{"a":1}` becomes the payload `eyJhIjoxfQ==`. The `id` and `method` values are
     * inserted verbatim.
     */
    public void sendMessage(String method, Object message, String id) {
        JSONObject jsonObject = JSONObject.from(message);
        // 构造标准 JSON-RPC 消息
        String jsonRequest = String.format(
                "{\"jsonrpc\":\"2.0\", \"id\":\"%s\", \"method\":\"%s\", \"payload\":\"%s\"}\n",
                id,
                method,
                Base64.getEncoder().encodeToString(jsonObject.toString().getBytes(StandardCharsets.UTF_8))
        );
        // The write runs later on the write executor and reads `nodeProcess` at that moment, so it
        // targets whichever process is current then. A failed write is only logged.
        ThreadManager.getInstance().executeLspWrite(() -> {
            try {
                ProcessUtils.write(nodeProcess, jsonRequest.getBytes());
            } catch (IOException e) {
                LogManager.warn(NodeRunner.class, "send failed");
            }
        });
    }

    /**
     * Traced cases: `zh_TW` gives `zh-tw`; `zh_HK` gives `zh-cn` because the language is `zh`;
     * `en_CN` gives `zh-cn` because the country is `CN`; anything else gives `en`.
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("zh") && locale.getCountry().equals("TW")) {
            return "zh-tw";
        }
        if (locale.getLanguage().equals("zh") || locale.getCountry().equals("CN")) {
            return "zh-cn";
        }
        return "en";
    }

    /**
     * 获取 Fusion 可执行文件路径
     * 根据操作系统和架构返回对应的可执行文件路径
     *
     * @return 可执行文件路径，如果不支持则返回 null
     */
    private String getFusionExePath() {
        // Order matters. Linux `aarch64` is tested before the generic `64` check because `aarch64`
        // also contains `64`. Windows and Linux `amd64` or `x86_64` match on `64`. A 32-bit
        // Windows arch has no `64`, so it falls through and returns null, and `runNode` then
        // aborts.
        String os = SystemInfo.OS_NAME.toLowerCase(Locale.ROOT);
        String arch = SystemInfo.OS_ARCH.toLowerCase(Locale.ROOT);
        LogManager.info(this.getClass(), "check system os and arch: " + os + "/" + arch);
        if (os.contains("windows") && arch.contains("64")) {
            return "bin/fusion-win-x64.exe";
        } else if (os.contains("linux") && arch.contains("aarch64")) {
            return "bin/fusion-linux-arm64";
        } else if (os.contains("linux") && arch.contains("64")) {
            return "bin/fusion-linux-x64";
        } else if (os.contains("mac") && arch.contains("x86_64")) {
            return "bin/fusion-macos-x64";
        } else if (os.contains("mac") && arch.contains("aarch64")) {
            return "bin/fusion-macos-arm64";
        }
        // 不支持的操作系统或架构
        return null;
    }

    /**
     * Uses the same mapping as the executable path, except that Windows maps to x64 for any arch.
     * An unmatched platform leaves the empty string, and resolving it returns the plugin path
     * itself.
     */
    private String getVsixAppRoot() {
        String os = SystemInfo.OS_NAME.toLowerCase(Locale.ROOT);
        String arch = SystemInfo.OS_ARCH.toLowerCase(Locale.ROOT);

        String vsixAppRoot = "";
        if (os.contains("windows")) {
            vsixAppRoot = "devtools/win/x64";
        } else if (os.contains("linux") && arch.contains("aarch64")) {
            vsixAppRoot = "devtools/linux/arm64";
        } else if (os.contains("linux") && arch.contains("64")) {
            vsixAppRoot = "devtools/linux/x64";
        } else if (os.contains("mac") && arch.contains("x86_64")) {
            vsixAppRoot = "devtools/macos/x64";
        } else if (os.contains("mac") && arch.contains("aarch64")) {
            vsixAppRoot = "devtools/macos/arm64";
        }
        return vsixAppRoot;
    }

    /**
     * 为可执行文件添加执行权限（非Windows系统）
     *
     * @param exePath 可执行文件路径
     */
    private void addExecutablePermission(String exePath) {
        // On non-Windows systems it runs `chmod +x` with `/` as the working directory and a 5000
        // ms limit. If that throws, it falls back to `ProcessUtils.executeChmod`. This is applied
        // again on every start.
        String os = SystemInfo.OS_NAME.toLowerCase(Locale.ROOT);
        // 非 Windows 系统需要添加执行权限
        if (!os.contains("windows")) {
            try {
                ProcessUtils.execute("/", 5000L, "chmod", "+x", exePath);
            } catch (Exception e) {
                LogManager.warn(NodeRunner.class, "fail to chmod executable path: " + e);
                ProcessUtils.executeChmod(exePath);
            }
        }
    }

    /**
     * Releases first so a runner never keeps two children, and the restart limit is checked after
     * that so a blocked restart still stops the old process. The buffer reset is queued on the RPC
     * executor, so it runs after any output tasks the old process already queued there.
     */
    public void runNode() {
        this.release();
        ThreadManager.getInstance().dispatchOnRPCExecutor(() -> buffer.setLength(0));
        if (nodeRestartCount >= MAX_RESTART_COUNT) {
            return;
        }

        // 获取插件安装目录路径
        Path pluginPath = PluginUtils.path();
        // This return and the later unsupported-platform return happen before the counter
        // increments, so they do not use up a restart.
        if (pluginPath == null) {
            LogManager.warn(this.getClass(), "fail to get plugin install path");
            return;
        }
        String jsPath;
        GeneralCommandLine commandLine;
        List<String> cmdList;
        // In debug mode the script path is a positional argument to `node`, which is why
        // `getParams` omits `--file` in this case. The path is resolved relative to the plugin
        // directory.
        if (PluginUtils.isDebug()) {
            cmdList = new ArrayList<>();
            cmdList.add("node");
            cmdList.add("--inspect-brk=9227");
            jsPath = Path.of(pluginPath.toString(), "/../../../../../fusion/dist/rpc-bridge/extHostProcess.js").toString();
            cmdList.add(jsPath);
            commandLine = new GeneralCommandLine(cmdList);
        } else {
            // 获取 Fusion 可执行文件路径
            String fusionExePath = getFusionExePath();
            if (fusionExePath == null) {
                LogManager.warn(this.getClass(), "fail to get fusion executable path");
                return;
            }

            // 构建完整的可执行文件路径（使用绝对路径）
            String fullExePath = pluginPath.toAbsolutePath().resolve(fusionExePath).toString();

            // 为可执行文件添加执行权限
            addExecutablePermission(fullExePath);

            // 创建命令行
            commandLine = new GeneralCommandLine(fullExePath);

            // 获取 server.js 文件路径（从 vsix 目录）
            jsPath = pluginPath.toAbsolutePath().resolve("vsix/extension/server.js").toString();
        }
        // 添加参数到命令行（键值对方式）
        Map<String, String> params = getParams(pluginPath, jsPath);
        // Each entry becomes a flag followed by its value, such as `--logLevel 2`. Because the
        // params are a `HashMap`, the order of the pairs is unspecified.
        params.forEach((k, v) -> commandLine.getParametersList().add(k, v));

        // 添加环境变量
        Map<String, String> envs = getEnvs();
        envs.forEach((k, v) -> commandLine.getEnvironment().put(k, v));


        // 详细记录日志
        LogManager.info(NodeRunner.class, String.format("start Node Process, project %s, hash: %s", project.getBasePath(), project.getLocationHash()));
        // 创建并启动进程
        Process process = null;
        // A launch failure propagates as a `RuntimeException` before the counter is incremented or
        // any listener is attached.
        try {
            process = commandLine.createProcess();
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }

        // The custom options make reads blocking and leave output unsplit, so an `onTextAvailable`
        // chunk can end mid-line. That is why the buffer below reassembles lines.
        processHandler = new KillableProcessHandler(process, commandLine.getCommandLineString(), StandardCharsets.UTF_8) {
            @NotNull
            @Override
            protected BaseOutputReader.Options readerOptions() {
                return new AgentOutputReaderOptions();
            }
        };
        nodeProcess = processHandler.getProcess();
        if (processHandler == null) {
            LogManager.warn(NodeRunner.class, "processHandler is null");
        }
        processHandler.getExitCode();
        // Captured by the listener below; it is the same object as the field, since the channel is
        // never replaced.
        RPCProtocol rpcChannel = this.rpcChannel;
        processHandler.addProcessListener(new ProcessAdapter() {

            public void processWillTerminate(@NotNull ProcessEvent event, boolean willBeDestroyed) {
                super.processWillTerminate(event, willBeDestroyed);
                LogManager.warn(NodeRunner.class, "fusion server exit with code: " + event.getExitCode() + " text:" + event.getText() + " detail:" + event.toString());
            }

            // Schedules a restart 5 s later, but only if the event's handler is still the current
            // `processHandler`. When `release` or another `runNode` has replaced or cleared the
            // field, the check fails and this process does not trigger a restart.
            public void processTerminated(@NotNull ProcessEvent event) {
                super.processTerminated(event);
                LogManager.warn(NodeRunner.class, "fusion server exit with code: " + event.getExitCode() + " text:" + event.getText() + " detail:" + event.toString());
                if (event.getExitCode() != 143) {
                    new JSONObject();
                }
                ThreadManager.getInstance().executeDelay(5000, () -> {
                    if (event.getProcessHandler() != processHandler) {
                        return null;
                    }
                    runNode();
                    return null;
                });

            }

            // Lines that do not start with `{` are treated as log output. JSON lines are parsed as
            // `Buffer`, and only method `rpc-protocol` reaches the channel, with its payload
            // decoded. A parse failure, or a null method making the switch throw, is logged and
            // the line is dropped.
            private void handleJsonLine(String line) {
                try {
                    if (!line.startsWith("{")) {
                        handleLogLine(line);
                        return;
                    }
                    Buffer msg = JsonRpcUtils.parseObject(line, Buffer.class);
                    switch (msg.method) {
                        case "rpc-protocol" -> {
                            rpcChannel.handleMessage(msg.getDecodedPayload());
                        }
                    }
                } catch (Exception ex) {
                    LogManager.warn(NodeRunner.class, "handle json line failed: " + ex);
                }
            }

            // Each chunk is appended and split on the RPC executor. For example, chunks `{"a"` and
            // then `:1}\n{` leave the first fragment buffered; the second yields the line
            // `{"a":1}` and keeps `{` for the next chunk.
            @Override
            public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                super.onTextAvailable(event, outputType);
                ThreadManager.getInstance().dispatchOnRPCExecutor(() -> {
                    String text = event.getText();
                    // 追加到缓冲区
                    buffer.append(text);

                    while (true) {
                        // 查找换行符
                        int newlineIndex = buffer.indexOf("\n");
                        if (newlineIndex == -1) {
                            // 没有完整行了，退出循环
                            break;
                        }

                        // 提取一行
                        String line = buffer.substring(0, newlineIndex).trim();

                        // 移除已处理的数据
                        if (newlineIndex + 1 <= buffer.length()) {
                            // Removes the extracted line together with its newline, leaving any
                            // partial line at the front of the buffer.
                            buffer.delete(0, newlineIndex + 1);
                        } else {
                            buffer.setLength(0);
                        }

                        // 跳过空行
                        if (line.isEmpty()) {
                            continue;
                        }
                        // 处理新的行
                        handleJsonLine(line);
                    }

                });
            }

            // Starts the monitor 1 s after start notification. It passes `nodeProcess` as read at
            // that moment, which the monitor later compares against the field.
            @Override
            public void startNotified(@NotNull ProcessEvent event) {
                super.startNotified(event);
                LogManager.warn(NodeRunner.class, "start fusion server message consumer thread");
                ThreadManager.getInstance().executeDelay(1000, () -> {
                    runNodeDemon(nodeProcess);
                    return null;
                });

            }
        });

        // 延迟启动输出监听，避免重复调用startNotify
        ThreadManager.getInstance().executeDelay(1000, () -> {
            // `startNotify` is deferred until the listener above is attached and is guarded by
            // `isStartNotified`. If another path has already started notification, the exception
            // is only logged.
            KillableProcessHandler handler = processHandler;
            if (handler == null) {
                return null;
            }
            try {
                if (!handler.isStartNotified()) {
                    handler.startNotify();
                }
            }catch (Exception ex) {
                LogManager.info(NodeRunner.class, "processHandler.startNotify called already, failed: " + ex);
            }
            return null;
        });
        // After 2 s, if the process has already exited, it logs the exit code: 0 as info, and any
        // other code or null as an error.
        ThreadManager.getInstance().executeDelay(2000, () -> {
            KillableProcessHandler handler = processHandler;
            if (handler == null) {
                return null;
            }
            if (handler.isProcessTerminated()) {
                // 获取退出码
                Integer exitCode = handler.getExitCode();

                // 构建包含退出代码的字符串
                String exitInfo = "进程已退出，代码: " + exitCode;

                // 根据成功或失败状态，输出日志
                if (exitCode != null && exitCode == 0) {
                    LogManager.info(NodeRunner.class, exitInfo);
                } else {
                    // 默认输出为失败日志
                    LogManager.error(NodeRunner.class, exitInfo);
                }
            }
            try {
                if (!handler.isStartNotified()) {
                    LogManager.info(NodeRunner.class, "processHandler.startNotify called already, failed: ");
                }
            }catch (Exception ex) {
                LogManager.info(NodeRunner.class, "processHandler.startNotify called already, failed: " + ex);
            }
            return null;
        });
        // Reached only after a successful launch, so only real starts count toward
        // `MAX_RESTART_COUNT`.
        nodeRestartCount++;
    }

    /**
     * `--logName` uses the project's location hash, so each project's child writes its own log
     * under the IDE log directory. `--appRoot` is the platform folder chosen by `getVsixAppRoot`
     * under the plugin path.
     */
    private Map<String, String> getParams(Path pluginPath, String jsPath) {
        Map<String, String> params = new HashMap<>();
        if (!PluginUtils.isDebug()) {
            params.put("--file", jsPath);
        }
        params.put("--logPath", PathManager.getLogPath());
        params.put("--logName", project.getLocationHash());
        params.put("--logLevel", "2");
        params.put("--locale", NodeRunner.getLocale());
        String appRoot = pluginPath.toAbsolutePath().resolve(getVsixAppRoot()).toString();
        params.put("--appRoot", appRoot);
        return params;
    }

    /**
     * `NODE_PATH` is set only in debug mode, matching the relative script location used there. The
     * platform name is looked up by the IDE version name and falls back to a fixed placeholder
     * when that name is not in the map.
     */
    private Map<String, String> getEnvs(){
        Map<String, String> envs = new HashMap<>();
        envs.put("NODE_SKIP_PLATFORM_CHECK", "1");
        if (PluginUtils.isDebug()) {
            envs.put("NODE_PATH", PluginUtils.path().resolve("../../../../../fusion/dist/").toString());
        }
        envs.put("ACC_PRODUCT_CONFIG", FusionEnvUtils.PRODUCT_ENV_JSON);
        envs.put("CLIENT_INFO_PLATFORM", FusionProductUtils.PRODUCT_NAMES.getOrDefault(ApplicationInfo.getInstance().getVersionName(), "UnknownJetBrainsProduct"));
        envs.put("CLIENT_INFO_PLATFORM_VERSION", ApplicationInfo.getInstance().getApiVersion());
        envs.put("CLIENT_INFO_PLUGIN_VERSION", PluginUtils.getPluginVersion());
        return envs;
    }

    /**
     * Splits on single spaces and reads the third token as the level. For example, `a b [INFO]
     * started` gives the level `[info]`, so the line goes to INFO. Lines with two or fewer tokens
     * are ignored. Only `[info]`, `[warn]` and `[error]` reach the log service.
     */
    private void handleLogLine(String line) {
        List<String> logLines = List.of(line.split(" "));
        if (logLines.size() <= 2) {
            return;
        }
        String level = logLines.get(2).toLowerCase();
        if (logService == null) {
            logService = (MainThreadLogService) rpcChannel.getService("MainThreadLogService");
        }
        switch (level) {
            case "[info]":
                logService.log(MainThreadLogService.LogType.INFO, line);
                break;
            case "[warn]":
                logService.log(MainThreadLogService.LogType.WARN, line);
                break;
            case "[error]":
                logService.log(MainThreadLogService.LogType.ERROR, line);
                break;
            case "[debug]":
            case "[critical]":
            case "[fatal]":
        }
    }

    /**
     * It asks the process to exit, waits up to 2 s and then kills it forcibly. Clearing
     * `processHandler` makes any pending termination restart see a different handler and skip.
     * Exceptions, including an interrupt during the wait, are logged, not thrown.
     */
    public void release() {
        try {
            // 直接终止进程
            if (nodeProcess != null && nodeProcess.isAlive()) {
                // 尝试优雅终止
                nodeProcess.destroy();
                // 确保进程终止
                if (!nodeProcess.waitFor(2, TimeUnit.SECONDS)) { // 等待2秒
                    LogManager.warn(NodeRunner.class, "Node process did not terminate, forcing termination...");
                    nodeProcess.destroyForcibly();
                }
                nodeProcess = null;
            }
            if (processHandler != null) {
                processHandler.destroyProcess();
                processHandler = null;
            }
        }catch (Exception e) {
            LogManager.error(NodeRunner.class,"release failed: " + e);
        }
    }

    /**
     * The old editor is the first `TextEditor` open on `oldFile`, and its document is looked up
     * only when such an editor exists, so both stay null otherwise. The focused document is
     * updated before the editor.
     */
    public void updateFocusEditorAndDocument(FileEditor fileEditor, Document document, VirtualFile file, Project project,
            VirtualFile oldFile) {
        FileEditor oldEditor = null;
        Document oldDocument = null;
        if (oldFile != null) {
            FileEditor[] oldEditors = FileEditorManager.getInstance(project).getEditors(oldFile);
            oldEditor = Arrays.stream(oldEditors).filter(editor -> editor instanceof TextEditor).findFirst()
                    .orElse(null);
            if (oldEditor != null) {
                oldDocument = FileDocumentManager.getInstance().getDocument(oldFile);
            }
        }
        this.documentsAndEditors.updateFocusedDocument(document, project, oldDocument);
        this.documentsAndEditors.updateEditor(fileEditor, file, project, oldEditor, oldFile);
    }

    /**
     * Interrupts any earlier monitor before starting a new one. Every 10 s it checks whether the
     * watched process is alive. A dead process that is no longer the current one ends the thread
     * quietly, while a dead current process or a failed heartbeat calls `runNode` and ends the
     * thread. The new process's start notification then launches a fresh monitor.
     */
    private void runNodeDemon(Process nodeProcess) {
        if (nodeDemon != null) {
            nodeDemon.interrupt();
            nodeDemon = null;
        }
        nodeDemon = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(10000); // 每10秒检查一次
                    // 检查子进程是否存活
                    if (!validNodeProcess(nodeProcess)) {
                        if (nodeProcess != this.nodeProcess) {
                            return;
                        }
                        LogManager.warn(NodeRunner.class, "nodeProcess is dead, restarting...");
                        this.runNode(); // 重启子进程
                        return; // 重启后退出当前线程（新线程会启动）
                    }
                    // 发送心跳并处理响应
                    boolean heartbeatSuccess = sendHeartbeat();
                    if (!heartbeatSuccess) {
                        LogManager.warn(NodeRunner.class, "Heartbeat failed, restarting nodeProcess...");
                        this.runNode(); // 重启子进程
                        return; // 重启后退出当前线程
                    }
                }
            } catch (InterruptedException e) {
                // 线程被中断时优雅退出
                LogManager.info(NodeRunner.class, "Monitoring thread interrupted and stopped.");
            } finally {
                // 清理当前线程引用
                if (nodeDemon == Thread.currentThread()) {
                    // Cleared only when the field still points to this thread, so a newer
                    // monitor's reference is kept.
                    nodeDemon = null;
                }
            }

        });
        nodeDemon.setDaemon(true); // 设置为守护线程
        nodeDemon.start();
    }

    /**
     * Runs `checkHealth` on a new single-thread executor and waits at most 3 s. It returns true
     * only if the call finishes without throwing in time; for example, a check blocking for 5 s
     * times out and returns false. The `finally` block cancels the task and shuts down the
     * executor, so every heartbeat uses its own thread.
     */
    private boolean sendHeartbeat() {
        // 使用Future控制超时
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = executor.submit(() -> {
            try {
                // 可以调用具体的健康检查方法
                health.checkHealth();
                return true;
            } catch (Exception ex) {
                LogManager.info(NodeRunner.class, "Error during health check:" + ex);
                return false;
            }
        });
        try {
            // 3秒超时
            Boolean result = future.get(3, TimeUnit.SECONDS);
            if (Boolean.TRUE.equals(result)) {
                // 心跳成功
                return true;
            } else {
                LogManager.info(NodeRunner.class, "RPC heartbeat failed: service unhealthy");
                return false;
            }
        } catch (TimeoutException e) {
            LogManager.info(NodeRunner.class, "RPC heartbeat timeout: " + e);
            return false;
        } catch (Exception e) {
            LogManager.info(NodeRunner.class, "Unexpected error during heartbeat: " + e);
            return false;
        } finally {
            future.cancel(true); // 取消任务（如果仍在执行）
            executor.shutdownNow(); // 关闭线程池
        }
    }

    /**
     * Also returns false for a null process, which the monitor then treats as dead.
     */
    private boolean validNodeProcess(Process nodeProcess) {
        return nodeProcess != null && nodeProcess.isAlive();
    }

    /**
     * Blocking reads with no line splitting, so raw chunks reach `onTextAvailable` and are framed
     * there by newline.
     */
    public static class AgentOutputReaderOptions extends BaseOutputReader.Options {
        @Override
        public BaseDataReader.SleepingPolicy policy() {
            // 阻塞式读取输出
            return BaseDataReader.SleepingPolicy.BLOCKING;
        }

        @Override
        public boolean splitToLines() {
            return false;
        }
    }

    /**
     * The wire shape of one stdout JSON line. `getDecodedPayload` reverses `sendMessage`'s
     * encoding, Base64 back to UTF-8 text. Invalid Base64 throws `IllegalArgumentException`, which
     * `handleJsonLine` catches.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Buffer extends BaseBean {
        private String id;
        private String method;
        private String payload = "";

        public String getDecodedPayload() {
            return new String(Base64.getDecoder().decode(this.payload), StandardCharsets.UTF_8);
        }
    }

    /**
     * Gives the same result as `validNodeProcess`, applied to the current field.
     */
    public boolean isNodeProcessAlive() {
        return nodeProcess != null && nodeProcess.isAlive();
    }

    /**
     * Returns the single channel created in the constructor, which stays the same across restarts.
     */
    public RPCProtocol getRpcChannel() {
        return rpcChannel;
    }

    public ExtHostDocumentsAndEditors getDocumentsAndEditors() {
        return documentsAndEditors;
    }

    public ExtHostDocuments getDocuments() {
        return documents;
    }

    public ExtHostEditorTabs getEditorTabs() {
        return editorTabs;
    }

    public ExtHostQuickOpen getQuickOpen() {
        return quickOpen;
    }

    public ExtHostFileSystemEventService getFileSystemEventService() {
        return fileSystemEventService;
    }

}
