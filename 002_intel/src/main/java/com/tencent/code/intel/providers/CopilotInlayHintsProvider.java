/*
 * Shows a clickable block hint above an unindented comment when the caret sits inside that comment
 * and a blank line follows it. The IDE calls getCollectorFor once per file and then feeds each PSI
 * element to the returned collector, which hands it to handleCollect. handleCollect checks, in
 * order, plugin availability, editor disposal, the element type and two settings flags, then the
 * caret and layout, before it adds one hint at the comment start. The hint shows a short label
 * until it is hovered, then swaps to a richer presentation built with the comment text and file.
 * Subclasses only supply the settings key name and the settings type.
 */
package com.tencent.code.intel.providers;

import com.intellij.codeInsight.hints.ImmediateConfigurable;
import com.intellij.codeInsight.hints.InlayHintsCollector;
import com.intellij.codeInsight.hints.InlayHintsProvider;
import com.intellij.codeInsight.hints.InlayHintsSink;
import com.intellij.codeInsight.hints.SettingsKey;
import com.intellij.codeInsight.hints.presentation.ChangeOnHoverPresentation;
import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import com.intellij.lang.Language;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.inlayhints.CopilotInlayPresentation;
import com.tencent.code.intel.ui.inlayhints.OnHoverCopilotInlayPresentation;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.LanguageUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CopilotInlayHintsProvider<T extends BaseState> implements InlayHintsProvider<T> {
    /**
     * Controls whether the provider should be visible in the inlay hints settings.
     * Always returns {@code true}.
     */
    @Override
    public boolean isVisibleInSettings() {
        return true;
    }

    @NotNull
    protected abstract String getKeyName();

    @Override
    public @NotNull SettingsKey<T> getKey() {
        // A new key is built on every call from getKeyName, so the settings are identified by that
        // name alone.
        return new SettingsKey<T>(getKeyName());
    }

    @Override
    public @NotNull
    @Nls(capitalization = Nls.Capitalization.Sentence) String getName() {
        return LocaleManager.get("generate_function");
    }

    /**
     * @return Preview text (sample code) which will be formatted and shown in settings.
     */
    @Nullable
    @Override
    public String getPreviewText() {
        return "<" + "注释符号" + "> " + LocaleManager.get("quick_sort");
    }

    public boolean isLanguageSupported(@NotNull Language language) {
        return LanguageUtils.isGfSpLanguageId(language.getID().toLowerCase(Locale.ROOT));
    }

    @Override
    public @NotNull ImmediateConfigurable createConfigurable(@NotNull T settings) {
        // The change listener is ignored and the panel is empty, so the settings page offers no
        // options for this provider.
        return changeListener -> new JPanel();
    }

    @Override
    public @Nullable InlayHintsCollector getCollectorFor(@NotNull PsiFile psiFile, @NotNull Editor editor, @NotNull T settings, @NotNull InlayHintsSink inlayHintsSink) {
        // The sink and editor passed to collect are used, but psiFile comes from the outer call;
        // the settings argument is never read.
        return (psiElement, editor1, inlayHintsSink1) -> handleCollect(psiFile, psiElement, editor1, inlayHintsSink1);
    }



    public boolean handleCollect(@NotNull PsiFile psiFile,
                                                        @NotNull PsiElement psiElement,
                                                        @NotNull Editor editor,
                                                        @NotNull InlayHintsSink inlayHintsSink) {
        // Every exit returns true, so the IDE keeps walking the tree; an early return only skips
        // this element.
        if (!PluginUtils.isPluginAvailable()) {
            return true;
        }
        if (editor.isDisposed()) {
            return true;
        }
        if (psiElement instanceof PsiComment
                        && CopilotSettingsService.getInstance().isActivate()
                        && CopilotSettingsService.getInstance().isOpenGenerateFunction()) {
            int currentCommentStart = psiElement.getTextOffset();
            String blockText = psiElement.getText();
            //当前光标行
            int currentLineNumber = editor.getCaretModel().getPrimaryCaret().getLogicalPosition().line;
            //获取注释起始行号
            int commentStartLine = editor.offsetToLogicalPosition(currentCommentStart).line;
            //首个`/`或`*`所在列
            int commentStartColumn = editor.offsetToLogicalPosition(currentCommentStart).column;
            //注释结尾行号
            int commentEndLine = editor.offsetToLogicalPosition(currentCommentStart + psiElement.getTextLength()).line;
            //获取下一行的值
            String nextLineText = CopilotEditorUtils.getLineText(editor, currentCommentStart + psiElement.getTextLength(), 1);

            if (nextLineText.trim().isEmpty() && commentStartColumn == 0 && (currentLineNumber >= commentStartLine && currentLineNumber <= commentEndLine)) {
                String tooltipTextNoHover = LocaleManager.get("generate_function_enter");
                // Both presentations share the label and anchor offset. The hover predicate at the
                // next step always returns true, so any mouse hover swaps to the expanded form.
                InlayPresentation noHoverInlayPresentation = new CopilotInlayPresentation(editor, tooltipTextNoHover, currentCommentStart);

                //移入后的InlayPresentation
                InlayPresentation afterHoverInlayPresentation = new OnHoverCopilotInlayPresentation(editor, tooltipTextNoHover, blockText, currentCommentStart, psiFile);
                //利用ChangeOnHoverPresentation转换两者
                InlayPresentation inlayPresentation = new ChangeOnHoverPresentation(noHoverInlayPresentation, () -> afterHoverInlayPresentation, (MouseEvent event) -> true);
                // The arguments mean relatesToPrecedingText true, showAbove true and priority 0,
                // so the hint sits on its own line above the comment start.
                inlayHintsSink.addBlockElement(currentCommentStart, true, true, 0, inlayPresentation);
            }
        }
        return true;
    }
}
