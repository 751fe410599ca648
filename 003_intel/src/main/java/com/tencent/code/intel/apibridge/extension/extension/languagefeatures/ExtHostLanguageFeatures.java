/*
 * Bridges inline completions and code lenses between the editor and an extension host reached over
 * an RPC channel. On a document change, onDocumentChanged sets context keys, schedules a debounced
 * code-lens request and, on the UI thread, asks for inline completions at the caret. The response
 * passes through handleCompletionResponse, then processCompletionText, which asks
 * InlineCompletionReconciler for render segments, then showCompletionSegments, which draws the
 * inlays and records per-project state. That state lives in shared static maps keyed by project
 * (current editor, remaining text, raw completion) and is dropped by clear. Code-lens responses
 * are grouped by start line and rendered after a delay.
 */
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
import com.tencent.code.intel.bean.item.TextSegment;
import com.tencent.code.intel.common.EditorCommandName;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class ExtHostLanguageFeatures {

  /**
   * Serializes only the sending of code-lens requests in provideCodeLenses. The response callback
   * runs outside this lock.
   */
  private static final Object $LOCK = new Object[]{};
  public static Hashtable<Project, Editor> currentEditors = new Hashtable<>();
  /**
   * Per project, the full text the shown completion stands for. In the multi-segment case this
   * includes the suffix text placed between segments.
   */
  public static Hashtable<Project, String> remainText = new Hashtable<>();
  public static Hashtable<Project, JSONObject> currentInlineCompletions = new Hashtable<>();
  private static List<String> inlineKeys = List.of("inlineSuggestionHasIndentationLessThanTabSize", "inlineSuggestionVisible");
  public static Hashtable<String, List<Consumer<Map<Integer, List<CodeLensResult>>>>> pendingReq = new Hashtable<>();

  private static List<String> editorKeys = List.of("editorHoverFocused", "editorTabMovesFocus", "suggestWidgetVisible");

  /**
   * One pending timer per project/editor key. The map is synchronized because timer threads remove
   * entries while callers on other threads add them.
   */
  private static final Map<String, Timer> codeLensDebounceTimers = Collections.synchronizedMap(new HashMap<>());
  private static final int CODELENS_DEBOUNCE_MS = 300;

  public ExtHostLanguageFeatures() {

  }

  public static void setCompletionHint(Project project, Boolean show) {
    // Showing the hint sets the inline keys to "True" and the editor keys to "False". Hiding it
    // inverts both sets.
    inlineKeys.forEach(key -> MainThreadContext.getInstance(project).getContext().put(key, show ? "True" : "False"));
    editorKeys.forEach(key -> MainThreadContext.getInstance(project).getContext().put(key, show ? "False" : "True"));
  }

  public static void provideInlineCompletions(Project project, RPCProtocol rpcChannel, String uri, Position position
      , Editor editor) {
    // Uses trigger kind 0 and no completion callback.
    provideInlineCompletions(project, rpcChannel, uri, position, editor, 0, null);
  }

  public static void provideInlineCompletions(Project project, RPCProtocol rpcChannel, String uri, Position position
      , Editor editor, int triggerKind, Consumer<Object> complete) {
    InlineCompletionContext context = new InlineCompletionContext();
    context.setTriggerKind(triggerKind);
    // The caret-change time is captured before sending, so the response is tied to the time of the
    // request rather than the time it arrives.
    Long triggerTime = FusionCaretListener.lastChangeTime.get();
    rpcChannel.sendReq(ExtHostLanguageFeatures.class.getSimpleName(), "$provideInlineCompletions", List.of(uri
        , position, context), object -> {
      // The callback is invoked with null before the response is handled, even when the response
      // is then discarded.
      if (complete != null) {
        complete.accept(null);
      }
      handleCompletionResponse(project, editor, position, object, triggerTime);
    });
  }
  
  /**
   * 处理补全响应
   */
  private static void handleCompletionResponse(Project project, Editor editor, Position position, 
      Object object, Long triggerTime) {
    // The response is dropped if the editor is no longer the selected one or the response is null.
    final boolean isSelected = ApplicationManager.getApplication().runReadAction((Computable<Boolean>) () -> CopilotEditorUtils.isSelectedEditor(editor));
    if (!isSelected || object == null) {
      return;
    }
    final IdentifiableInlineCompletions result = JsonRpcUtils.toJavaObject(object, IdentifiableInlineCompletions.class);
    if (result.getItems().isEmpty()) {
      return;
    }
    // Only the first item is rendered; any other items are ignored.
    final IdentifiableInlineCompletions.Item firstItem = result.getItems().get(0);
    final String insertText = firstItem.getInsertText();
    final InlineCompletionContext.IRange range = firstItem.getRange();
    if (insertText == null || insertText.isEmpty()) {
      return;
    }
    final var itemPos = new com.tencent.code.intel.bean.item.Position();
    // The 1-based line number is converted to a 0-based line. The column is passed on unchanged.
    itemPos.setLine(position.getLineNumber() - 1);
    itemPos.setCharacter(position.getColumn());

    ApplicationManager.getApplication().runReadAction(() -> 
        processCompletionText(project, editor, itemPos, insertText, range, triggerTime, object));
  }
  
  /**
   * 处理补全文本并显示
   */
  private static void processCompletionText(Project project, Editor editor, 
      com.tencent.code.intel.bean.item.Position itemPos, String insertText, 
      InlineCompletionContext.IRange range, Long triggerTime, Object object) {
    // 计算行偏移和文本位置
    final int lineStartOffset = editor.getDocument().getLineStartOffset(itemPos.getLine());
    final int caretOffset = editor.getCaretModel().getOffset();
    final int lineEndOffset = editor.getDocument().getLineEndOffset(itemPos.getLine());
    // If the caret is no longer on the requested line, nothing is rendered.
    if (caretOffset < lineStartOffset || caretOffset > lineEndOffset) {
      return;
    }
    
    // The prefix is the line text before the caret, and the suffix runs from the caret to the end
    // of the line.
    final String currentLineText = editor.getDocument().getText().substring(lineStartOffset, caretOffset);
    final String currentLineTextAfter = editor.getDocument().getText().substring(caretOffset, lineEndOffset);
    
    // Use InlineCompletionReconciler to compute render segments
    final int caretColumn = caretOffset - lineStartOffset;
    final List<String> segments = InlineCompletionReconciler.computeRenderSegments(
        insertText, range, caretColumn, currentLineText, currentLineTextAfter);
    
    // An empty segment list means nothing to show, so stale inlays and decorations are cleared
    // before returning.
    if (segments.isEmpty()) {
      InlayService.getInstance().disposeAllInlays();
      DecorationService.getInstance(project).disposeAll();
      return;
    }

    showCompletionSegments(project, editor, itemPos, segments, currentLineTextAfter, triggerTime, object);
  }
  
  /**
   * 渲染补全段（支持多段或单段）
   */
  private static void showCompletionSegments(Project project, Editor editor,
      com.tencent.code.intel.bean.item.Position itemPos, List<String> segments,
      String currentLineTextAfter, Long triggerTime, Object object) {
    // 清理现有内联内容
    InlayService.getInstance().disposeAllInlays();
    DecorationService.getInstance(project).disposeAll();
    
    // Multi-segment display only when there is text after the cursor and at least two segments
    final boolean hasSuffix = currentLineTextAfter != null && !currentLineTextAfter.isEmpty();
    // Example: with suffix ");" and segments ["abc", "d"], "abc" is drawn at the cursor and "d" is
    // drawn after the existing ");".
    final boolean needMultiSegmentDisplay = hasSuffix && segments.size() >= 2;
    
    if (needMultiSegmentDisplay) {
      // Multi-segment display with suffix gap
      final List<TextSegment> textSegments = new ArrayList<>();
      
      // Build first segment
      final var firstPos = new com.tencent.code.intel.bean.item.Position();
      firstPos.setLine(itemPos.getLine());
      firstPos.setCharacter(itemPos.getCharacter());
      final var firstSegment = new TextSegment(segments.get(0), firstPos, "First segment at cursor");
      textSegments.add(firstSegment);
      
      // Second segment position: end of the first segment plus the length of the text after the cursor
      final String firstSegmentText = segments.get(0);
      final long newlineCount = firstSegmentText.chars().filter(ch -> ch == '\n').count();
      
      final var secondPos = new com.tencent.code.intel.bean.item.Position();
      if (newlineCount > 0) {
        // First segment has newlines, place second segment on the line where the first segment ends
        secondPos.setLine(itemPos.getLine() + (int) newlineCount);
        // Character position accounts for the suffix length to create the gap
        final int lastNewlineIndex = firstSegmentText.lastIndexOf('\n');
        final String lastLineOfFirst = firstSegmentText.substring(lastNewlineIndex + 1);
        secondPos.setCharacter(lastLineOfFirst.length() + currentLineTextAfter.length());
      } else {
        // First segment is single line, place second segment after it with the suffix gap
        secondPos.setLine(itemPos.getLine());
        // Example: cursor character 5, first segment "abc", suffix ");" gives 5 + 3 + 2 = 10.
        secondPos.setCharacter(itemPos.getCharacter() + firstSegmentText.length() + currentLineTextAfter.length());
      }

      final var secondSegment = new TextSegment(segments.get(1), secondPos, "Second segment after suffix");
      textSegments.add(secondSegment);
      
      final String source = editor.getDocument().getText();
      
      InlineCompletionProvider.showMultiSegmentCompletion(editor, source, textSegments, triggerTime);
      
      // Remaining text: segments joined by the text after the cursor
      final StringBuilder combinedText = new StringBuilder();
      // The suffix is inserted between each pair of segments. For example, ["abc", "d"] with
      // suffix ");" yields "abc);d".
      for (int i = 0; i < segments.size(); i++) {
        combinedText.append(segments.get(i));
        if (i < segments.size() - 1) {
          combinedText.append(currentLineTextAfter);
        }
      }
      remainText.put(project, combinedText.toString());
    } else {
      // Single-segment display (or multi-segment without suffix)
      // Merge ALL segments into one continuous text and display at cursor position
      final StringBuilder allContentBuilder = new StringBuilder();
      for (int i = 0; i < segments.size(); i++) {
        allContentBuilder.append(segments.get(i));
      }
      final String allContent = allContentBuilder.toString();
      // The limit -1 keeps trailing empty strings, so a completion ending in a newline still
      // produces a final empty line.
      final String[] contentLines = allContent.split("\n", -1);
      final List<String> lines = new ArrayList<>();
      for (String line : contentLines) {
        lines.add(line);
      }
      InlineCompletionProvider.showInlineCompletion(editor, itemPos, itemPos, lines, triggerTime);
      remainText.put(project, allContent);
    }
    
    currentEditors.put(project, editor);
    // Stores the raw response, which this cast requires to be a JSONObject.
    currentInlineCompletions.put(project, (JSONObject) object);
  }
  
  /**
   * 渲染单段补全文本
   */
  private static void showCompletion(Project project, Editor editor, 
      com.tencent.code.intel.bean.item.Position itemPos, String text, Long triggerTime, Object object) {
    InlayService.getInstance().disposeAllInlays();
    DecorationService.getInstance(project).disposeAll();
    
    // Unlike the -1 split above, this split drops trailing empty lines.
    final var lines = new ArrayList<>(List.of(text.split("\n")));
    InlineCompletionProvider.showInlineCompletion(editor, itemPos, itemPos, lines, triggerTime);
    
    currentEditors.put(project, editor);
    remainText.put(project, text);
    currentInlineCompletions.put(project, (JSONObject) object);
  }

  public static void onDocumentChanged(Project project, FileEditor fileEditor, String uri, String commandName) {
    // Nothing is done for a missing or disposed project.
    if (project == null || project.isDisposed()) {
      return;
    }
    if (fileEditor instanceof TextEditor) {
      if (MainThreadContext.getInstance(project) != null) {
        // These context keys are set even when the editor turns out not to be the selected one.
        MainThreadContext.getInstance(project).getContext().put("editorTextFocus", "true");
        MainThreadContext.getInstance(project).getContext().put("editorReadonly", "false");
      }

      final var editor = ((TextEditor) fileEditor).getEditor();
      if (!CopilotEditorUtils.isSelectedEditor(editor)) {
        return;
      }

      // The code-lens refresh is scheduled before any of the UI-thread checks, so it runs even if
      // the inline completion request is later skipped.
      debounceProvideCodeLenses(project, editor, uri, commandName);
      ThreadManager.getInstance().runUiThread(() -> {
        final PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
          return;
        }
        if (CodeUserInputHandler.isIgnoreChange(psiFile)) {
          return;
        }
        final int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
        if (!CopilotEditorUtils.isEditorReadWrite(editor, caretOffset)) {
          return;
        }
        boolean isValidInput = !EditorCommandName.isIgnored(commandName);
        if (!isValidInput) {
          LogManager.info(ExtHostLanguageFeatures.class, "on document changed isIgnored commandName:" + commandName);
          return;
        }
        // Clears both the global inlays and the project-specific ones before requesting a new
        // completion.
        boolean hasInlays = !CollectionUtils.isEmpty(InlayService.getInstance().getAllInlays());
        if (hasInlays) {
          InlayService.getInstance().disposeAllInlays();
          InlayService.getInstance().disposeAllInlays(project);
        }
        final var position = new Position();
        final var itemPosition = EditorUtils.position(editor.getDocument(), caretOffset);
        // Converts the 0-based caret position to the 1-based line and column sent over RPC.
        position.setColumn(itemPosition.getCharacter() + 1);
        position.setLineNumber(itemPosition.getLine() + 1);

        provideInlineCompletions(project, NodeRunner.getInstance(project).getRpcChannel(), uri, position, editor);
      });
    }
  }
  
  public static void debounceProvideCodeLenses(Project project, Editor editor, String uri, String commandName) {
    // The key is built from hash codes; a null editor contributes 0.
    String key = project.hashCode() + "_" + (editor != null ? editor.hashCode() : 0);
    Timer oldTimer = codeLensDebounceTimers.get(key);
    if (oldTimer != null) {
      // The old timer is cancelled before the ignore check, so an ignored command still cancels a
      // pending refresh without scheduling a new one.
      oldTimer.cancel();
    }
    boolean isValidInput = !EditorCommandName.isIgnored(commandName);
    if (!isValidInput) {
      return;
    }
    Timer timer = new Timer();
    codeLensDebounceTimers.put(key, timer);
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // The two-argument remove deletes the entry only if it still maps to this timer, so a
        // newer timer scheduled meanwhile stays registered. Cancelling ends this timer's own
        // thread.
        codeLensDebounceTimers.remove(key, timer);
        timer.cancel();
        // Code lenses are requested on the UI thread with no completion callback.
        ThreadManager.getInstance().runUiThread(() -> provideCodeLenses(project, editor, uri, null));
      }
    }, CODELENS_DEBOUNCE_MS);
  }
  
  public static void provideCodeLenses(Project project, Editor editor, String uri, Consumer<Map<Integer, List<CodeLensResult>>> complete) {
    synchronized ($LOCK) {
      NodeRunner.getInstance(project).getRpcChannel()
        .sendReq(ExtHostLanguageFeatures.class.getSimpleName(), "$provideCodeLenses", List
        .of(uri), object -> {
        if (object == null) {
          return;
        }
        // The response must carry a "lenses" array.
        final JSONArray lenses = JSONObject.from(object).getJSONArray("lenses");
        final List<CodeLensResult> codeLenses = lenses.stream().map(lense -> JsonRpcUtils.toJavaObject(lense
            , CodeLensResult.class)).collect(Collectors.toList());
        final Map<Integer, List<CodeLensResult>> codeLensMap = new HashMap<>();

        codeLenses.forEach(codeLens -> {
          // Lenses titled "Close" or "关闭" are skipped, and every lens must have a command with a
          // title.
          if (codeLens.getCommand().getTitle().equals("Close") || codeLens.getCommand().getTitle().equals("关闭")) {
            return;
          }
          List<CodeLensResult> codeLensList = codeLensMap.get(codeLens.getRange().getStartLineNumber());
          if (codeLensList == null) {
            codeLensList = new ArrayList<>();
          }
          codeLensList.add(codeLens);
          codeLensMap.put(codeLens.getRange().getStartLineNumber(), codeLensList);
        });
        // Rendering happens on the UI thread 500 ms after the response is grouped.
        ThreadManager.getInstance().runDelayUiThreadSave(500, () -> CodeLensInlayManager.renderCodeLens(editor, codeLensMap));
      });
    }
  }

  public static void clear(Project project) {
    // Removes all three per-project entries so a later document change starts with no remembered
    // completion.
    currentEditors.remove(project);
    remainText.remove(project);
    currentInlineCompletions.remove(project);
  }

  public static Hashtable<String, List<Consumer<Map<Integer, List<CodeLensResult>>>>> getPendingReq() {
    return pendingReq;

  }
}
