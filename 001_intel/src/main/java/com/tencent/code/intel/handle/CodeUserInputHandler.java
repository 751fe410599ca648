/*
 * Marks each PsiFile with a user-data value to tell typed, copied and pasted edits apart from
 * other document changes. The typing, copy and paste hooks stamp the current time. The deprecated
 * edit helpers stamp either the time or the IGNORE_VALUE sentinel before they change the document.
 * isValidInput reads and clears the stamp once per change and accepts a change that comes within
 * 1000 ms of its stamp. isIgnoreChange only peeks for the sentinel, without clearing it.
 * insertGlobal inserts text at the caret of the selected editor.
 */
package com.tencent.code.intel.handle;

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.common.EditorCommandName;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 识别用户键入，复制粘贴，排除补全的行为
 */
public class CodeUserInputHandler extends TypedHandlerDelegate implements CopyPastePreProcessor {
	/**
	 * Per-file marker holding either a millisecond timestamp or IGNORE_VALUE; null means no
	 * marker.
	 */
	private static final Key<Long> USER_INPUT_KEY = Key.create("gf_copilot.user.input");
	/**
	 * Sentinel compared by equality; it is far below any currentTimeMillis value, so it cannot be
	 * mistaken for a real stamp.
	 */
	private static final Long IGNORE_VALUE = 10001L;

	/**
	 * 插入文本
	 */
	public static void insertGlobal(Project project, String text) {
		// Runs on the UI thread inside a write command, which document edits require; the command
		// name groups the insertion for undo.
		ThreadManager.getInstance().runUiThreadSave(
				() -> WriteCommandAction.runWriteCommandAction(
						project,
						EditorCommandName.TRIGGER_COMPLETION.ACCEPT_CHAT.getName(),
						"",
						() -> {
							Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
							// With no selected editor, or a disposed one, nothing is inserted.
							if (editor != null && !editor.isDisposed()) {
								int offset = editor.getCaretModel().getOffset();
								Document document = editor.getDocument();
								document.insertString(offset, text);
							}
						}
				)
		);
	}

	/**
	 * 限制插入读取数据是否为用户的
	 *
	 * @param valid    是否用户输入-接受补全数据延时插入，填false-做回调禁止，特别限制
	 */
	@Deprecated
	public static void insertString(boolean valid, PsiFile file, Document document, int offset, @NonNls @NotNull CharSequence s) {
		// Null or empty text returns before any marking, so the file's marker stays unchanged.
		if (TextUtils.isEmpty(s)) {
			return;
		}

		LogManager.info(CodeUserInputHandler.class, "插入数据：" + s);
		try {
			if (valid) {
				//有效输入，标记
				validUserInput(file);
			} else {
				//无效输入--更新忽略标记
				setSerInput(file, IGNORE_VALUE);
			}
			//判断是否正常，做个反错
			int max = document.getTextLength();
			// Offsets past the end are clamped to the document length, e.g. offset 120 with length
			// 100 inserts at 100. Other failures from insertString are logged and swallowed by the
			// catch below.
			if (offset > max) {
				LogManager.warn(CodeUserInputHandler.class, "insertString,取最大值:" + offset + ":" + max);
				offset = max;
			}
			document.insertString(offset, s);
		} catch (Exception e) {
			LogManager.warn(CodeUserInputHandler.class, "insertString-插入数据异常：" + e.getMessage());
		}
	}

	@Deprecated
	public static void replaceString(boolean isValid, PsiFile file, Document document, int startOffset, int endOffset, @NotNull CharSequence s) {
		LogManager.info(CodeUserInputHandler.class, "替换数据：" + s);
		if (isValid) {
			//有效输入，标记
			validUserInput(file);
		} else {
			//无效输入--更新忽略标记
			setSerInput(file, IGNORE_VALUE);
		}
		// Unlike insertString, there is no empty check or catch here, so any exception from
		// replaceString reaches the caller.
		document.replaceString(startOffset, endOffset, s);
	}

