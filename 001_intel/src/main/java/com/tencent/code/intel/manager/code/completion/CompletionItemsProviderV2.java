/*
 * Answers a completion request for a file path and a 0-based line and character with a JSON object
 * shaped like a VS Code completion list. getCompletionItems runs computeCompletionItems as a
 * non-blocking read action on the shared application executor, then hands the result to the
 * callback on the UI thread. The computation resolves the path to a PSI file and its document and
 * turns the position into an offset. It then asks the first registered handler that supports the
 * file for lookup elements and converts them to JSON items. Every failure along the way, other than
 * platform cancellation which restarts the read, yields the same empty list rather than an error.
 */
package com.tencent.code.intel.manager.code.completion;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Main completion provider V2 with language-specific handlers
 */
public class CompletionItemsProviderV2 {

    private final Project project;
    /**
     * Checked in registration order, and the first handler whose supports returns true handles the
     * file, so the order matters when more than one handler could claim a file.
     */
    private final List<LanguageCompletionHandler> handlers;

    // Constants for completion item kinds (matching VS Code protocol)
    private static final int KIND_TEXT = 0;
    /**
     * Numeric kinds written to each item's 'kind' field; mapCompletionItemKind picks one from icon
     * and text hints.
     */
    private static final int KIND_METHOD = 1;
    private static final int KIND_FIELD = 4;
    private static final int KIND_VARIABLE = 5;
    private static final int KIND_CLASS = 6;
    private static final int KIND_INTERFACE = 7;
    private static final int KIND_KEYWORD = 13;

    // Constants for type text
    private static final String TYPE_TEXT_FUNCTION = "function";

    // Default maximum completion items to return
    private static final int DEFAULT_MAX_COUNT = 100;

    /**
     * Constructor
     *
     * @param project The IDEA project instance
     */
    public CompletionItemsProviderV2(Project project) {
        this.project = project;
        this.handlers = new ArrayList<>();

        // Register language-specific handlers
        handlers.add(new JavaCompletionHandler());
        handlers.add(new JavaScriptCompletionHandler());
    }

    /**
     * Gets completion items at specified position - ASYNC VERSION
     *
     * @param filePath         Path to the file
     * @param line             0-indexed line number
     * @param character        0-indexed character position
     * @param triggerCharacter The character that triggered completion (optional)
     * @param maxCount         Maximum number of items to return
     * @param complete         the callback method
     */
    public void getCompletionItems(String filePath, int line, int character, String triggerCharacter, int maxCount, Consumer<Object> complete) {
        // Each request gets its own coalescing key, so a newer request never cancels an earlier
        // one and every callback runs.
        ReadAction.nonBlocking(() -> computeCompletionItems(filePath, line, character, maxCount))
                .coalesceBy(this, new Object())
                .finishOnUiThread(ModalityState.defaultModalityState(), result -> complete.accept(result))
                .submit(AppExecutorUtil.getAppExecutorService());
    }

    /**
     * Compute completion items in background thread
     */
    private Object computeCompletionItems(String filePath, int line, int character, int maxCount) {
        // Cancellation is rethrown so the non-blocking read restarts; any other failure from PSI
        // lookup or handler code still reaches the callback, as an empty list.
        try {
            // Get PSI file
            PsiFile psiFile = getPsiFile(filePath);
            if (psiFile == null) {
                return createEmptyCompletionList();
            }

            // Get document
            Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
            // A PSI file without a document cannot be mapped from line and character, so it gets
            // the empty list.
            if (document == null) {
                return createEmptyCompletionList();
            }

            // Calculate offset
            int offset = calculateOffset(document, line, character);
            // calculateOffset returns -1 for an out-of-range line, and a negative character that
            // pushes the sum below zero also lands here.
            if (offset < 0) {
                return createEmptyCompletionList();
            }

            // Select handler based on file type
            LanguageCompletionHandler handler = selectHandler(psiFile);
            if (handler == null) {
                return createEmptyCompletionList();
            }

            // Collect completion items with specified max count
            List<LookupElement> completionItems = handler.collectCompletionItems(
                    psiFile, document, offset, maxCount);

            // Convert to VS Code format
            return convertToVSCodeFormat(completionItems, maxCount);

        } catch (ProcessCanceledException e) {
            throw e;
        } catch (Throwable e) {
            return createEmptyCompletionList();
        }
    }

