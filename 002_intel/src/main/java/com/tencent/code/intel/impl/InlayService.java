/*
 * Shows a code-completion suggestion in an IntelliJ editor as inlay elements, keeps track of them
 * so they can be removed, and builds the shortcut hint text shown next to them. display is the
 * main path: it can re-indent the first suggestion line, dispose the previous inlays, then add
 * inline and/or block inlays according to an InlayDisplayMode, which getInlayDisplayMode derives
 * from the caret line and the line count. The inlays list is the shared state that every display
 * call refills and disposeAllInlays empties. acceptInlay counts accepts and, after three, sets a
 * settings flag that changes which hint text the tip builders return. The font helpers measure
 * suggestion widths with the editor's italic plain font.
 */
package com.tencent.code.intel.impl;

import com.intellij.ide.ui.AntialiasingType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.impl.FontInfo;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.api.IInlayService;
import com.tencent.code.intel.bean.item.PairedSymbolBean;
import com.tencent.code.intel.bean.item.RepairSymbol;
import com.tencent.code.intel.common.InlayAcceptMode;
import com.tencent.code.intel.common.InlayDisplayMode;
import com.tencent.code.intel.listener.CopilotLookupManagerListener;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.hintpop.CompletionPreviewInsertionHint;
import com.tencent.code.intel.ui.inlay.CopilotInlayRender;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CompletionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.RegexUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;

public class InlayService implements IInlayService {

    /**
     * Every inlay added by the latest display call; disposeInlay disposes and clears them, and
     * getAllInlays hands this same list to callers.
     */
    private List<Inlay<?>> inlays = new CopyOnWriteArrayList<>();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully set reference to
     * other threads.
     */
    private static volatile IInlayService singleton;

    /**
     * Created over the first inlay when the inlay tool setting is on; disposePreviewInsertionHint
     * releases it before the next display.
     */
    private CompletionPreviewInsertionHint completionPreviewInsertionHint;

    /**
     * Held only in this instance; only the tab-over flag it eventually sets is stored in settings.
     */
    private int acceptTipsTime = 0;

    /**
     * The second null check inside the lock keeps two racing threads from both looking up the
     * service; if the lookup throws, a warning is logged and null can be returned.
     */
    public static IInlayService getInstance() {
        try {
            if (singleton == null) {
                synchronized (IInlayService.class) {
                    if (singleton == null) {
                        singleton = ApplicationManager.getApplication().getService(IInlayService.class);
                    }
                }
            }
        } catch (Exception e) {
            LogManager.warn(InlayService.class, e.toString());
        }
        return singleton;
    }

    @Override
    public void acceptInlay() {
        // Counting stops once the flag is set; on the third accept the flag turns on, after which
        // getTabAcceptTips returns an empty string and getLineAcceptTips shows the line-by-line
        // shortcut instead.
        if (!CopilotSettingsService.getInstance().isTabOverTimes()) {
            acceptTipsTime++;
            if (acceptTipsTime >= 3) {
                CopilotSettingsService.getInstance().setTabOverTimes(true);
            }
        }
    }

    /**
     * 获取 inlay最长渲染的宽度
     *
     * @param editor 编辑器
     * @return 宽度
     */
    @Override
    public int calculateWidth(Editor editor, String source, List<String> solutions) {
        // The font is chosen for all lines joined together so a fallback covers any character in
        // any line, then each line is measured on its own and the widest wins; with an empty
        // solutions list the editor component's width is returned.
        FontMetrics metrics = getFontMetrics(editor, getFont(editor, String.join(System.lineSeparator(), solutions)));

        OptionalInt max = solutions.stream().mapToInt(metrics::stringWidth).max();

        return max.orElse(editor.getComponent().getWidth());
    }

    /**
     * 获取当前代码编辑器的文本字体
     *
     * @param editor editor
     * @param source source
     * @return f
     */
    @Override
    public Font getFont(Editor editor, String source) {
        // Italic variant of the scheme's plain font; UIUtil may swap in a fallback font that can
        // show the source text, and the size is re-applied from the scheme afterwards.
        Font font = editor.getColorsScheme().getFont(EditorFontType.PLAIN).deriveFont(Font.ITALIC);
        Font fallbackFont = UIUtil.getFontWithFallbackIfNeeded(font, source);
        return fallbackFont.deriveFont(getFontSize(editor));
    }

