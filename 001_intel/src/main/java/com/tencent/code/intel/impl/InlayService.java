/*
 * Shows completion suggestions as inlays in an editor: inline elements on the caret line and block
 * elements below it, all recorded in one list so the next render or dispose call can remove them.
 * The three render entry points, the eight-argument display, the seven-argument display and
 * displayMultiSegment, each dispose the previous inlays first, so only one suggestion is visible
 * at a time, and may attach a preview hint panel to the first inlay. The layout follows
 * InlayDisplayMode: AfterLine puts everything inline, AfterLineAndBlock puts the first line inline
 * and the rest in a block below, and Block puts all content below. acceptInlay counts accepts and,
 * after three, flips a setting that switches the shortcut tips from full-accept to line-by-line
 * text.
 */
package com.tencent.code.intel.impl;

import com.intellij.ide.ui.AntialiasingType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diff.DiffColors;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.impl.FontInfo;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.api.IInlayService;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.bean.item.PairedSymbolBean;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.RepairSymbol;
import com.tencent.code.intel.bean.item.TextSegment;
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
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CompletionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.RegexUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;

public class InlayService implements IInlayService {
    /**
     * Every inlay created by the display methods; disposeInlay disposes and clears them. After
     * each render the field is replaced by a filtered copy without nulls.
     */
    private List<Inlay<?>> inlays = new CopyOnWriteArrayList<>();
    private static volatile IInlayService singleton;

    /**
     * Hint panel for the shown suggestion, replaced on each render when the inlay tool setting is
     * on; disposePreviewInsertionHint releases it.
     */
    private CompletionPreviewInsertionHint completionPreviewInsertionHint;
    /**
     * Accept count for this service instance only; once it reaches 3 the persisted tabOverTimes
     * setting is turned on and no longer counted.
     */
    private int acceptTipsTime = 0;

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


    /**
     * Example: on the third accept the count becomes 3 and tabOverTimes is set, after which
     * getTabAcceptTips returns "" and getLineAcceptTips shows the line-by-line shortcut instead.
     */
    public void acceptInlay() {
        if (!CopilotSettingsService.getInstance().isTabOverTimes()) {
            acceptTipsTime++;
            if (acceptTipsTime >= 3) {
                CopilotSettingsService.getInstance().setTabOverTimes(true);
            }
        }
    }

    /**
     * Calculate the width of the intent inlay emulation block
     *
     * @param editor     Code editor
     * @param sourceCode Source code
     * @param textLines  List of emulated content per line
     * @return Emulated code block width
     */
    public int calculateWidth(Editor editor, String sourceCode, List<String> textLines) {
        // The joined text is only used to pick a fallback font that can draw every character;
        // widths are still measured line by line.
        String text = String.join(System.lineSeparator(), textLines);
        Font font = getFont(editor, text);
        FontMetrics fontMetrics = getFontMetrics(editor, font);

        // Use the width of the widest line
        OptionalInt max = textLines.stream().mapToInt(fontMetrics::stringWidth).max();

        // An empty textLines list gives an empty OptionalInt, so the editor component's width is
        // used.
        return max.orElse(editor.getComponent().getWidth());
    }

    /**
     * Get the font style of rendering code content
     *
     * @param editor     Code editor
     * @param filledText Text to populate
     * @return Simulate code font style
     */
    public Font getFont(Editor editor, String filledText) {
        // Get the font of the code editor. Set the font style to italic
        Font baseFont = editor.getColorsScheme().getFont(EditorFontType.PLAIN).deriveFont(Font.ITALIC);

        // Filling text characters may include Chinese characters, or multiple fonts
        Font font = UIUtil.getFontWithFallbackIfNeeded(baseFont, filledText);

        // Apply the editor font size
        return font.deriveFont(getFontSize(editor));
    }

    /**
     * Get font metrics for rendering code lines
     *
     * @param editor           Code editor
     * @param font             text font
     * @return Font metrics
     */
    public FontMetrics getFontMetrics(Editor editor, Font font) {
        FontRenderContext editorContext = FontInfo.getFontRenderContext(editor.getContentComponent());
        // Keeps the editor's transform and fractional-metrics hint but uses the current
        // antialiasing key, so measured widths follow the editor's scaling.
        FontRenderContext context = new FontRenderContext(
                editorContext.getTransform(),
                AntialiasingType.getKeyForCurrentScope(false),
                editorContext.getFractionalMetricsHint()
        );
        return FontInfo.getFontMetrics(font, context);
    }