    /**
     * Select appropriate handler for the file
     *
     * @param file PSI file
     * @return Language completion handler, or null if not supported
     */
    private LanguageCompletionHandler selectHandler(PsiFile file) {
        for (LanguageCompletionHandler handler : handlers) {
            if (handler.supports(file)) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Get PSI file from file path
     *
     * @param filePath File path
     * @return PSI file, or null if not found
     */
    private PsiFile getPsiFile(String filePath) {
        // The path is looked up in the local file system as given, and a path with no virtual file
        // gives null.
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
        if (virtualFile == null) {
            return null;
        }
        // findFile returns null for a directory, which the caller turns into an empty list.
        return PsiManager.getInstance(project).findFile(virtualFile);
    }

    /**
     * Calculate offset from line and character
     *
     * @param document  IntelliJ Document
     * @param line      0-indexed line number
     * @param character 0-indexed character position
     * @return Offset, or -1 if invalid
     */
    private int calculateOffset(Document document, int line, int character) {
        // Only the line is range-checked here; the character is clamped afterwards.
        if (line < 0 || line >= document.getLineCount()) {
            return -1;
        }

        int lineStartOffset = document.getLineStartOffset(line);
        int lineEndOffset = document.getLineEndOffset(line);
        // A character past the line end is clamped: on a line spanning offsets 40 to 52, character
        // 20 gives 60, which is cut to 52.
        int offset = lineStartOffset + character;

        // The extra min against the text length keeps the offset inside the document even if the
        // line end were beyond it.
        return Math.min(offset, Math.min(lineEndOffset, document.getTextLength()));
    }

    /**
     * Convert IntelliJ LookupElement list to VS Code completion format
     *
     * @param lookupElements List of IntelliJ LookupElement objects
     * @param maxCount       Maximum number of items to include
     * @return VS Code compatible completion list
     */
    private JSONObject convertToVSCodeFormat(List<LookupElement> lookupElements, int maxCount) {
        JSONArray items = new JSONArray();

        int count = 0;
        for (LookupElement element : lookupElements) {
            // maxCount is applied again here, so the output never holds more items than requested,
            // whatever the handler returned.
            if (count >= maxCount) break;

            LookupElementPresentation presentation = new LookupElementPresentation();
            // renderElement fills the presentation with icon, tail text and type text, which feed
            // both the kind and the detail below.
            element.renderElement(presentation);

            JSONObject item = new JSONObject();
            // label, insertText and sortText all use the lookup string, so a client that sorts by
            // sortText orders items alphabetically rather than in handler order.
            item.put("label", element.getLookupString());
            item.put("insertText", element.getLookupString());
            item.put("kind", mapCompletionItemKind(presentation));

            // Build detail from tail text and type text
            StringBuilder detail = new StringBuilder();
            if (presentation.getTailText() != null) {
                detail.append(presentation.getTailText());
            }
            if (presentation.getTypeText() != null) {
                // The detail joins tail and type text with ' : '. For example, tail '(int x)' and
                // type 'String' give '(int x) : String'. When both are absent, no detail key is
                // written.
                if (detail.length() > 0) detail.append(" : ");
                detail.append(presentation.getTypeText());
            }
            if (detail.length() > 0) {
                item.put("detail", detail.toString());
            }

            item.put("sortText", element.getLookupString());
            items.add(item);
            count++;
        }

        JSONObject result = new JSONObject();
        // isIncomplete is true only when the handler returned more than maxCount elements, meaning
        // some items were cut.
        result.put("isIncomplete", lookupElements.size() > maxCount);
        result.put("items", items);

        return result;
    }

    /**
     * Map IntelliJ completion item type to VS Code CompletionItemKind
     */
    private int mapCompletionItemKind(LookupElementPresentation presentation) {
        // The icon's toString text is searched for words, so the kind depends on how the icon
        // describes itself. No icon gives an empty string that matches none of the checks.
        String icon = presentation.getIcon() != null ? presentation.getIcon().toString() : "";
        String tailText = presentation.getTailText();
        // The checks run in a fixed order and the first hit decides. Tail text containing '(' or a
        // type text of exactly 'function' makes the item a method even if the icon says field or
        // class.
        String typeText = presentation.getTypeText();

        // Check method indicators
        if (icon.contains("Method") || (tailText != null && tailText.contains("(")) ||
                TYPE_TEXT_FUNCTION.equals(typeText)) {
            return KIND_METHOD;
        }

        // Check field indicators
        if (icon.contains("Field") || icon.contains("Property")) {
            return KIND_FIELD;
        }

        // Check class/interface indicators
        if (icon.contains("Class"))
            return KIND_CLASS;
        // Icon text containing both 'Class' and 'Interface' is reported as a class, because the
        // class test runs first.
        if (icon.contains("Interface"))
            return KIND_INTERFACE;

        // Check variable/parameter indicators
        if (icon.contains("Variable") || icon.contains("Parameter")) {
            return KIND_VARIABLE;
        }

        // Check keyword indicator
        if (icon.contains("Keyword"))
            return KIND_KEYWORD;

        // Anything unmatched, including elements with no icon and no hints, is reported as plain
        // text.
        return KIND_TEXT;
    }

    /**
     * Creates empty completion list response
     *
     * @return Empty completion list
     */
    private JSONObject createEmptyCompletionList() {
        // isIncomplete false tells the client this empty answer is final for the request.
        JSONObject result = new JSONObject();
        result.put("isIncomplete", false);
        result.put("items", new JSONArray());
        return result;
    }
}