    /**
     * 获取字体宽度
     *
     * @param editor editor
     * @param font   font
     * @return f
     */
    @Override
    public FontMetrics getFontMetrics(Editor editor, Font font) {
        FontRenderContext editorContext = FontInfo.getFontRenderContext(editor.getContentComponent());
        // Keeps the editor's transform and fractional-metrics hint but takes antialiasing from the
        // IDE's current scope setting instead of the component's context.
        FontRenderContext context = new FontRenderContext(editorContext.getTransform(),
            AntialiasingType.getKeyForCurrentScope(false), editorContext.getFractionalMetricsHint());
        return FontInfo.getFontMetrics(font, context);
    }

    /**
     * 获取字体大小
     *
     * @param editor editor
     * @return f
     */
    @Override
    public float getFontSize(Editor editor) {
        return editor.getColorsScheme().getEditorFontSize();
    }

    @Override
    public List<Inlay<?>> getAllInlays() {
        return inlays;
    }

    @Override
    public void disposeAllInlays() {
        // Posted to the UI thread because disposing inlays changes the editor's model; display
        // calls disposeInlay directly without this hop.
        ThreadManager.getInstance().runUiThread(this::disposeInlay);
    }

    private void disposeInlay() {
        try {
            if (CollectionUtils.isEmpty(inlays)) {
                return;
            }

            // Null and already invalid inlays are skipped; if a dispose throws, the exception is
            // logged and clear is not reached, so the list keeps its entries.
            for (Inlay<?> inlay : inlays) {
                if (inlay != null && inlay.isValid()) {
                    inlay.dispose();
                }
            }

            inlays.clear();
        } catch (Exception e) {
            LogManager.warn(InlayService.class, "disposeInlay：" + e.toString());
        }
    }

    /**
     * 获取inlay渲染类型，如果是同行且内容总共只有一行，就直接在同行显示所有的inlay
     *
     * @param editor       编辑器
     * @param insertLine   补全插入的行号
     * @param contentLines 补全内容的行数
     * @return InlayDisplayMode
     */
    @Override
    public InlayDisplayMode getInlayDisplayMode(Editor editor, int insertLine, int contentLines) {
        InlayDisplayMode displayMode;
        int currentLine = editor.getCaretModel().getPrimaryCaret().getLogicalPosition().line;
        if (currentLine == insertLine) {
            displayMode = contentLines == 1 ? InlayDisplayMode.AfterLine : InlayDisplayMode.AfterLineAndBlock;
        } else {
            displayMode = InlayDisplayMode.Block;
        }
        return displayMode;
    }