    /**
     * Get code editor font size
     *
     * @param editor Code editor
     * @return Code editor font size
     */
    public float getFontSize(Editor editor) {
        // Returned as a float because Font.deriveFont(float) sets the size, while deriveFont(int)
        // would set the style.
        return (float) editor.getColorsScheme().getEditorFontSize();
    }

    public List<Inlay<?>> getAllInlays() {
        return inlays;
    }

    /**
     * Clear all Inlay
     */
    public void disposeAllInlays() {
        // Disposal runs on the UI thread through ThreadManager.
        ThreadManager.getInstance().runUiThread(this::disposeInlay);
    }

    /**
     * Turn off the completion hint of the project
     */
    @Override
    public void disposeAllInlays(Project project) {
        // Unlike the no-argument overload, this only switches the project's completion hint off
        // and leaves the inlays list untouched.
        ThreadManager.getInstance().runUiThread(() -> {
            ExtHostLanguageFeatures.setCompletionHint(project, false);
        });
    }

    // This method is used to dispose/remove all inline elements from the inlays list.
    private void disposeInlay() {
        try {
            // If inlays is empty, return without any action
            if (CollectionUtils.isEmpty(inlays)) {
                return;
            }

            // Iterate through all inlays and dispose of each one if it's valid
            for (Inlay<?> inlay : inlays) {
                // Inlays that are already invalid are skipped but still dropped by the clear
                // below.
                if (inlay != null && inlay.isValid()) {
                    inlay.dispose();
                }
            }

            // Clear the inlays list after disposing the inlays
            inlays.clear();
        } catch (Exception e) {
            // If an exception occurs, log the error with the exception message
            LogManager.warn(InlayService.class, "disposeInlay：" + e.toString());
        }
    }


    /**
     * Get the display mode
     *
     * @param editor         Code editor
     * @param insertedOffset Line of the insertion point
     * @param textLines      Number of emulated content lines
     * @return Display mode
     */
    public InlayDisplayMode getInlayDisplayMode(Editor editor, int insertedOffset, int textLines) {
        InlayDisplayMode type;
        // Judge the current row and the row where the insertion point is located to determine display mode
        int currentLine = editor.getCaretModel().getPrimaryCaret().getLogicalPosition().line;
        if (currentLine == insertedOffset) {
            type = textLines == 1 ? InlayDisplayMode.AfterLine : InlayDisplayMode.AfterLineAndBlock;
        } else {
            type = InlayDisplayMode.Block;
        }
        return type;
    }

