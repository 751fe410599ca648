/*
 * Keeps per-project editor decorations grouped under a string token. These are range or whole-line
 * highlights whose colors and borders come from CSS-like render options, plus gray text inlays
 * placed at a position or after the line end. Render options are registered per decoration type in
 * a static map and looked up by token when highlighting, so the token passed to showDecorations
 * must match a registered type. Created highlighters and inlays are stored per token so that
 * dispose or disposeAll can remove them, handing each removal to the UI thread through
 * ThreadManager.
 */
package com.tencent.code.intel.apibridge.Decoration;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.tencent.code.intel.apibridge.Decoration.bean.DecorationOptions;
import com.tencent.code.intel.apibridge.Decoration.bean.DecorationRenderOptions;
import com.tencent.code.intel.apibridge.Decoration.bean.Range;
import com.tencent.code.intel.apibridge.Decoration.processor.TextAttributesProcessor;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.inlay.CopilotInlayRender;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.TextUtils;

public final class DecorationService {

    /**
     * Inlays created by addInlay, grouped by token; a token's entry appears with its first inlay
     * and is removed by disposeInlays.
     */
    public Map<String, List<Inlay<?>>> inlaysMap = new HashMap<>();
    /**
     * Highlighters created by markup, grouped by token; dispose and disposeAll remove entries from
     * here.
     */
    private Map<String, List<RangeHighlighter>> rangeHighlighterMap = new HashMap<>();
    /**
     * Static, so options registered through any project's service are seen by every project's
     * service.
     */
    private static Map<String, DecorationRenderOptions> decorationRenderOptionsMap = new HashMap<>();

    public static DecorationService getInstance(Project project) {
        return project.getService(DecorationService.class);
    }

    /**
     * A null or empty type is ignored; registering an existing type again replaces its options,
     * which affects only later markup calls.
     */
    public synchronized void registerTextEditorDecorationType(String decorationtype, DecorationRenderOptions options) {
        try {
            if (decorationtype == null || decorationtype.isEmpty()) {
                return;
            }
            decorationRenderOptionsMap.put(decorationtype, options);
        } catch (Exception e) {
            LogManager.warn(DecorationService.class, "registerTextEditorDecorationType:" + e.toString());
        }
    }

    /**
     * For each option this adds a highlight and any before or after inlays. A non-empty list adds
     * to what is already stored under the token, and only an empty list clears it.
     */
    public synchronized void showDecorations(Editor editor, String token, List<DecorationOptions> options) {
        try {
            // 如果传入的装饰选项为空，则清除之前的装饰
            if (CollectionUtils.isEmpty(options)) {
                dispose(token);
                return;
            }
            // 遍历装饰选项，对每个装饰选项进行装饰和添加内联
            for (DecorationOptions option : options) {
                markup(editor, token, option.getRange());
                addInlays(editor, token, option);
            }
        } catch (Exception e) {
            LogManager.warn(DecorationService.class, "show decorations:" + e.toString());
        }
    }

    /**
     * Same as showDecorations, but it takes bare ranges and adds highlights only, with no inlays.
     */
    public synchronized void showDecorationsFast(Editor editor, String token, List<Range> options) {
        try {
            // 如果传入的范围选项为空，则清除之前的装饰
            if (CollectionUtils.isEmpty(options)) {
                dispose(token);
                return;
            }
            // 遍历范围选项，对每个范围进行装饰
            for (Range option : options) {
                markup(editor, token, option);
            }
        } catch (Exception e) {
            LogManager.warn(DecorationService.class, "showDecorationsFast:" + e.toString());
        }
    }

