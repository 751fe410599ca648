/*
 * Registers an inlay hints provider that gives each editor a fresh
 * InlineChatStreamApplyHintCollector. getCollectorFor resolves the PSI file from the editor's
 * document instead of using the psiFile argument, and returns no collector when the document has
 * no PSI file. The provider has no settings, accepts every language and is hidden from the
 * settings UI.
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

@SuppressWarnings("UnstableApiUsage")
public class InlineChatStreamApplyHintProvider implements InlayHintsProvider<NoSettings> {
	/**
	 * The key id is the same string that getName returns.
	 */
	private static final SettingsKey<NoSettings> KEY = new SettingsKey("InlineChatStreamApplyHints");

	@Nullable
	public InlayHintsCollector getCollectorFor(@NotNull PsiFile psiFile, @NotNull Editor editor,
			@NotNull NoSettings noSettings, @NotNull InlayHintsSink inlayHintsSink) {
		// currentOrDefaultProject supplies a project even when the editor has none.
		PsiFile file = PsiDocumentManager.getInstance(ProjectUtil.currentOrDefaultProject(editor.getProject()))
				.getPsiFile(editor.getDocument());
		return file != null ? new InlineChatStreamApplyHintCollector(file, editor) : null;
	}

	public @NotNull NoSettings createSettings() {
		return new NoSettings();
	}

	public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
		return "InlineChatStreamApplyHints";
	}

	public @NotNull SettingsKey<NoSettings> getKey() {
		return KEY;
	}

	public @Nullable String getPreviewText() {
		return "Hints to generate Inline Chat conversations.";
	}

	@NotNull
	public ImmediateConfigurable createConfigurable(@NotNull NoSettings noSettings) {
		// The configurable shows an empty panel, so only the main checkbox text is visible.
		return new ImmediateConfigurable() {
			public @NotNull JComponent createComponent(@NotNull ChangeListener changeListener) {
				return new JPanel();
			}

			public String getMainCheckboxText() {
				return "Show Coding Copilot Chat Inlay Hints";
			}
		};
	}

	public boolean isLanguageSupported(@NotNull Language language) {
		return true;
	}

	public boolean isVisibleInSettings() {
		return false;
	}
}
