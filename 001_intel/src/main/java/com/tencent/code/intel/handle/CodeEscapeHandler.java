/*
 * Replaces the editor's Esc action so that pressing Esc first clears completion state: inline
 * inlays, language-feature state, decorations and the inlay hint list. It then runs the original
 * Esc handler if that handler is enabled. isEnabledForCaret takes the key whenever inline
 * completions or hints are showing; otherwise it falls back to the original handler's enablement.
 */
package com.tencent.code.intel.handle;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.tencent.code.intel.apibridge.Decoration.DecorationService;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;

import javax.annotation.Nullable;

/**
 * esc 键相关处理
 */
public class CodeEscapeHandler extends EditorActionHandler {
	public static final String ACTION_ID = "EditorEscape";
	/**
	 * Original handler, kept so that default Esc behaviour still runs after cleanup.
	 */
	private EditorActionHandler originalEscHandler;

	/**
	 * 绑定原始ESC快捷键监听
	 *
	 * @param myOriginalHandler 原始ESC快捷键
	 */
	public CodeEscapeHandler(EditorActionHandler myOriginalHandler) {
		this.originalEscHandler = myOriginalHandler;
	}

	@Override
	public void doExecute(Editor editor, @Nullable Caret caret, DataContext dataContext) {
		LogManager.info(this.getClass(), "handle--esc");

		// 如果有补全，则清空补全
		InlayService.getInstance().disposeAllInlays();
		//补全角标
		ExtHostLanguageFeatures.clear(editor.getProject());
		DecorationService.getInstance(editor.getProject()).disposeAll();
		//补全列表
		CopilotEditorUtils.hideInlayHintsSink(editor);
        //如果没有提示，则恢复默认
		if (originalEscHandler.isEnabled(editor, caret, dataContext)) {
			// Cleanup above always runs first, so one Esc press both dismisses suggestions and
			// performs the default action when that is enabled.
			originalEscHandler.execute(editor, caret, dataContext);
		}
	}

	@Override
	public boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
		// Both inline inlays and the hint list must be empty before enablement is deferred to the
		// original handler.
		if (CollectionUtils.isEmpty(InlayService.getInstance().getAllInlays()) && CopilotEditorUtils.isInlayHintsSinkEmpty(editor)) {
			// 如果没有行内补全和交互型补齐，允许ESC快捷键兜底
			return originalEscHandler.isEnabled(editor, caret, dataContext);
		}
		// 优先使用行内提示的ESC逻辑
		return true;
	}
}