    /**
     * Render variant with optional predict styling; tip text comes from getInlayTips and is added
     * only when non-empty.
     */
    public void display(Editor editor, String sourceCode, int insertedOffset, List<String> content, InlayDisplayMode mode, InlayAcceptMode acceptMode, int multiple,boolean isPredict) {
        try {
            Color fgColor = JBColor.GRAY;
            Color bgColor = null;
            if(isPredict){
                // The key falls back to the inserted-diff attributes, so a predicted suggestion
                // gets a background like inserted diff text.
                TextAttributesKey INSERTED = TextAttributesKey.createTextAttributesKey("PATCH_INSERTED", DiffColors.DIFF_INSERTED);
                bgColor = INSERTED.getDefaultAttributes().getBackgroundColor();
                fgColor = ColorUtils.getFontColor();
            }

            // Empty content returns before anything is disposed, so the previous suggestion stays
            // visible.
            if (CollectionUtils.isEmpty(content)) {
                LogManager.warn(InlayService.class, "Inlay ignore because content is empty");
                return;
            }

            if (CopilotEditorUtils.isInjectedFile(editor)) {
                LogManager.warn(InlayService.class, "Inlay ignore because editor is injected");
                return;
            }

            // First clear the previously created Inlay
            disposeInlay();

            boolean hasLookUp = CopilotLookupManagerListener.hasLookUp(editor);
            boolean sideBySideEnable = CopilotSettingsService.getInstance().isSideBySideEnable();
            // With side-by-side off, nothing is drawn while a completion lookup popup is open.
            if (!sideBySideEnable && hasLookUp) {
                LogManager.warn(InlayService.class, "Inlay ignore because side-by-side is off and lookup is showing");
                return;
            }

            // 在显示ghost之前 删除补全提示的hint
            disposePreviewInsertionHint(false);

            InlayModel inlayModel = editor.getInlayModel();

            // Equality with insertedOffset below means the insertion point is at the end of its
            // line.
            int endInsertedOffset = CopilotEditorUtils.getLineEndOffset(editor, insertedOffset);

            switch (mode) {
                case AfterLine:
                    if (!CollectionUtils.isEmpty(content) && !TextUtils.isEmpty(content.get(0))) {
                        // At the line end the tip is appended to the first line inside the same
                        // inlay; otherwise the content goes at the insertion point and the tip
                        // becomes a separate inlay after the existing trailing text.
                        if(insertedOffset == endInsertedOffset){
                            List<String> newContent = content.stream().map(it->{
                                if(it.equals(content.get(0))){
                                    return it+this.getInlayTips(true, isPredict);
                                }else {
                                    return it;
                                }
                            }).collect(Collectors.toList());
                            CopilotInlayRender render = CopilotInlayRender.builder()
                                    .source(sourceCode)
                                    .solutions(newContent)
                                    .tabSize(multiple)
                                    .bgColor(bgColor).fgColor(fgColor)
                                    .build();
                            inlays.add(inlayModel.addInlineElement(insertedOffset, true, render));
                        }else {
                            CopilotInlayRender render = CopilotInlayRender.builder()
                                    .source(sourceCode)
                                    .solutions(content)
                                    .tabSize(multiple)
                                    .bgColor(bgColor).fgColor(fgColor)
                                    .build();
                            inlays.add(inlayModel.addInlineElement(insertedOffset, true, render));
                            //end的tips
                            if(!TextUtils.isEmpty(this.getInlayTips(true, isPredict))) {
                                CopilotInlayRender renderTips = CopilotInlayRender.builder()
                                        .source(sourceCode)
                                        .solutions(List.of(this.getInlayTips(true, isPredict)))
                                        .tabSize(multiple)
                                        .bgColor(bgColor).fgColor(fgColor)
                                        .build();
                                inlays.add(inlayModel.addInlineElement(endInsertedOffset, true, renderTips));
                            }
                        }
                    }
                    break;
                case AfterLineAndBlock:
                    // First line of block elements
                    if (insertedOffset == endInsertedOffset) {
                        // The tip suffix is added only when more lines follow the first.
                        List<String> firstItem = List.of(content.get(0) +
                                (content.size() > 1 ? this.getInlayTips(false, isPredict) : ""));
                        if (!CollectionUtils.isEmpty(content) && !TextUtils.isEmpty(firstItem.get(0))) {
                            CopilotInlayRender render = CopilotInlayRender.builder()
                                    .source(sourceCode)
                                    .solutions(firstItem)
                                    .tabSize(multiple)
                                    .bgColor(bgColor).fgColor(fgColor)
                                    .build();
                            inlays.add(inlayModel.addInlineElement(insertedOffset, true, render));
                        }
                    } else {
                        if (!CollectionUtils.isEmpty(content) && !TextUtils.isEmpty(content.get(0))) {
                            // First line of completion content
                            CopilotInlayRender render = CopilotInlayRender.builder()
                                    .source(sourceCode)
                                    .solutions(List.of(content.get(0)))
                                    .tabSize(multiple)
                                    .bgColor(bgColor).fgColor(fgColor)
                                    .build();
                            inlays.add(inlayModel.addInlineElement(insertedOffset, true, render));
                        }

                        //end的tips
                        if(!TextUtils.isEmpty(this.getInlayTips(true, isPredict))) {
                            CopilotInlayRender renderTips = CopilotInlayRender.builder()
                                    .source(sourceCode)
                                    .solutions(List.of(this.getInlayTips(true, isPredict)))
                                    .tabSize(multiple)
                                    .bgColor(bgColor).fgColor(fgColor)
                                    .build();
                            inlays.add(inlayModel.addInlineElement(endInsertedOffset, true, renderTips));
                        }
                    }

                    // Subsequent lines of code continue below this block
                    if (!CollectionUtils.isEmpty(content) && content.size() > 1) {
                        CopilotInlayRender render = CopilotInlayRender.builder()
                                .source(sourceCode)
                                .solutions(content.subList(1, content.size()))
                                .tabSize(multiple)
                                .bgColor(bgColor).fgColor(fgColor)
                                .build();
                        // Remaining lines go in one block below the line, with the highest
                        // priority among block inlays at that offset.
                        inlays.add(inlayModel.addBlockElement(insertedOffset, true, false,
                                Integer.MAX_VALUE, render));
                    }

                    break;
                case Block:
                    if (!CollectionUtils.isEmpty(content)) {
                        //start的tips
                        if(!TextUtils.isEmpty(this.getInlayTips(false, isPredict))) {
                            CopilotInlayRender render = CopilotInlayRender.builder()
                                    .source(sourceCode)
                                    .solutions(List.of(
                                            this.getInlayTips(false, isPredict)
                                    ))
                                    .tabSize(multiple)
                                    .bgColor(bgColor).fgColor(fgColor)
                                    .build();
                            inlays.add(inlayModel.addInlineElement(insertedOffset, true, render));
                        }
                        //code
                        CopilotInlayRender render = CopilotInlayRender.builder()
                                .source(sourceCode)
                                .solutions(content)
                                .tabSize(multiple)
                                .bgColor(bgColor).fgColor(fgColor)
                                .build();
                        // Block mode draws all content below the line, after an optional inline
                        // tip at the insertion point.
                        inlays.add(inlayModel.addBlockElement(insertedOffset, true, false, Integer.MAX_VALUE,
                                render));
                    }
                    break;
            }

            if (!inlays.isEmpty() && CopilotSettingsService.getInstance().isShowInlayTool()) {
                // The hint panel is anchored to the first inlay created.
                completionPreviewInsertionHint = new CompletionPreviewInsertionHint(editor, inlays.get(0), insertedOffset);
            }
            // addInlineElement and addBlockElement may return null, so nulls are removed before
            // the list is kept.
            inlays = inlays.stream().filter(Objects::nonNull).collect(Collectors.toList());
        } catch (Exception e) {
            LogManager.warn(InlayService.class, "display:" + e.toString());
        }
    }

