package com.tencent.code.intel.apibridge.extension.extension.languagefeatures;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.apibridge.Decoration.DecorationService;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.codelens.CodeLensResult;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.inlinecompletion.IdentifiableInlineCompletions;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.inlinecompletion.InlineCompletionContext;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.inlinecompletion.InlineCompletionProvider;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.inlinecompletion.Position;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.apibridge.util.EditorUtils;
import com.tencent.code.intel.apibridge.util.FusionCaretListener;
import com.tencent.code.intel.common.EditorCommandName;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Extension host language feature provider
 * Handles language-related features such as code completion, code lens, and other language services
 */
public class ExtHostLanguageFeatures {

    /**
     * Lock object for synchronizing access to code lens operations
     */
    private static final Object LOCK = new Object[] {};

    /**
     * Stores the editor showing the current inline completion for each project
     */
    public static Hashtable<Project, Editor> currentEditors = new Hashtable<>();

    /**
     * Stores the remaining code completion text for each project
     */
    public static Hashtable<Project, String> remainText = new Hashtable<>();

    /**
     * Stores the current inline code completion suggestions for each project
     */
    public static Hashtable<Project, JSONObject> currentInlineCompletions = new Hashtable<>();

    /**
     * Context keys for inline code suggestions
     */
    private static List<String> inlineKeys = List.of(
        "inlineSuggestionHasIndentationLessThanTabSize",
        "inlineSuggestionVisible"
    );

    /**
     * Holds pending code lens requests
     */
    public static Hashtable<String, List<Consumer<Map<Integer, List<CodeLensResult>>>>> pendingReq = new Hashtable<>();

    /**
     * Context keys for editor state
     */
    private static List<String> editorKeys = List.of(
        "editorHoverFocused",
        "editorTabMovesFocus",
        "suggestWidgetVisible"
    );

    /**
     * Timer map used to debounce code lens requests
     */
    private static final Map<String, java.util.Timer> codeLensDebounceTimers = new java.util.HashMap<>();

    /**
     * Debounce time for code lens requests in milliseconds
     */
    private static final int CODELENS_DEBOUNCE_MS = 300;

    /**
     * Sets the visibility of code completion hints in the editor
     *
     * @param project The current project
     * @param show Whether to show the completion hints
     */
    public static void setCompletionHint(Project project, Boolean show) {
        // Set context for inline completions
        inlineKeys.forEach(key -> {
            MainThreadContext.getInstance(project).getContext().put(key, show ? "True" : "False");
        });

        // Set context for editor state
        editorKeys.forEach(key -> {
            MainThreadContext.getInstance(project).getContext().put(key, show ? "False" : "True");
        });
    }

    /**
     * Requests inline code completions from the extension host
     *
     * @param project The current project
     * @param rpcChannel The RPC channel for communication with the extension host
     * @param uri The document URI
     * @param position The cursor position
     * @param editor The current editor
     */
    public static void provideInlineCompletions(Project project, RPCProtocol rpcChannel, String uri, Position position, Editor editor) {
        // Create context for the completion request
        InlineCompletionContext context = new InlineCompletionContext();

        // Get the timestamp of the last document change
        Long triggerTime = FusionCaretListener.lastChangeTime.get();

        // Send completion request to the extension host
        rpcChannel.sendReq(ExtHostLanguageFeatures.class.getSimpleName(), "$provideInlineCompletions",
                List.of(uri, position, context), object -> {
                    handleCompletionResponse(project, editor, position, object, triggerTime);
                });
    }

