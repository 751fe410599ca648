/*
 * Builds the request for a code review that runs from a chat slash command. It picks the review
 * scope from the context's variables (the current editor, chosen files or the project diff) and
 * fills a ReviewCommitRequestExtras with file contents. It drops files the checker rejects and may
 * report a trigger event. When review runs through chat, it also sends the files to the language
 * server for parsing and turns the returned chunks into the prompt, kept within a token budget.
 * populateExtraInfo must run before CodeReviewSupportChecker.checkEnable, because it records
 * finallyCodeReviewType on the shared code review context, which the check then reads.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.bean.item.CodeReviewEditorContext;
import com.tencent.code.intel.bean.item.CodeReviewRequestFile;
import com.tencent.code.intel.bean.item.ReviewCommitRequestExtras;
import com.tencent.code.intel.bean.product.CodeReviewConfig;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewParseRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewTriggerRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.cr.CodeReviewParseRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CodeReviewManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatVariablePlaceHolder;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.cr.CodeReviewAnswerComponentUtil;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.DiffVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.FileVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ProjectDiffUtils;
import com.tencent.code.intel.util.RegexUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Each call works only on the context and request it is given; no state is kept between requests.
 */
public class CodeReviewRequestPostProcessor implements ChatRequestPostProcessor {

    /**
     * Token budget for the code part of the prompt, used when the product config gives no positive
     * limit.
     */
    private static final int MAX_DIFF_TOKENS = 8000;

    /**
     * Sent as the source platform in the extras and passed on to the parse request.
     */
    private static final String CODE_REVIEW_API_SOURCE_PLATFORM = "Jetbrains";

    /**
     * Only when this returns true may process assume the slash command is the code review command
     * and that a code review context exists.
     */
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        return ProductService.getInstance().isCodeReviewEnabled() && context.getSlashCommand() != null
                && context.getSlashCommand().getName().equals(ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW) && context.getCodeReviewContext() != null;
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        if (context.getCodeReviewContext() == null) {
            return;
        }
        ReviewCommitRequestExtras extra = new ReviewCommitRequestExtras();
        // Groups the variables by their exact runtime class, so populateExtraInfo can test for the
        // FileVariable or DiffVariable keys. A null variable list gives an empty map, which
        // selects the editor scope.
        Map<Class<?>, List<Variable>> variableGroups = Optional.ofNullable(context.getVariables())
                .orElse(Collections.emptyList())
                .stream()
                .collect(Collectors.groupingBy(Object::getClass));
        populateExtraInfo(context, variableGroups, extra);
        extra.setSourcePlatform(CODE_REVIEW_API_SOURCE_PLATFORM);
        // A null type with no files means the editor scope found no editor context. Every scope
        // that sets a type also sets files, except a diff with nothing in it, which the next
        // branch reports separately.
        if (extra.getType() == null && CollectionUtils.isEmpty(extra.getFiles())) {
            request.setError(new Consumer.StringError(LocaleManager.get("ui.chat.answer.ai.cr.error.empty.file")));
            return;
        } else if ("cr-diff".equals(extra.getType()) && CollectionUtils.isEmpty(extra.getFiles())) {
            request.setError(new Consumer.StringError(LocaleManager.get("ui.chat.answer.ai.cr.diff.stage.empty")));
            return;
        }
        // Removes files that carry an invalid message from the extras. It fails only when every
        // file is invalid, and then shows the HTML empty state instead of a text error.
        if (!CodeReviewSupportChecker.checkEnable(context.getCodeReviewContext().getFinallyCodeReviewType(), extra)) {
            request.setError(new Consumer.HtmlStringError(CodeReviewAnswerComponentUtil.getEmptyHtmlContent()));
            return;
        }
        // By this point the file list holds at least one file, so the first file's size and
        // language can be reported with the trigger event.
        if (!StringUtils.isEmpty(context.getCodeReviewContext().getTriggerPointEventType())) {
            CodeReviewRequestFile file = extra.getFiles().get(0);
            CodeReviewTriggerRpcRequest.Params params = new CodeReviewTriggerRpcRequest.Params();
            params.setEventType(context.getCodeReviewContext().getTriggerPointEventType());
            params.setFileSize(file.getFileSize());
            params.setLanguage(file.getLanguage());
            CodeReviewTriggerRpcRequest triggerRpcRequest = CodeReviewTriggerRpcRequest.getTriggerRpcRequest(
                    params, context.getProject(), LspMethods.GFCodeReviewTrigger.toString()
            );
            CodeReviewManager.getInstance().gfTelemetryCodeReviewTrigger(triggerRpcRequest);
        }

