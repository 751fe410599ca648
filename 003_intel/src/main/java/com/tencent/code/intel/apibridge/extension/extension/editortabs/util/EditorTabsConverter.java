/*
 * Converts the IDE's editor windows and open files into tab-group and tab DTOs, and wraps a single
 * tab change into a TabOperation. convertToDto builds a group from a window and fills its tabs by
 * running each open file of that window through convertToEditorTabDto. convertToTabOperationData
 * reuses the same per-file conversion for one file. Whether a group or a tab is active depends on
 * whether its window is the project's current window. Tab ids come from getTabId, which combines
 * the group id and the file URL, so the same file open in two groups gets two distinct ids.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.util;

import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.EditorComposite;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.EditorTabDto;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.EditorTabGroupDto;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.TabOperation;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.TextDiffInputDto;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.TextInputDto;
import com.tencent.code.intel.apibridge.extension.mainthread.command.MainThreadCommandImplementService;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 编辑器组和标签页转换器
 */
public class EditorTabsConverter {

	/**
	 * 将EditorWindow转换为EditorTabGroupDto
	 */
	public static EditorTabGroupDto convertToDto(EditorWindow editorWindow, Project project, int groupIndex, int groupId) {
		EditorTabGroupDto dto = new EditorTabGroupDto();

		dto.setIsActive(isWindowActive(editorWindow, project));
		dto.setViewColumn(groupIndex);
		dto.setGroupId(groupId);

		// The tabs get the same group id that was set on the group just above, so every tab id in
		// this group carries that group's prefix.
		dto.setTabs(getTabsFromWindow(editorWindow, project, dto.getGroupId().intValue()));

		return dto;
	}

	public static TabOperation convertToTabOperationData(@NotNull VirtualFile virtualFile,
			@NotNull EditorWindow window, @NotNull FileEditorManager fileEditorManager,
			@NotNull TabOperation.TabModelOperationKind operationKind,
			@NotNull Number index, @NotNull Number groupId, @Nullable Number oldIndex) {
		TabOperation data = new TabOperation();
		data.setKind(operationKind);
		data.setIndex(index);
		data.setGroupId(groupId);
		data.setOldIndex(oldIndex);

		// Built with the same group id and conversion as getTabsFromWindow, so the operation's tab
		// id matches the id the same file has in a full group snapshot.
		EditorTabDto tabDto = convertToEditorTabDto(window, virtualFile, fileEditorManager, groupId.intValue());
		data.setTabDto(tabDto);

		return data;
	}

	private static Boolean isWindowActive(EditorWindow editorWindow, Project project) {
		FileEditorManagerEx manager = FileEditorManagerEx.getInstanceEx(project);
		// Identity comparison: true only when this exact window object is the manager's current
		// window.
		return manager.getCurrentWindow() == editorWindow;
	}

	/**
	 * 从编辑器窗口获取标签页列表
	 */
	private static List<EditorTabDto> getTabsFromWindow(EditorWindow editorWindow, Project project, Integer groupId) {
		List<EditorTabDto> tabs = new ArrayList<>();
		// Tabs keep the order in which the window returns its files.
		Arrays.stream(editorWindow.getFiles()).forEach(file -> {
			EditorTabDto tabDto = convertToEditorTabDto(editorWindow, file, FileEditorManager.getInstance(project), groupId);
			tabs.add(tabDto);
		});

		return tabs;
	}

	private static EditorTabDto convertToEditorTabDto(@NotNull EditorWindow window,
			@NotNull VirtualFile file,
			@NotNull FileEditorManager fileEditorManager, Integer groupId) {
		EditorTabDto tabDto = new EditorTabDto();
		tabDto.setEditorId("default");// 新窗口默认文件编辑器类型
		tabDto.setId(getTabId(groupId, file.getUrl()));
		tabDto.setLabel(file.getName());
		FileEditor selectedEditor = fileEditorManager.getSelectedEditor(file);
		boolean isActiveWindow = isWindowActive(window, fileEditorManager.getProject());
		// A tab is active only when its window is current and this file's selected editor is the
		// manager's overall selected editor, so a file in a non-current window is never active.
		tabDto.setIsActive(isActiveWindow && selectedEditor != null && selectedEditor.equals(fileEditorManager.getSelectedEditor()));

		EditorComposite composite = window.getComposite(file);
		// With no composite for the file in this window, the tab is reported as neither pinned nor
		// preview.
		if (composite != null) {
			tabDto.setIsPinned(composite.isPinned());
			tabDto.setIsPreview(composite.isPreview());
		} else {
			tabDto.setIsPinned(false);
			tabDto.setIsPreview(false);
		}

		tabDto.setIsDirty(FileDocumentManager.getInstance().isFileModified(file));

		// Diff tabs take both URIs from user data on the diff file; if either URI is missing, the
		// tab is left with no input.
		if (file instanceof ChainDiffVirtualFile diffVirtualFile) {
			// diff file tab
			var originalUri = diffVirtualFile.getUserData(MainThreadCommandImplementService.DIFF_ORIGINAL_URI_KEY);
			var modifiedUri = diffVirtualFile.getUserData(MainThreadCommandImplementService.DIFF_MODIFIED_URI_KEY);

			if (originalUri != null && modifiedUri != null) {
				TextDiffInputDto diffInputDto = new TextDiffInputDto(originalUri, modifiedUri);
				tabDto.setInput(diffInputDto);
			}
		} else {
			TextInputDto inputDto = new TextInputDto(VirtualFileUriBean.from(file).getUri());
			tabDto.setInput(inputDto);
		}

		return tabDto;
	}

	public static String getTabId(Integer groupId, String path) {
		return String.format("%d~%s~%s~%s", groupId, "default", "workbench.editors.files.fileEditorInput", path);
	}

}