    private void addInlays(Editor editor, String token, DecorationOptions option) {
        try {
            // 如果选择模型有选中范围，则不进行内联装饰
            if (editor.getSelectionModel().hasSelection()) {
                return;
            }
            // 获取装饰选项的范围
            Range range = option.getRange();
            // 计算起始偏移量
            int startOffset = CopilotEditorUtils
                    .getLineStartOffsetByLine(editor, range.getStartLineNumber() - 1)
                    + range.getStartColumn()
                    - 1;
            // 计算行结束偏移量
            int lineEndOffSet = CopilotEditorUtils
                    .getLineEndOffsetByLine(editor, range.getStartLineNumber() - 1);
            // 计算行开始偏移量
            int lineStartOffSet = CopilotEditorUtils
                    .getLineStartOffsetByLine(editor, range.getStartLineNumber() - 1);
            if (option.getRenderOptions() == null) {
                return;
            }

            // 如果装饰选项有前置内容，则添加前置内联
            if (option.getRenderOptions().getBefore() != null) {
                String text = option.getRenderOptions().getBefore().getContentText();
                addInlay(editor, token, text, startOffset, lineEndOffSet, lineStartOffSet);
            }
            // 如果装饰选项有后置内容，则添加后置内联
            if (option.getRenderOptions().getAfter() != null) {
                String text = option.getRenderOptions().getAfter().getContentText();
                addInlay(editor, token, text, startOffset, lineEndOffSet, lineStartOffSet);
            }
        } catch (Exception e) {
            LogManager.warn(DecorationService.class, "addInlays:" + e.toString());
        }
    }

    /**
     * Converts the 1-based range to 0-based lines and columns, then highlights with attributes
     * built from the render options registered under the token.
     */
    private void markup(Editor editor, String token, Range range) {
        try {
            // 获取起始行号、结束行号、起始列号、结束列号
            int startLineNumber = range.getStartLineNumber() - 1;
            int endLineNumber = range.getEndLineNumber() - 1;
            int startColumn = range.getStartColumn() - 1;
            int endColumn = range.getEndColumn() - 1;
            // 根据装饰类型获取装饰选项
            DecorationRenderOptions options = decorationRenderOptionsMap.get(token);

            // Nothing is highlighted for a token that was never registered.
            if(options == null){
                return ;
            }
            // 将CSS选项转换为TextAttributes
            TextAttributes attributes = new TextAttributes();
            TextAttributesProcessor processor = new TextAttributesProcessor();
            if (!TextUtils.isEmpty(options.getBackgroundColor())) {
                processor.processCssBackground(attributes, options.getBackgroundColor());
            }
            if (!TextUtils.isEmpty(options.getBorder())) {
                processor.processCssBorder(attributes, options.getBorder());
            }
            if (!TextUtils.isEmpty(options.getBorderColor())) {
                processor.processCssBorderColor(attributes, options.getBorderColor());
            }
            if (!TextUtils.isEmpty(options.getTextDecoration())) {
                processor.processTextDecoration(attributes, options.getTextDecoration());
            }

            // 获取或创建装饰类型对应的RangeHighlighter列表
            List<RangeHighlighter> rangeHighlighters = rangeHighlighterMap.computeIfAbsent(token, k -> new ArrayList<>());
            // 如果装饰选项中的IsWholeLine为true，则对整行进行装饰
            if (options.getIsWholeLine() != null && options.getIsWholeLine()) {
                for (int i = startLineNumber; i <= endLineNumber; i++) {
                    RangeHighlighter rangeHighlighter = editor.getMarkupModel().addLineHighlighter(i, 6000, attributes);
                    rangeHighlighters.add(rangeHighlighter);
                }
                // Returning here keeps whole-line ranges from also getting a character highlight.
                return;
            }

            // 否则，对指定范围的字符进行装饰
            RangeHighlighter rangeHighlighter = editor.getMarkupModel().addRangeHighlighter(CopilotEditorUtils
                            .getLineStartOffsetByLine(editor, startLineNumber)
                            + startColumn,
                    CopilotEditorUtils
                            .getLineStartOffsetByLine(editor, endLineNumber)
                            + endColumn,
                    6000,
                    attributes,
                    HighlighterTargetArea.EXACT_RANGE);
            // Kept so disposeMarkup can remove it later; a range from 1:1 to 1:6 on a line
            // starting at offset 0 highlights offsets 0 to 5.
            rangeHighlighters.add(rangeHighlighter);
        } catch (Exception e) {
            LogManager.warn(DecorationService.class, "markupdChars:" + e.toString());
        }
    }