    /**
     * Render variant used through the interface: it can re-indent the first line, shows only
     * paired closing symbols when there are any, and uses the tab and line accept tips.
     */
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
            // Example: the caret is 4 characters after the line start, spaces are used, and
            // indentString holds 8 spaces; replaceText is 4 spaces, the first match is removed
            // leaving 4, and those 4 replace the first line's own leading whitespace. With the
            // caret at the line start replaceText is "" and the indent is kept whole.
            if (ProductService.getInstance().isCompletionIndentFixEnabled()) {
                String firstLine = content.get(0);
                String indentString = RegexUtils.getLeadingIndentation(firstLine);
                int caretOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
                int startOffset = CopilotEditorUtils.getLineStartOffset(editor, caretOffset);
                boolean isUseTabCharacter = editor.getSettings().isUseTabCharacter(editor.getProject());
                // Clamped so a caret before the computed line start cannot give a negative repeat
                // count.
                int indentCount = Math.max(caretOffset - startOffset, 0);
                String replaceText;
                // Tab characters are used only when the editor uses tabs and tabSize is positive.
                if (isUseTabCharacter && tabSize > 0) {
                    replaceText = "\t".repeat(indentCount);
                } else {
                    replaceText = " ".repeat(indentCount);
                }
                // replaceFirst treats replaceText as a regex; runs of spaces or tabs match
                // literally.
                String fixedIndent = indentString.replaceFirst(replaceText, "");
                firstLine = fixedIndent + firstLine.replaceFirst("^\\s+", "");
                // Writes the re-indented line back into the caller's list, so content must be
                // mutable.
                content.set(0, firstLine);
            }
            // As in the other overload, old inlays are removed before the lookup check.
            disposeInlay();

