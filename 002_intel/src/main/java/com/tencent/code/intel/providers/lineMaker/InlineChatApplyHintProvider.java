/*
 * Registers the inlay hint provider that gives each editor an InlineChatApplyHintCollector, with
 * no settings and no entry in the settings UI. getCollectorFor ignores the psiFile it is handed
 * and looks up the PSI file from the editor's document instead, returning no collector when that
 * lookup finds nothing.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.codeInsight.hints.ChangeListener;
import com.intellij.codeInsight.hints.ImmediateConfigurable;
import com.intellij.codeInsight.hints.InlayHintsCollector;
import com.intellij.codeInsight.hints.InlayHintsProvider;
import com.intellij.codeInsight.hints.InlayHintsSink;
import com.intellij.codeInsight.hints.NoSettings;
import com.intellij.codeInsight.hints.SettingsKey;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InlineChatApplyHintProvider implements InlayHintsProvider<NoSettings> {
    /**
     * The settings key id matches the string getName returns.
     */
    private final static SettingsKey<NoSettings> KEY = new SettingsKey<>("InlineChatApplyHints");
    @Override
    public @org.jetbrains.annotations.Nullable InlayHintsCollector getCollectorFor(@NotNull PsiFile psiFile, @NotNull Editor editor, @NotNull NoSettings noSettings, @NotNull InlayHintsSink inlayHintsSink) {
        // currentOrDefaultProject falls back to the default project when the editor has none, so
        // the PSI lookup always has a project to run in.
        PsiFile file = PsiDocumentManager.getInstance(ProjectUtil.currentOrDefaultProject(editor.getProject())).getPsiFile(editor.getDocument());
        if (file != null) {
            return new InlineChatApplyHintCollector(file,editor);
        } else {
            return null;
        }
    }

    @Override
    public @NotNull NoSettings createSettings() {
        return new NoSettings();
    }

    @Override
    public @NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String getName() {
        return "InlineChatApplyHints";
    }

    @Override
    public @NotNull SettingsKey<NoSettings> getKey() {
        return KEY;
    }

    @Override
    public @Nullable String getPreviewText() {
        return "Hints to generate Inline Chat conversations.";
    }

    @Override
    public @NotNull ImmediateConfigurable createConfigurable(@NotNull NoSettings noSettings) {
        // Gives an empty panel with no options; only the main checkbox text has content.
        return new ImmediateConfigurable() {
            @Override
            public @NotNull JComponent createComponent(@NotNull ChangeListener changeListener) {
                return new JPanel();
            }

            @Override
            public String getMainCheckboxText() {
                return "Show Coding Copilot Chat Inlay Hints";
            }
        };
    }
    @Override
    public boolean isLanguageSupported(@NotNull Language language) {
        return true; // 允许所有语言
    }
    @Override
    public boolean isVisibleInSettings() {
        // Returning false keeps this provider out of the inlay hints settings list, so users
        // cannot switch it off there.
        return false;
    }
}