    /**
     * Handles the response from the inline completion request
     */
    private static void handleCompletionResponse(Project project, Editor editor, Position position, Object object, Long triggerTime) {
        // Early return if editor is no longer selected
        if (!ApplicationManager.getApplication().runReadAction((Computable<Boolean>) () -> CopilotEditorUtils.isSelectedEditor(editor))) {
            return;
        }

        // Skip if no completion suggestions are returned
        if (object == null) {
            return;
        }

        // Parse the response object
        IdentifiableInlineCompletions result = JsonRpcUtils.parseObject(
            JSONObject.from(object).toJSONString(),
            IdentifiableInlineCompletions.class
        );

        // Collect all insertion texts from the completion items
        List<String> items = result.getItems().stream()
            .map(IdentifiableInlineCompletions.Item::getInsertText)
            .map(text -> Objects.toString(text, ""))
            .collect(Collectors.toList());

        // Skip if no valid completion items
        if (items.isEmpty() || String.join("", items).isEmpty()) {
            return;
        }

        // Create position object for insertion
        com.tencent.code.intel.bean.item.Position itemPos = new com.tencent.code.intel.bean.item.Position();
        itemPos.setLine(position.getLineNumber() - 1);
        itemPos.setCharacter(position.getColumn());

        // Get the first completion suggestion text
        String[] insertText = new String[]{items.get(0)};

        // Process and show the completion inside a read action
        ApplicationManager.getApplication().runReadAction(() -> {
            processCompletionText(project, editor, itemPos, insertText, triggerTime, object);
        });
    }

    /**
     * Processes the completion text and prepares it for display
     */
    private static void processCompletionText(Project project, Editor editor, com.tencent.code.intel.bean.item.Position itemPos,
                                             String[] insertText, Long triggerTime, Object object) {
        // Case 1: Completion text is shorter than the current line prefix
        if (insertText[0].length() < itemPos.getCharacter() - 1) {
            showCompletion(project, editor, itemPos, insertText[0], triggerTime, object);
            return;
        }

        // Case 2: Handle tab/space conversion for indentation
        boolean isUseTabCharacter = editor.getSettings().isUseTabCharacter(editor.getProject());
        if (!isUseTabCharacter) {
            // Replace tabs with appropriate number of spaces
            insertText[0] = insertText[0].replace("\t", " ".repeat(EditorUtils.getTabSize(editor)));
        }

        // Get document and caret information
        if (itemPos.getLine() >= editor.getDocument().getLineCount()) {
            return;
        }
        int lineStartOffset = editor.getDocument().getLineStartOffset(itemPos.getLine());
        int caretOffset = editor.getCaretModel().getOffset();
        int lineEndOffset = editor.getDocument().getLineEndOffset(itemPos.getLine());
        if (caretOffset < lineStartOffset || caretOffset > lineEndOffset) {
            return;
        }

        // Extract text before and after cursor on the current line
        String currentLineText = editor.getDocument().getText().substring(lineStartOffset, caretOffset);
        String currentLineTextAfter = editor.getDocument().getText().substring(caretOffset, lineEndOffset);

        // Process the completion with detailed text analysis
        String processedText = processTextForCompletion(insertText[0], currentLineText, currentLineTextAfter, itemPos);

        // Show the processed completion
        showCompletion(project, editor, itemPos, processedText, triggerTime, object);
    }

    /**
     * Processes completion text by analyzing prefixes and suffixes
     */
    private static String processTextForCompletion(String insertText, String currentLineText,
                                                  String currentLineTextAfter, com.tencent.code.intel.bean.item.Position itemPos) {
        String trimmedCurrentLineText = currentLineText.trim();
        String trimmedInsertText = insertText.trim();
        String afterTextTrimmed = currentLineTextAfter.trim();
        boolean containsAfterText = !afterTextTrimmed.isEmpty() && insertText.endsWith(afterTextTrimmed);

        String result;

        // Check if insertText has common prefix with current line
        if (!trimmedCurrentLineText.isEmpty() &&
            trimmedInsertText.toLowerCase().startsWith(trimmedCurrentLineText.toLowerCase())) {

            // Find the position where the non-matching part begins
            int matchPosition = insertText.toLowerCase().indexOf(trimmedCurrentLineText.toLowerCase());
            if (matchPosition >= 0) {
                // Extract only the part after the common prefix
                result = insertText.substring(matchPosition + trimmedCurrentLineText.length());

                // Remove suffix if it matches what appears after the cursor
                if (containsAfterText && !afterTextTrimmed.isEmpty() && result.endsWith(afterTextTrimmed)) {
                    result = result.substring(0, result.length() - afterTextTrimmed.length());
                }

                LogManager.info(ExtHostLanguageFeatures.class, "Matched prefix, remaining text: '" + result + "'");
            } else {
                // Fallback to character-based approach if prefix match fails
                result = insertText.substring(itemPos.getCharacter() - 1);
            }
        } else {
            // Fallback to original logic if no prefix match
            result = insertText.substring(itemPos.getCharacter() - 1);

            // Also remove suffix here for consistency
            if (containsAfterText && !afterTextTrimmed.isEmpty() && result.endsWith(afterTextTrimmed)) {
                result = result.substring(0, result.length() - afterTextTrimmed.length());
            }

            LogManager.info(ExtHostLanguageFeatures.class, "No prefix match, using character-based substring. Result: '" + result + "'");
        }

        return result;
    }