    @Override
    public void display(Editor editor, String source, int offset, List<String> content,
                        InlayDisplayMode mode, InlayAcceptMode acceptMode, int tabSize) {
        try {
            if (CollectionUtils.isEmpty(content)) {
                LogManager.warn(InlayService.class, "Inlay ignore because content is empty");
                return;
            }

            if (CopilotEditorUtils.isInjectedFile(editor)) {
                LogManager.warn(InlayService.class, "Inlay ignore because editor is injected");
                return;
            }
            // Strips from the first line the indentation already present before the caret.
            // Example: caret at column 4 with spaces and first line "        foo": the leading run
            // of eight spaces loses its first four-space match, leaving "    foo". The caret's
            // column is used as the indent count, and the caller's list is changed in place.
            if (ProductService.getInstance().isCompletionIndentFixEnabled()) {
                String firstLine = content.get(0);
                String indentString = RegexUtils.getLeadingIndentation(firstLine);
                int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
                int startOffset = CopilotEditorUtils.getLineStartOffset(editor, caretOffset);
                boolean isUseTabCharacter = editor.getSettings().isUseTabCharacter(editor.getProject());
                int indentCount = Math.max(caretOffset - startOffset, 0);
                String replaceText;
                if (isUseTabCharacter && tabSize > 0) {
                    replaceText = "\t".repeat(indentCount);
                } else {
                    replaceText = " ".repeat(indentCount);
                }
                String fixedIndent = indentString.replaceFirst(replaceText, "");
                firstLine = fixedIndent + firstLine.replaceFirst("^\\s+", "");
                content.set(0, firstLine);
            }
            // Old inlays go first so only one suggestion is on screen at a time.
            disposeInlay();

            boolean hasLookup = CopilotLookupManagerListener.hasLookUp(editor);
            // Inlays are drawn when side-by-side is enabled or no lookup popup is open; otherwise
            // only a warning is logged, and the previous inlays are already gone.
            boolean sideEnable = CopilotSettingsService.getInstance().isSideBySideEnable();
            // 符合条件才渲染Inlay
            if (sideEnable || !hasLookup) {
                // Passes false, so the old hint is disposed without an explicit hide call.
                disposePreviewInsertionHint(false);
                InlayModel inlayModel = editor.getInlayModel();

                // 本行最尾部的偏移量
                int lineEndOffset = CopilotEditorUtils.getLineEndOffset(editor, offset);

                switch (mode) {
                    case AfterLine:
                        // 成对符号补全逻辑
                        PairedSymbolBean pairedSymbolBean = CompletionUtils.getPairedSymbolBean();
                        // When paired-symbol repair data exists, only those closing symbols are
                        // drawn, each as its own inline inlay at its target offset, and content
                        // itself is not shown; symbols with empty render content are skipped.
                        if (pairedSymbolBean != null
                            && !CollectionUtils.isEmpty(pairedSymbolBean.getRepairSymbols())) {
                            // 只显示成对符号
                            for (RepairSymbol repairSymbol : pairedSymbolBean.getRepairSymbols()) {
                                List<String> endSymbols = new ArrayList<>();
                                if (!TextUtils.isEmpty(repairSymbol.getRenderContent())) {
                                    endSymbols.add(repairSymbol.getRenderContent());
                                    inlays.add(inlayModel
                                        .addInlineElement(repairSymbol.getTargetOffset(), true,
                                            new CopilotInlayRender(source, endSymbols, tabSize)));
                                }
                            }
                        } else {
                            if (!CollectionUtils.isEmpty(content) && !TextUtils.isEmpty(content.get(0))) {
                                // 补全位于行尾时，提示文本直接追加在首行尾部
                                if (offset == lineEndOffset) {
                                    // Example at line end: content ["foo()"] becomes one inlay
                                    // "foo()" followed by ten spaces, the shortcut and the tip
                                    // text, or just "foo()" once tips are off.
                                    List<String> newList = content.stream()
                                        .map(s -> s.equals(content.get(0))
                                            ? s + getTabAcceptTips()
                                            : s)
                                        .collect(Collectors.toList());
                                    inlays.add(inlayModel.addInlineElement(offset, true,
                                        new CopilotInlayRender(source, newList, tabSize)));
                                } else {
                                    // Mid-line, the suggestion sits at the caret and the tip goes
                                    // in a separate inlay at the line end, after the text already
                                    // on the line.
                                    inlays.add(inlayModel.addInlineElement(offset, true,
                                        new CopilotInlayRender(source, content, tabSize)));
                                    List<String> inlayTipList = new ArrayList<>(List.of(getTabAcceptTips()));
                                    inlays.add(inlayModel.addInlineElement(lineEndOffset, true,
                                        new CopilotInlayRender(source, inlayTipList, tabSize)));
                                }
                            }
                        }
                        break;

                    case AfterLineAndBlock:
                        // 成对符号补全逻辑
                        PairedSymbolBean pairedSymbolBean2 = CompletionUtils.getPairedSymbolBean();
                        // Same paired-symbol handling as AfterLine, but the block of remaining
                        // lines below is still added afterwards.
                        if (pairedSymbolBean2 != null
                            && !CollectionUtils.isEmpty(pairedSymbolBean2.getRepairSymbols())) {
                            // 只显示成对符号
                            for (RepairSymbol repairSymbol : pairedSymbolBean2.getRepairSymbols()) {
                                List<String> endSymbols = new ArrayList<>();
                                if (!TextUtils.isEmpty(repairSymbol.getRenderContent())) {
                                    endSymbols.add(repairSymbol.getRenderContent());
                                    inlays.add(inlayModel
                                        .addInlineElement(repairSymbol.getTargetOffset(), true,
                                            new CopilotInlayRender(source, endSymbols, tabSize)));
                                }
                            }
                        } else {
                            // 补全位于行尾时，首行内容与逐行接受提示一起显示在本行尾部
                            if (offset == lineEndOffset) {
                                // content.get(0) is reached only with a non-empty list thanks to
                                // the early return at the top. Example: ["if (x) {", "  y();",
                                // "}"] gives "if (x) {" plus the line tip here and a block holding
                                // the other two lines.
                                List<String> firstList =
                                    List.of(content.get(0) + (content.size() > 1 ? getLineAcceptTips() : ""));
                                if (!CollectionUtils.isEmpty(content) && !TextUtils.isEmpty(firstList.get(0))) {
                                    inlays.add(inlayModel.addInlineElement(offset, true,
                                        new CopilotInlayRender(source, firstList, tabSize)));
                                }
                            } else {
                                if (!CollectionUtils.isEmpty(content)) {
                                    inlays.add(inlayModel.addInlineElement(offset, true,
                                        new CopilotInlayRender(source, List.of(content.get(0)), tabSize)));
                                }

                                // The tab tip is empty once the tab-over flag is set or tips are
                                // disabled, and then no tip inlay is added.
                                if (!TextUtils.isEmpty(getTabAcceptTips())) {
                                    inlays.add(inlayModel
                                        .addInlineElement(lineEndOffset, true,
                                            new CopilotInlayRender(source, List.of(getTabAcceptTips()), tabSize)));
                                }
                            }
                        }

                        // 剩余的inlay显示在下一行(从第二行开始显示)
                        if (!CollectionUtils.isEmpty(content) && content.size() > 1) {
                            // Arguments are relatesToPrecedingText true, showAbove false and the
                            // highest priority, so lines two onward appear directly below the
                            // caret line.
                            inlays.add(inlayModel
                                .addBlockElement(offset, true, false, Integer.MAX_VALUE,
                                    new CopilotInlayRender(source, content.subList(1, content.size()), tabSize)));
                        }
                        break;

                    case Block:
                        // The caret is on another line, so the whole content goes into one block
                        // below offset; a line-accept tip is added inline only when there are
                        // several lines.
                        if (!CollectionUtils.isEmpty(content)) {
                            if (content.size() > 1) {
                                if (!TextUtils.isEmpty(getLineAcceptTips())) {
                                    inlays.add(inlayModel.addInlineElement(offset, true,
                                        new CopilotInlayRender(source, List.of(getLineAcceptTips()), tabSize)));
                                }
                            }

                            inlays.add(inlayModel
                                .addBlockElement(offset, true, false, Integer.MAX_VALUE,
                                    new CopilotInlayRender(source, content, tabSize)));
                        }
                        break;

                    default:
                        break;
                }

                if (!inlays.isEmpty() && CopilotSettingsService.getInstance().isShowInlayTool()) {
                    // Anchored to the first inlay added, which is the suggestion itself in most
                    // branches.
                    completionPreviewInsertionHint = new CompletionPreviewInsertionHint(editor, inlays.get(0), offset);
                }

                // addInlineElement and addBlockElement may return null when an inlay cannot be
                // created, so null entries are dropped here.
                inlays = inlays.stream().filter(Objects::nonNull).collect(Collectors.toList());

            } else {
                LogManager.warn(InlayService.class
                    , "Inlay ignore because side-by-side is off and lookup is showing");
            }
        } catch (Exception e) {
            LogManager.warn(InlayService.class, "display:" + e.toString());
        }
    }

