/*
 * Converts IntelliJ editor windows and their open files into the tab group and tab DTOs, and
 * builds TabOperation records for changes to a single tab. Both the whole-group path
 * (convertToDto, then getTabsFromWindow) and the single-tab path (convertToTabOperationData) end
 * in convertToEditorTabDto. That method combines whether the window is current, the selected
 * editor, the pinned and preview state, the unsaved state and an input describing either a plain
 * file URI or a diff's two URIs. Tab ids come from getTabId, so group id plus file URL identifies
 * a tab.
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
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.UriComponents;
import com.tencent.code.intel.apibridge.extension.mainthread.command.MainThreadCommandImplementService;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorTabsConverter {

    /**
     * The group id given to the tabs is read back from the DTO, so every tab in the group carries
     * the same uniqueId used for the group itself; index becomes the view column.
     */
    public static EditorTabGroupDto convertToDto(EditorWindow editorWindow, Project project, int index, int uniqueId) {
        EditorTabGroupDto editorTabGroupDto = new EditorTabGroupDto();
        editorTabGroupDto.setIsActive(isWindowActive(editorWindow, project));
        editorTabGroupDto.setViewColumn(index);
        editorTabGroupDto.setGroupId(uniqueId);
        editorTabGroupDto.setTabs(getTabsFromWindow(editorWindow, project, editorTabGroupDto.getGroupId().intValue()));
        return editorTabGroupDto;
    }
    
    /**
     * oldIndex may be null for operations with no previous position; groupId is stored as given
     * and also narrowed with intValue to build the tab's id.
     */
    public static TabOperation convertToTabOperationData(@NotNull VirtualFile virtualFile, @NotNull EditorWindow window, @NotNull FileEditorManager fileEditorManager, @NotNull TabOperation.TabModelOperationKind operationKind, @NotNull Number index, @NotNull Number groupId, @Nullable Number oldIndex) {
        TabOperation data = new TabOperation();
        data.setKind(operationKind);
        data.setIndex(index);
        data.setGroupId(groupId);
        data.setOldIndex(oldIndex);
        EditorTabDto tab = convertToEditorTabDto(window, virtualFile, fileEditorManager, groupId.intValue());
        data.setTabDto(tab);
        return data;
    }

    /**
     * Uses reference equality, so the result is true only when this exact window object is the
     * project's current window.
     */
    private static Boolean isWindowActive(EditorWindow editorWindow, Project project) {
        FileEditorManagerEx fileEditorManagerEx = FileEditorManagerEx.getInstanceEx(project);
        return fileEditorManagerEx.getCurrentWindow() == editorWindow;
    }
    
    /**
     * Tabs keep the order returned by editorWindow.getFiles(); a window with no files yields an
     * empty list.
     */
    private static List<EditorTabDto> getTabsFromWindow(EditorWindow editorWindow, Project project, Integer groupId) {
        List<EditorTabDto> r = new ArrayList<>();
        Arrays.stream(editorWindow.getFiles()).forEach(it -> {
            EditorTabDto editorTabDto = convertToEditorTabDto(editorWindow, it, FileEditorManager.getInstance(project), groupId);
            r.add(editorTabDto);
        });
        return r;
    }

    private static EditorTabDto convertToEditorTabDto(@NotNull EditorWindow window, @NotNull VirtualFile file, @NotNull FileEditorManager fileEditorManager, Integer groupId) {
        EditorTabDto editorTabDto = new EditorTabDto();
        // The fixed editor id "default" matches the second field that getTabId puts into every tab
        // id.
        editorTabDto.setEditorId("default");
        editorTabDto.setId(getTabId(groupId, file.getUrl()));
        editorTabDto.setLabel(file.getName());
        FileEditor selectedEditor = fileEditorManager.getSelectedEditor(file);
        boolean isActiveWindow = isWindowActive(window, fileEditorManager.getProject());
        // A tab is active only when its window is current and its file's selected editor equals
        // the manager's selected editor, so a file open in two windows is marked active only in
        // the current one.
        editorTabDto.setIsActive(isActiveWindow && selectedEditor != null && selectedEditor.equals(fileEditorManager.getSelectedEditor()));
        EditorComposite composite = window.getComposite(file);
        // With no composite for the file in this window, the tab is reported as neither pinned nor
        // preview.
        if (composite != null) {
            editorTabDto.setIsPinned(composite.isPinned());
            editorTabDto.setIsPreview(composite.isPreview());
        } else {
            editorTabDto.setIsPinned(false);
            editorTabDto.setIsPreview(false);
        }
        editorTabDto.setIsDirty(FileDocumentManager.getInstance().isFileModified(file));
        // A diff tab gets a diff input only when both URIs were stored as user data on the file;
        // otherwise its input is left unset, while every other file gets a text input with its own
        // URI.
        if (file instanceof ChainDiffVirtualFile) {
            ChainDiffVirtualFile diffVirtualFile = (ChainDiffVirtualFile) file;
            UriComponents originalUri = diffVirtualFile.getUserData(MainThreadCommandImplementService.DIFF_ORIGINAL_URI_KEY);
            UriComponents modifiedUri = diffVirtualFile.getUserData(MainThreadCommandImplementService.DIFF_MODIFIED_URI_KEY);
            if (originalUri != null && modifiedUri != null) {
                TextDiffInputDto diffInputDto = new TextDiffInputDto(originalUri, modifiedUri);
                editorTabDto.setInput(diffInputDto);
            }
        } else {
            TextInputDto inputDto = new TextInputDto(VirtualFileUriBean.from(file).getUri());
            editorTabDto.setInput(inputDto);
        }
        return editorTabDto;
    }

    public static String getTabId(Integer groupId, String path) {
        return String.format("%d~%s~%s~%s", groupId, "default", "workbench.editors.files.fileEditorInput", path);
    }
    
}