    /**
     * Displays the completion suggestion in the editor
     */
    private static void showCompletion(Project project, Editor editor, com.tencent.code.intel.bean.item.Position itemPos,
                                      String text, Long triggerTime, Object object) {
        // Clear any previous inlay hints or inline completions
        InlayService.getInstance().disposeAllInlays();
        LspManager.getInstance().setLastCompletionRpcResponse(null);
        DecorationService.getInstance(project).disposeAll();

        // Split text into lines for multi-line completion support
        List<String> lines = new ArrayList<>(List.of(text.split("\n")));

        // Show the inline completion in the editor
        InlineCompletionProvider.showInlineCompletion(editor, itemPos, itemPos, lines, triggerTime);

        // Update tracking state
        currentEditors.put(project, editor);
        remainText.put(project, text);
        currentInlineCompletions.put(project, (JSONObject) object);
    }

    /**
     * Handles document changes and triggers completion requests
     *
     * @param project The current project
     * @param fileEditor The editor where the change occurred
     * @param uri The document URI
     * @param commandName The command that triggered the change
     */
    public static void onDocumentChanged(Project project, FileEditor fileEditor, String uri, String commandName) {
        // Skip if project is null or disposed
        if (project == null || project.isDisposed()) {
            return;
        }

        // Skip if not a text editor
        if (!(fileEditor instanceof TextEditor)) {
            return;
        }

        // Update editor context state
        if (MainThreadContext.getInstance(project) != null) {
            MainThreadContext.getInstance(project).getContext().put("editorTextFocus", "true");
            MainThreadContext.getInstance(project).getContext().put("editorReadonly", "false");
        }

        // Get the editor instance
        Editor editor = ((TextEditor) fileEditor).getEditor();

        // Skip if editor is not currently selected
        if (!CopilotEditorUtils.isSelectedEditor(editor)) {
            return;
        }

        // Provide code lenses with debounce
        debounceProvideCodeLenses(project, editor, uri, commandName);

        // Ensure the following operations are performed on the UI thread
        ThreadManager.getInstance().runUiThread(() -> {
            // Get PSI file for the editor
            PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
            if (psiFile == null) {
                return;
            }

            // Skip processing if file change should be ignored
            if (CodeUserInputHandler.isIgnoreChange(psiFile)) {
                return;
            }

            // Get caret position
            int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();

            // Skip if editor is read-only
            if (!CopilotEditorUtils.isEditorReadWrite(editor, caretOffset)) {
                return;
            }

            // Skip if the command should be ignored
            boolean isValidInput = !EditorCommandName.isIgnored(commandName);
            if (!isValidInput) {
                LogManager.info(ExtHostLanguageFeatures.class, "on document changed isIgnored commandName:" + commandName);
                return;
            }

            // Prepare position for the completion request
            Position position = new Position();
            com.tencent.code.intel.bean.item.Position itemPosition = EditorUtils.position(editor.getDocument(), caretOffset);
            position.setColumn(itemPosition.getCharacter() + 1);
            position.setLineNumber(itemPosition.getLine() + 1);

            // Request inline completions from the extension host
            provideInlineCompletions(project, NodeRunner.getInstance(project).getRpcChannel(), uri, position, editor);
        });

    }