    // 销毁所有装饰类型的高亮和内联
    public void disposeAll() {
        if (!rangeHighlighterMap.isEmpty()) {
            // Iterates over a copy of the keys because disposeMarkup removes each key from the
            // map, which would break iteration over the live key set.
            Set<String> keysToRemove = new HashSet<>(rangeHighlighterMap.keySet());
            for (String key : keysToRemove) {
                disposeMarkup(key);
            }
        }

        if (!inlaysMap.isEmpty()) {
            Set<String> keysToRemove2 = new HashSet<>(inlaysMap.keySet());
            for (String key : keysToRemove2) {
                disposeInlays(key);
            }
        }
    }

    // 销毁指定装饰类型的高亮和内联
    public void dispose(String token) {
        try {
            disposeMarkup(token);
            disposeInlays(token);
        } catch (Exception e) {
            LogManager.warn(DecorationService.class, "dispose:" + e.toString());
        }
    }

    // 销毁指定装饰类型的高亮
    private void disposeMarkup(String token) {
        List<RangeHighlighter> rangeHighlighters = rangeHighlighterMap.get(token);
        if (!CollectionUtils.isEmpty(rangeHighlighters)) {
            for (RangeHighlighter rangeHighlighter : rangeHighlighters) {
                // The method reference binds this highlighter now, so clearing the list right
                // after does not affect the queued dispose.
                ThreadManager.getInstance().runUiThread(((RangeMarker) rangeHighlighter)::dispose);
            }
            rangeHighlighters.clear();
        }
        rangeHighlighterMap.remove(token);
    }

    // 销毁指定装饰类型的内联
    private void disposeInlays(String token) {
        List<Inlay<?>> inlays = inlaysMap.get(token);
        if (!CollectionUtils.isEmpty(inlays)) {
            for (Inlay<?> inlay : inlays) {
                // Each inlay's dispose is guarded separately, so one failure does not stop the
                // others.
                try {
                    ThreadManager.getInstance().runUiThread(inlay::dispose);
                } catch (Exception e) {
                    LogManager.warn(DecorationService.class, "disposeInlay error: " + e.toString());
                }
            }
            inlays.clear();
        }
        inlaysMap.remove(token);
    }

    // 添加内联
    private void addInlay(Editor editor, String type, String text, int startOffset, int lineEndOffSet , int lineStartOffSet) {
        List<Inlay<?>> inlays = inlaysMap.getOrDefault(type, Collections.emptyList());
        // Disposes an existing valid inlay that sits at startOffset or at the line end and already
        // shows this text, so repeated calls do not stack duplicate hints. The cast expects every
        // stored inlay to use CopilotInlayRender, as addInlay creates them.
        for (Inlay<?> inlay : inlays) {
            // 偏移量相同 直接替换 remove
            if (inlay.isValid() && ( inlay.getOffset() == startOffset  || inlay.getOffset() == lineEndOffSet) && ((CopilotInlayRender)inlay.getRenderer()).getSolutions().contains(text)) {
                inlay.dispose();
            }
        }

        InlayModel inlayModel = editor.getInlayModel();
        String source = editor.getDocument().getText();
        // 获取缩进大小
        int tabSize = editor.getSettings().getTabSize(editor.getProject());

        // Gray text with no background, no color items and no horizontal offset, so the inlay
        // shows just the one text string.
        CopilotInlayRender render = CopilotInlayRender.builder()
                .source(source)
                .solutions(List.of(text))
                .tabSize(tabSize)
                .bgColor(null)
                .fgColor(JBColor.GRAY)
                .offsetX(0)
                .inlayColorItems(null)
                .build();

        Inlay inlay;

        // Inline placement needs startOffset before the line end and isCaretAtEmptyLine to be
        // false; otherwise the text goes after the line end. On a line spanning offsets 40 to 60,
        // startOffset 44 is shown inline, while 61 falls back to offset 60.
        if (startOffset < lineEndOffSet && !CopilotEditorUtils.isCaretAtEmptyLine(editor)) {
            inlay = inlayModel.addInlineElement(startOffset, true, render);
        } else {
            inlay = inlayModel.addAfterLineEndElement(lineEndOffSet, true, render);
        }

        // The list is created here rather than by the getOrDefault above, so the first inlay for a
        // token opens its list.
        List<Inlay<?>> inlaysList = inlaysMap.computeIfAbsent(type,
                k -> new ArrayList<>());
        inlaysList.add(inlay);
    }

}