        // The start time is set only after every check has passed, so rejected requests never get
        // one.
        context.getCodeReviewContext().setStartTime(System.currentTimeMillis());
        request.setExtra(extra);
        // When review does not run through chat, the extras stay on the request for the caller to
        // use. Otherwise the prompt is built here, and the extras are cleared.
        if (!ProductService.getInstance().isCodeReviewByChat()) {
            return;
        }
        modifyNativeChatPrompt(context, request, extra);
        // The slash command prompt is emptied whether the parse succeeded, failed or returned
        // early.
        request.getSlashCommand().setPrompt("");
    }

    /**
     * Blocks the calling thread until the language server answers the parse request. On success
     * the built prompt is set; on failure an error is set. In both cases the extras are then
     * removed from the request.
     */
    private void modifyNativeChatPrompt(ChatAgentContext context, ChatAgentRequest request, ReviewCommitRequestExtras extra) {
        CompletableFuture<CodeReviewParseRpcResponse> future = new CompletableFuture<>();
        List<CodeReviewRequestFile> files = extra.getFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        // Null diffs and null ranges are replaced so that the parse request always carries a diff
        // string and a ranges list.
        for (CodeReviewRequestFile file : files) {
            if (file.getDiff() == null) {
                file.setDiff("");
            }
            if (file.getRanges() == null) {
                file.setRanges(new ArrayList<>());
            }
        }
        CodeReviewParseRpcRequest reviewParseRpcRequest = CodeReviewParseRpcRequest.getParseRpcRequest(
                files, context.getProject(), extra.getType(), extra.getSourcePlatform()
        );
        LspManager.getLsp().gfCodeReviewParseExtra(reviewParseRpcRequest, new LspCallback<CodeReviewParseRpcResponse>() {
            @Override
            public void onSuccess(CodeReviewParseRpcResponse response) {
                future.complete(response);
            }
            @Override
            public void onFailed(int code, String msg, Object data, CodeReviewParseRpcResponse result) {
                future.completeExceptionally(new Exception(msg));
            }
        });

        try {
            // get() has no timeout, so the wait lasts until one of the two callbacks completes the
            // future.
            CodeReviewParseRpcResponse response = future.get();
            String prompt = buildFinalPrompt(request, response);
            request.setPrompt(prompt);
        } catch (Exception e) {
            LogManager.warn(CodeReviewRequestPostProcessor.class, "Error during code review parse: " + e);
            request.setError(new Consumer.StringError("Error during code review parse content"));
        }
        request.setExtra(null);
    }

    @NotNull
    private String buildFinalPrompt(ChatAgentRequest request, CodeReviewParseRpcResponse response) {
        StringBuilder prompt = new StringBuilder();
        // The dummy prompt is a template. Its token count is counted first, so the budget covers
        // the template as well as the code blocks that are inserted into it.
        String rawPrompt = request.getSlashCommand() != null && request.getSlashCommand().getDummyPrompt() != null
                ? request.getSlashCommand().getDummyPrompt()
                : "";
        int tokenCount = RegexUtils.getTokenNum(rawPrompt);
        for (CodeReviewParseRpcResponse.FileReviewInfo chunk : response.getChunks()) {
            String filePath = chunk.getFilePath();
            String fileIdentity = chunk.getFileIdentity();
            String languageId = chunk.getLanguageId() != null ? chunk.getLanguageId() : "plaintext";
            String code = chunk.getContent();
            String chunkPrompt = "\nFilePath：" + filePath + "\nFileIdentity：" + fileIdentity + "\n```" + languageId + "\n" + code + "\n```\n";
            int chunkPromptTokenCount = RegexUtils.getTokenNum(chunkPrompt);
            // Packs chunks greedily. A chunk is added only while the running total stays strictly
            // under the budget, and a chunk that does not fit is skipped without ending the loop.
            // For example, with a budget of 8000, a template of 500 and chunks of 6000, 2000 and
            // 1000 tokens, the totals are 6500 (added), 8500 (skipped) and 7500 (added).
            if (tokenCount + chunkPromptTokenCount < codeReviewMaxCodeTokens()) {
                prompt.append(chunkPrompt);
                tokenCount += chunkPromptTokenCount;
            }
        }
        // Every "{code}" in the template is replaced. A template without the placeholder drops all
        // the chunks, and an empty template gives an empty prompt.
        return rawPrompt.replace("{code}", prompt.toString());
    }

    /**
     * Returns the configured limit only when a config exists and its limit is above zero. A
     * missing config, a limit of zero or less, or any exception while reading the config falls
     * back to 8000.
     */
    private int codeReviewMaxCodeTokens() {
        try {
            CodeReviewConfig reviewConfig = ProductService.getInstance().getCodeReviewConfig();
            if (reviewConfig == null || reviewConfig.getMaxCodeTokens() <= 0) {
                return MAX_DIFF_TOKENS;
            }
            return reviewConfig.getMaxCodeTokens();
        } catch (Exception e) {
            LogManager.warn(CodeReviewRequestPostProcessor.class, "Failed to parse configuredMaxTokens: " + e.getMessage());
            return MAX_DIFF_TOKENS;
        }
    }

    /**
     * Chooses the scope in this order: no variables means editor, file variables win over diff
     * variables, and any other variable types fall back to editor. finallyCodeReviewType is set
     * before the extras are filled.
     */
    private void populateExtraInfo(ChatAgentContext context, Map<Class<?>, List<Variable>> variableGroups, ReviewCommitRequestExtras extra) {
        if (variableGroups.isEmpty()) {
            context.getCodeReviewContext().setFinallyCodeReviewType(ChatVariablePlaceHolder.EDITOR);
            populateEditorExtraInfo(extra, context);
            return;
        }
        if (variableGroups.containsKey(FileVariable.class)) {
            context.getCodeReviewContext().setFinallyCodeReviewType(ChatVariablePlaceHolder.FILE);
            List<Variable> variables = variableGroups.get(FileVariable.class);
            // Removes duplicate files by URL and keeps the first variable for each URL. The map's
            // values come out in no fixed order, so the files need not follow the order of the
            // variables.
            Map<String, FileVariable> uniqueFilesMap = variables.stream()
                    .map(variable -> (FileVariable) variable)
                    .collect(Collectors.toMap(
                            fileVariable -> fileVariable.getFile().getUrl(),
                            fileVariable -> fileVariable,
                            (existing, replacement) -> existing
                    ));
            List<CodeReviewRequestFile> collect = uniqueFilesMap.values().stream()
                    .map(fileVariable -> populateFileExtraInfo(extra, fileVariable))
                    .collect(Collectors.toList());
            extra.setFiles(collect);
            extra.setType("cr-mult");
        } else if (variableGroups.containsKey(DiffVariable.class)) {
            context.getCodeReviewContext().setFinallyCodeReviewType(ChatVariablePlaceHolder.DIFF);
            // The diff must be stored on the code review context first, because
            // populateDiffExtraInfo reads it back from there.
            context.getCodeReviewContext().setDiffContext(ProjectDiffUtils.getAICodeReviewDiff(context.getProject()));
            populateDiffExtraInfo(extra, context);
            extra.setType("cr-diff");
        } else {
            context.getCodeReviewContext().setFinallyCodeReviewType(ChatVariablePlaceHolder.EDITOR);
            populateEditorExtraInfo(extra, context);
        }
    }

    private void populateDiffExtraInfo(ReviewCommitRequestExtras extra, ChatAgentContext context) {
        // The diff's file list may be empty; process then reports the empty diff error.
        extra.setFiles(context.getCodeReviewContext().getDiffContext().getDiffFiles());
    }

    private void populateEditorExtraInfo(ReviewCommitRequestExtras extra, ChatAgentContext context) {
        // Returning here leaves both the type and the files unset, which process turns into the
        // empty file error.
        if (context.getCodeReviewContext() == null || context.getCodeReviewContext().getCodeReviewEditorContext() == null) {
            return;
        }

        CodeReviewEditorContext codeReviewEditorContext = context.getCodeReviewContext().getCodeReviewEditorContext();
        extra.setType(codeReviewEditorContext.isSelectedText() ? "cr-sel" : "cr-sgl");

        CodeReviewRequestFile codeReviewRequestFile = codeReviewEditorContext.getCodeReviewRequestFile();
        VirtualFile selectedFile = codeReviewEditorContext.getVirtualFile();
        // Reads the whole file in its own charset, even when only a selection is reviewed. An
        // IOException is rethrown unchecked and leaves process.
        try {
            codeReviewRequestFile.setContent(
                    new String(selectedFile.contentsToByteArray(), selectedFile.getCharset())
            );
        } catch (IOException e) {
            throw new RuntimeException(e);
        }


        // Whole-file review clears the ranges; modifyNativeChatPrompt later replaces the null with
        // an empty list.
        if ("cr-sgl".equals(extra.getType())) {
            codeReviewRequestFile.setRanges(null);
        }

        // Checked without the whitelist. A null result means the file is valid; any message makes
        // the request-level check drop the file.
        codeReviewRequestFile.setInvalidMessage(
                CodeReviewSupportChecker.checkEnable(selectedFile, false)
        );

        // The list cannot be changed, but the request-level check filters a copy and then replaces
        // the list, so it still works.
        List<CodeReviewRequestFile> reviewRequestFiles = List.of(codeReviewRequestFile);
        extra.setFiles(reviewRequestFiles);
    }

    /**
     * Builds a whole-file entry with the URL as both path and identity and an empty ranges list. A
     * null file gives an empty entry.
     */
    private CodeReviewRequestFile populateFileExtraInfo(ReviewCommitRequestExtras extra, FileVariable fileVariable) {
        CodeReviewRequestFile file = new CodeReviewRequestFile();
        VirtualFile selectedFile = fileVariable.getFile();
        if (selectedFile == null) {
            return file;
        }

        file.setInvalidMessage(CodeReviewSupportChecker.checkEnable(selectedFile, false));
        file.setFilePath(selectedFile.getUrl());
        file.setFileIdentity(selectedFile.getUrl());
        if (file.getInvalidMessage() != null) {
            return file;
        }
        try {
            file.setContent(new String(selectedFile.contentsToByteArray(), selectedFile.getCharset()));
            file.setRanges(new ArrayList<>());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /**
     * Gives each file a validity message, then removes the invalid files from the request's
     * extras.
     */
    public static class CodeReviewSupportChecker {
        /**
         * An entry matches when the file name ends with it, so "config.yaml" is blocked through
         * ".yaml". An entry without a leading dot also matches as a name prefix or as a suffix of
         * the name without its extension.
         */
        private static final Set<String> DISABLE_FILE_EXTENSIONS = new HashSet<>();

        static {
            // Test
            DISABLE_FILE_EXTENSIONS.add("_test.go");
            DISABLE_FILE_EXTENSIONS.add("Test.java");
            DISABLE_FILE_EXTENSIONS.add("_test.cpp");
            DISABLE_FILE_EXTENSIONS.add(".test");

            // Configuration&Data File
            DISABLE_FILE_EXTENSIONS.add(".yaml");
            DISABLE_FILE_EXTENSIONS.add(".yml");
            DISABLE_FILE_EXTENSIONS.add(".ini");
            DISABLE_FILE_EXTENSIONS.add(".json");
            DISABLE_FILE_EXTENSIONS.add(".proto");
            DISABLE_FILE_EXTENSIONS.add(".md");
            DISABLE_FILE_EXTENSIONS.add(".txt");

            // Mock File
            DISABLE_FILE_EXTENSIONS.add("mock_");
            DISABLE_FILE_EXTENSIONS.add("_mock");

            // Dependency Config
            DISABLE_FILE_EXTENSIONS.add(".gradle");
            DISABLE_FILE_EXTENSIONS.add("pom.xml");
            DISABLE_FILE_EXTENSIONS.add("package.json");

            // Other Config
            DISABLE_FILE_EXTENSIONS.add(".gitignore");
            DISABLE_FILE_EXTENSIONS.add(".gitmodules");
            DISABLE_FILE_EXTENSIONS.add(".npmignore");
            DISABLE_FILE_EXTENSIONS.add(".yarnignore");
            DISABLE_FILE_EXTENSIONS.add(".babelrc");
            DISABLE_FILE_EXTENSIONS.add(".eslintrc");
            DISABLE_FILE_EXTENSIONS.add(".stylelintrc");
            DISABLE_FILE_EXTENSIONS.add(".jshintrc");
            DISABLE_FILE_EXTENSIONS.add(".editorconfig");
            DISABLE_FILE_EXTENSIONS.add(".env");
            DISABLE_FILE_EXTENSIONS.add(".swp");
            DISABLE_FILE_EXTENSIONS.add(".cache");
            DISABLE_FILE_EXTENSIONS.add(".log");
            DISABLE_FILE_EXTENSIONS.add(".gem");

            // Build File
            DISABLE_FILE_EXTENSIONS.add(".lock");
            DISABLE_FILE_EXTENSIONS.add(".min.js");
            DISABLE_FILE_EXTENSIONS.add(".min.css");
            DISABLE_FILE_EXTENSIONS.add(".map");
            DISABLE_FILE_EXTENSIONS.add(".bundle.js");
            DISABLE_FILE_EXTENSIONS.add("bundle.css");
            DISABLE_FILE_EXTENSIONS.add(".d.ts");
            DISABLE_FILE_EXTENSIONS.add(".service-worker.js");

            // Build Code
            DISABLE_FILE_EXTENSIONS.add(".pb.go");
            DISABLE_FILE_EXTENSIONS.add(".pb.cc");
            DISABLE_FILE_EXTENSIONS.add(".pb");
            DISABLE_FILE_EXTENSIONS.add(".designer.cs");
            DISABLE_FILE_EXTENSIONS.add(".pyc");
            DISABLE_FILE_EXTENSIONS.add(".pyd");
            DISABLE_FILE_EXTENSIONS.add(".pyo");
            DISABLE_FILE_EXTENSIONS.add(".whl");
            DISABLE_FILE_EXTENSIONS.add(".luac");
            DISABLE_FILE_EXTENSIONS.add(".toc");

            // Auto Generated
            DISABLE_FILE_EXTENSIONS.add("wire_gen.go");
            DISABLE_FILE_EXTENSIONS.add(".svg");

            // Other Type
            DISABLE_FILE_EXTENSIONS.add(".cmake");
            DISABLE_FILE_EXTENSIONS.add(".trpc.go");
            DISABLE_FILE_EXTENSIONS.add(".mod");
            DISABLE_FILE_EXTENSIONS.add(".sum");
        }

        /**
         * Consulted only when checkEnable is called with usingWhiteList set to true; both calls in
         * this file pass false.
         */
        private static final Set<String> WHITE_LIST_FILE_EXTENSIONS = new HashSet<>();

        static {
            // Python
            WHITE_LIST_FILE_EXTENSIONS.add(".py");

            // JavaScript/TypeScript
            WHITE_LIST_FILE_EXTENSIONS.add(".js");
            WHITE_LIST_FILE_EXTENSIONS.add(".cjs");
            WHITE_LIST_FILE_EXTENSIONS.add(".mjs");
            WHITE_LIST_FILE_EXTENSIONS.add(".ts");
            WHITE_LIST_FILE_EXTENSIONS.add(".cts");
            WHITE_LIST_FILE_EXTENSIONS.add(".mts");

            // Java
            WHITE_LIST_FILE_EXTENSIONS.add(".java");

            // C/C++
            WHITE_LIST_FILE_EXTENSIONS.add(".c");
            WHITE_LIST_FILE_EXTENSIONS.add(".cpp");
            WHITE_LIST_FILE_EXTENSIONS.add(".cc");
            WHITE_LIST_FILE_EXTENSIONS.add(".cxx");
            WHITE_LIST_FILE_EXTENSIONS.add(".c++");

            // Go
            WHITE_LIST_FILE_EXTENSIONS.add(".go");

            // C#
            WHITE_LIST_FILE_EXTENSIONS.add(".cs");

            // Lua
            WHITE_LIST_FILE_EXTENSIONS.add(".lua");

            // Kotlin
            WHITE_LIST_FILE_EXTENSIONS.add(".kt");

            // JavaScript/TypeScript Extensions
            WHITE_LIST_FILE_EXTENSIONS.add(".tsx");
            WHITE_LIST_FILE_EXTENSIONS.add(".jsx");
            WHITE_LIST_FILE_EXTENSIONS.add(".vue");

            // PHP
            WHITE_LIST_FILE_EXTENSIONS.add(".php");

            // Objective-C/Swift
            WHITE_LIST_FILE_EXTENSIONS.add(".m");
            WHITE_LIST_FILE_EXTENSIONS.add(".mm");
            WHITE_LIST_FILE_EXTENSIONS.add(".swift");
        }

        private static boolean isSupportCodeReviewByBlockedExt(VirtualFile file) {
            String ext = file.getExtension();
            // A file with no extension, for example "Makefile", counts as unsupported.
            if (ext == null) {
                return false;
            }
            String name = file.getName();
            String baseName = file.getNameWithoutExtension();
            for (String entry : DISABLE_FILE_EXTENSIONS) {
                if (name.endsWith(entry)) {
                    return false;
                }
                if (!entry.startsWith(".") && (name.startsWith(entry) || baseName.endsWith(entry))) {
                    return false;
                }
            }
            return true;
        }

        private static boolean isSupportCodeReviewByWhiteExt(VirtualFile file) {
            String ext = file.getExtension();
            return ext != null && WHITE_LIST_FILE_EXTENSIONS.contains("." + ext);
        }

        private static boolean isSupportCodeReviewByFileSize(VirtualFile file) {
            return file.getLength() <= MAX_SIZE;
        }

        /**
         * 1 MiB, that is 1,048,576 bytes. The size check is inclusive, so a file of exactly that
         * length passes.
         */
        private static final long MAX_SIZE = 1 * 1024 * 1024;

        /**
         * Runs the checks in order and returns the first failure message, or null when the file
         * can be reviewed.
         */
        public static String checkEnable(VirtualFile file, boolean usingWhiteList) {
            if (file == null || !file.exists()) {
                return "file not exist";
            }
            if (file.isDirectory()) {
                return "file is directory";
            }
            if (!isSupportCodeReviewByBlockedExt(file)) {
                return "file extension is not supported";
            }
            if (usingWhiteList && !isSupportCodeReviewByWhiteExt(file)) {
                return "file is not in white list";
            }
            boolean sizeSupported = isSupportCodeReviewByFileSize(file);
            if (!sizeSupported) {
                return "file size is too large";
            }
            return null;
        }

        /**
         * For the editor, file and diff scopes, an empty file list passes, because process already
         * rejects empty lists. Invalid files are removed, and the check fails only if none remain.
         * For example, three files of which one is ".json" leave two, and it returns true. Any
         * other scope passes unchanged.
         */
        public static boolean checkEnable(ChatVariablePlaceHolder finallyCodeReviewType, ReviewCommitRequestExtras extra) {
            switch (finallyCodeReviewType) {
                case EDITOR, FILE, DIFF -> {
                    if (CollectionUtils.isEmpty(extra.getFiles())) {
                        return true;
                    }

                    // Create a new list of valid files
                    List<CodeReviewRequestFile> validFiles = new ArrayList<>(extra.getFiles());

                    // Remove invalid files from the list
                    validFiles.removeIf(file -> {
                        if (file.getInvalidMessage() != null) {
                            LogManager.info(CodeReviewRequestPostProcessor.class, "Removing invalid file: " + file.getInvalidMessage());
                            return true;
                        }
                        return false;
                    });

                    if (validFiles.isEmpty()) {
                        LogManager.warn(CodeReviewRequestPostProcessor.class, "All files are invalid");
                        return false;
                    }

                    // Update the files list with valid files
                    extra.setFiles(validFiles);
                    return true;
                }
                default -> {
                    return true;
                }
            }
        }
    }

}