    /**
     * Debounces code lens requests by canceling previous timers and setting a new one
     */
    private static void debounceProvideCodeLenses(Project project, Editor editor, String uri, String commandName) {
        // Create unique key for project-editor combination
        String key = project.hashCode() + "_" + (editor != null ? editor.hashCode() : 0);

        // Cancel existing timer if present
        java.util.Timer oldTimer = codeLensDebounceTimers.get(key);
        if (oldTimer != null) {
            oldTimer.cancel();
        }

        // Skip if command should be ignored
        boolean isValidInput = !EditorCommandName.isIgnored(commandName);
        if (!isValidInput) {
            return;
        }

        // Create new timer for debounced request
        java.util.Timer timer = new java.util.Timer();
        codeLensDebounceTimers.put(key, timer);

        // Schedule the code lens request after delay
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                com.tencent.code.intel.manager.ThreadManager.getInstance().runUiThread(() -> {
                    codeLensDebounceTimers.remove(key, timer);
                    provideCodeLenses(project, editor, uri, null);
                });
            }
        }, CODELENS_DEBOUNCE_MS);
    }

    /**
     * Requests code lenses from the extension host for the current document
     *
     * @param project The current project
     * @param editor The current editor
     * @param uri The document URI
     * @param complete Callback to handle the code lens results
     */
    public static void provideCodeLenses(Project project, Editor editor, String uri, Consumer<Map<Integer, List<CodeLensResult>>> complete) {
        // Synchronize access to ensure thread safety
        synchronized (LOCK) {
            // Send request to the extension host for code lenses
            NodeRunner.getInstance(project).getRpcChannel().sendReq(
                ExtHostLanguageFeatures.class.getSimpleName(),
                "$provideCodeLenses",
                List.of(uri),
                object -> {
                    // Skip if no response received
                    if (object == null) {
                        return;
                    }

                    // Parse the response into CodeLensResult objects
                    JSONArray lenses = JSONObject.from(object).getJSONArray("lenses");
                    List<CodeLensResult> codeLenses = lenses.stream()
                        .map(lense -> JsonRpcUtils.toJavaObject(lense, CodeLensResult.class))
                        .collect(Collectors.toList());

                    // Group code lenses by line number
                    Map<Integer, List<CodeLensResult>> codeLensMap = new HashMap<>();
                    codeLenses.forEach(codeLens -> {
                        // Skip "Close" command lenses
                        if (codeLens.getCommand().getTitle().equals("Close") ||
                            codeLens.getCommand().getTitle().equals("关闭")) {
                            return;
                        }

                        // Add to map by line number
                        List<CodeLensResult> codeLensList = codeLensMap.get(codeLens.getRange().getStartLineNumber());
                        if (codeLensList == null) {
                            codeLensList = new ArrayList<>();
                        }
                        codeLensList.add(codeLens);
                        codeLensMap.put(codeLens.getRange().getStartLineNumber(), codeLensList);
                    });

                    // Render code lenses in the editor
                    com.tencent.code.intel.manager.ThreadManager.getInstance().runDelayUiThreadSave(500, () ->
                        CodeLensInlayManager.renderCodeLens(editor, codeLensMap)
                    );
                }
            );
        }
    }

    /**
     * Clears all stored state for a project
     *
     * @param project The project to clear state for
     */
    public static void clear(Project project) {
        currentEditors.remove(project);
        remainText.remove(project);
        currentInlineCompletions.remove(project);
    }

    /**
     * Returns the map of pending code lens requests
     */
    public static Hashtable<String, List<Consumer<Map<Integer, List<CodeLensResult>>>>> getPendingReq() {
        return pendingReq;
    }
}