	@Deprecated
	public static void deleteString(boolean valid, PsiFile file, Document document, int startOffset, int endOffset) {
		LogManager.info(CodeUserInputHandler.class, "删除数据：" + startOffset + "-" + endOffset);
		if (valid) {
			//有效输入，标记
			validUserInput(file);
		} else {
			//无效输入--更新忽略标记
			setSerInput(file, IGNORE_VALUE);
		}
		document.deleteString(startOffset, endOffset);
	}

	/**
	 * 判断是否忽略的变更
	 *
	 * @return 是否忽略
	 */
	public static boolean isIgnoreChange(PsiFile file) {
		if (file == null) {
			return false;
		}
		// The marker is only read here, not cleared, so a later isValidInput call still sees it.
		Long lastUserInputTime = USER_INPUT_KEY.get(file);
		if (lastUserInputTime == null) {
			return false;
		}
		if (lastUserInputTime.equals(IGNORE_VALUE)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断数据变更是否认为是合法的用户复制粘贴
	 */
	public static boolean isValidInput(PsiFile file, DocumentEvent event) {
		if (file == null) {
			return false;
		}
		Long lastUserInputTime = USER_INPUT_KEY.get(file);
		if (lastUserInputTime == null) {
			//没有标记时，根据变更内容进行检查判断
			if (event != null) {
				//新增数据，旧长度为空，且为Tab或换行符-允许
				if (event.getNewLength() > 0 && event.getOldLength() == 0) {
					if (!TextUtils.isEmpty(event.getNewFragment().toString())) {
						// trim() strips tabs and newlines as well as spaces, so any insertion made
						// only of whitespace, e.g. "\n    ", trims to "" and matches.
						boolean isTabOrEnter = event.getNewFragment().toString().trim().matches("[\t\n]*");
						if (isTabOrEnter) {
							//对于空格或缩进、Tab、换行允许
							return true;
						}
					}
				}
				//新数据为空、旧数据存在-视为删除，允许
				return event.getNewLength() == 0 && event.getOldLength() > 0;
			} else {
				return false;
			}
		}
		//还原标记
		USER_INPUT_KEY.set(file, null);
		if (lastUserInputTime.equals(IGNORE_VALUE)) {
			//恒定值，视为无效变更
			return false;
		} else {
			//变更时间与后续变更时间在允许范围内-复制粘贴，不包含补全
			return System.currentTimeMillis() - lastUserInputTime <= 1000;
		}
	}

	/**
	 * 通知文件变更--有效
	 */
	public static void validUserInput(PsiFile psiFile) {
		setSerInput(psiFile, System.currentTimeMillis());
	}

	/**
	 * 设置用户输入
	 */
	public static void setSerInput(PsiFile psiFile, Long currentTimestamp) {
		// A null file is ignored, so no marker is set.
		if (psiFile != null) {
			USER_INPUT_KEY.set(psiFile, currentTimestamp);
		}
	}

	@Override
	@NotNull
	public TypedHandlerDelegate.Result beforeCharTyped(char c, @NotNull Project project,
													   @NotNull Editor editor, @NotNull PsiFile file,
													   @NotNull FileType fileType) {
		// 键盘输入的字符	 有效
		validUserInput(file);
		// 不改变代码，继续执行
		TypedHandlerDelegate.Result result = Result.CONTINUE;
		return result;
	}

	@Override
	@NotNull
	public TypedHandlerDelegate.Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
		// 继续执行
		TypedHandlerDelegate.Result result = super.charTyped(c, project, editor, file);
		return result;
	}

	@Nullable
	public String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets,
								   String text) {
		// Copying does not edit the document, but the stamp makes a change within the next second
		// count as valid.
		validUserInput(file);
		return text;
	}

	@NotNull
	public String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text,
									RawText rawText) {
		// 复制粘贴	有效
		validUserInput(file);
		return text;
	}

}