            boolean hasLookup = CopilotLookupManagerListener.hasLookUp(editor);
            boolean sideEnable = CopilotSettingsService.getInstance().isSideBySideEnable();
            // 符合条件才渲染Inlay
            if (sideEnable || !hasLookup) {
                disposePreviewInsertionHint(false);
                InlayModel inlayModel = editor.getInlayModel();

                // 本行最尾部的偏移量
                int lineEndOffset = CopilotEditorUtils.getLineEndOffset(editor, offset);

                switch (mode) {
                    case AfterLine:
                        // 成对符号补全逻辑
                        PairedSymbolBean pairedSymbolBean = CompletionUtils.getPairedSymbolBean();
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
                                    List<String> newList = content.stream()
                                        .map(s -> s.equals(content.get(0))
                                            ? s + getTabAcceptTips()
                                            : s)
                                        .collect(Collectors.toList());
                                    inlays.add(inlayModel.addInlineElement(offset, true,
                                        new CopilotInlayRender(source, newList, tabSize)));
                                } else {
                                    inlays.add(inlayModel.addInlineElement(offset, true,
                                        new CopilotInlayRender(source, content, tabSize)));
                                    // Wrapped in an ArrayList so the renderer gets a mutable list.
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
                                // The line-accept tip is appended only when more lines follow.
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

                                // Away from the line end, the tab-accept tip is shown at the line
                                // end instead.
                                if (!TextUtils.isEmpty(getTabAcceptTips())) {
                                    inlays.add(inlayModel
                                        .addInlineElement(lineEndOffset, true,
                                            new CopilotInlayRender(source, List.of(getTabAcceptTips()), tabSize)));
                                }
                            }
                        }

                        // 剩余的inlay显示在下一行(从第二行开始显示)
                        if (!CollectionUtils.isEmpty(content) && content.size() > 1) {
                            // Lines from the second onward go in one block below the offset's
                            // line, with the highest priority among block inlays there.
                            inlays.add(inlayModel
                                .addBlockElement(offset, true, false, Integer.MAX_VALUE,
                                    new CopilotInlayRender(source, content.subList(1, content.size()), tabSize)));
                        }
                        break;

                    case Block:
                        if (!CollectionUtils.isEmpty(content)) {
                            // A single-line block gets no inline tip; multi-line content gets the
                            // line-accept tip at the offset.
                            if (content.size() > 1) {
                                if (!TextUtils.isEmpty(getLineAcceptTips())) {
                                    inlays.add(inlayModel.addInlineElement(offset, true,
                                        new CopilotInlayRender(source, List.of(getLineAcceptTips()), tabSize)));
                                }
                            }

                            // The whole content, first line included, is drawn below the line.
                            inlays.add(inlayModel
                                .addBlockElement(offset, true, false, Integer.MAX_VALUE,
                                    new CopilotInlayRender(source, content, tabSize)));
                        }
                        break;