    @Override
    public void disposePreviewInsertionHint(boolean hide) {
        if (completionPreviewInsertionHint != null) {
            // With hide true the visible hint is hidden before it is disposed.
            if (hide) {
                completionPreviewInsertionHint.hideHint();
            }
            completionPreviewInsertionHint.dispose();
        }
    }

    /**
     * 获取 逐行接受快捷键和提示文本
     */
    private String getLineAcceptTips() {
        // Returns empty when tips are disabled; before three accepts it falls back to the tab tip,
        // after that it shows the line-by-line action's shortcut, with ten spaces keeping the tip
        // apart from the suggestion.
        if (!CopilotSettingsService.getInstance().isInlayTipEnable()) {
            return "";
        }

        if (!CopilotSettingsService.getInstance().isTabOverTimes()) {
            return getTabAcceptTips();
        } else {
            return " ".repeat(10) +
                ShortCutUtils.getShortcutText("com.tencent.code.intel.action.inlay.AcceptCompletionLineByLineAction", "") +
                " " +
                LocaleManager.get("inlay.line.accept.tips");
        }
    }

    /**
     * 获取 全部接受快捷键和提示文本
     */
    private String getTabAcceptTips() {
        // Empty once the user has accepted three times or tips are disabled; otherwise the
        // accept-all shortcut, empty by default, and its localized message are joined after ten
        // spaces.
        if (CopilotSettingsService.getInstance().isTabOverTimes()) {
            return "";
        }

        if (!CopilotSettingsService.getInstance().isInlayTipEnable()) {
            return "";
        }

        return " ".repeat(10) +
            ShortCutUtils.getShortcutText("com.tencent.code.intel.action.inlay.AcceptCompletionAction", "") +
            " " +
            LocaleManager.get("inlay.all.accept.tips");
    }
}