                    default:
                        break;
                }

                // Same anchoring as the other overload, with the extra flag the hint constructor
                // accepts.
                if (!inlays.isEmpty() && CopilotSettingsService.getInstance().isShowInlayTool()) {
                    completionPreviewInsertionHint = new CompletionPreviewInsertionHint(editor, inlays.get(0), offset, true);
                }

                inlays = inlays.stream().filter(Objects::nonNull).collect(Collectors.toList());

            } else {
                // Reached when side-by-side is off and a lookup is open; the old inlays were
                // already disposed above.
                LogManager.warn(InlayService.class
                    , "Inlay ignore because side-by-side is off and lookup is showing");
            }
        } catch (Exception e) {
            LogManager.warn(InlayService.class, "display:" + e.toString());
        }
    }

    /**
     * Disposes any existing hint, hiding it first only when isCurrentEditor is true; the display
     * methods pass false.
     */
    public void disposePreviewInsertionHint(boolean isCurrentEditor) {
        if (completionPreviewInsertionHint != null) {
            if (isCurrentEditor) {
                completionPreviewInsertionHint.hideHint();
            }
            completionPreviewInsertionHint.dispose();
        }
    }

    private String getInlayTips(boolean isNum, boolean isPredict) {
        return "";
    }

    /**
     * Display code completion results in multiple segments
     *
     * @param editor      Code editor
     * @param sourceCode  Source code
     * @param segments    List of text segments, each segment contains location and text content
     * @param acceptMode  Completion acceptance mode
     * @param multiple    Tab size
     * @param isPredict   Whether it is predictive completion
     */
    @Override
    public void displayMultiSegment(Editor editor, String sourceCode, List<TextSegment> segments,
                                    InlayAcceptMode acceptMode, int multiple, boolean isPredict) {
        // Draws each text segment inline at its own line and character position, so one suggestion
        // can touch several places in the document.
        try {
            if (CollectionUtils.isEmpty(segments)) {
                LogManager.warn(InlayService.class, "Multi-segment display: no segments to display");
                return;
            }

            if (CopilotEditorUtils.isInjectedFile(editor)) {
                LogManager.warn(InlayService.class, "Multi-segment display: editor is injected");
                return;
            }

            // First clear the previously created Inlay
            disposeInlay();

            // Clear the completion prompt hint
            disposePreviewInsertionHint(false);

            // Set the display effect
            Color fgColor = JBColor.GRAY;
            Color bgColor = null;
            if (isPredict) {
                TextAttributesKey INSERTED = TextAttributesKey.createTextAttributesKey("PATCH_INSERTED", DiffColors.DIFF_INSERTED);
                bgColor = INSERTED.getDefaultAttributes().getBackgroundColor();
                fgColor = ColorUtils.getFontColor();
            }

            InlayModel inlayModel = editor.getInlayModel();

            // Add multiple text segment completion results
            for (int i = 0; i < segments.size(); i++) {
                TextSegment segment = segments.get(i);
                Position position = segment.getPosition();
                String text = segment.getText();

                // Calculate the offset position of this text segment in the document
                int insertedOffset = editor.getDocument().getLineStartOffset(position.getLine())
                        + position.getCharacter() - 1;
                // Ensure the adjusted offset does not exceed the maximum of the row
                try {
                    int lineEnd = editor.getDocument().getLineEndOffset(position.getLine());
                    // Example: a line spanning offsets 100 to 120 with character 30 gives 129,
                    // which is clamped to 120.
                    if (insertedOffset > lineEnd) {
                        insertedOffset = lineEnd;
                    }
                } catch (Exception e) {
                    // When the line end cannot be read, the unclamped offset is kept.
                    LogManager.warn(InlayService.class, "Failed to adjust multi-segment offset: " + e);
                }

                // Handle text spanning multiple lines
                if (text.contains("\n")) {
                    // The limit -1 keeps trailing empty strings, so "a\n" gives ["a", ""]; every
                    // line goes into one inline element rather than a block.
                    String[] lines = text.split("\n", -1);
                    List<String> lineList = Arrays.asList(lines);

                    CopilotInlayRender render = CopilotInlayRender.builder()
                            .source(sourceCode)
                            .solutions(lineList)
                            .tabSize(multiple)
                            .bgColor(bgColor)
                            .fgColor(fgColor)
                            .build();

                    Inlay<?> inlay = inlayModel.addInlineElement(insertedOffset, true, render);
                    // A null inlay is skipped here, and the list is also filtered for nulls at the
                    // end.
                    if (inlay != null) {
                        inlays.add(inlay);
                    }
                } else {
                    // If there is only one line of text, use a single line fill
                    CopilotInlayRender render = CopilotInlayRender.builder()
                            .source(sourceCode)
                            .solutions(List.of(text))
                            .tabSize(multiple)
                            .bgColor(bgColor)
                            .fgColor(fgColor)
                            .build();

                    Inlay<?> inlay = inlayModel.addInlineElement(insertedOffset, true, render);
                    if (inlay != null) {
                        inlays.add(inlay);
                    }
                }
            }

            // Create Inlay tool panel
            if (!inlays.isEmpty() && CopilotSettingsService.getInstance().isShowInlayTool()) {
                // The hint is anchored at the first segment's inlay offset.
                completionPreviewInsertionHint = new CompletionPreviewInsertionHint(editor, inlays.get(0),
                        inlays.get(0).getOffset());
            }

            inlays = inlays.stream().filter(Objects::nonNull).collect(Collectors.toList());
        } catch (Exception e) {
            LogManager.warn(InlayService.class, "displayMultiSegment: " + e.toString());
        }
    }

    /**
     * 获取 逐行接受快捷键和提示文本
     */
    private String getLineAcceptTips() {
        // Returns "" when tips are off; before three accepts it shows the full-accept tip instead;
        // after that it shows ten spaces of padding, the line-by-line accept shortcut and the
        // localized line tip.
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
        // Returns "" once tabOverTimes is set or tips are off; otherwise ten spaces of padding,
        // the accept-all shortcut (empty if none is bound) and the localized tip text.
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
