/*
 * Keeps the extension host's view of editor tab groups in step with the IDE's editor windows over
 * RPC. Each window becomes a group whose id is the window's hashCode, and editorTabGroupDtos holds
 * the last snapshot keyed by that id. updateAllWindows rebuilds the groups, compares them with the
 * snapshot, sends a full model, group updates or per-tab update and move operations, and then
 * replaces the snapshot. tabSwitched sends a single tab update without touching the snapshot, and
 * every send ignores the response.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs;

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.EditorTabDto;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.EditorTabGroupDto;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.TabOperation;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.util.EditorTabsConverter;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ExtHostEditorTabs {

    private final RPCProtocol rpcChannel;

    /**
     * Starts empty, so when any window exists, calling updateAllWindows without prior
     * initialisation sends the full model as the group count grows from zero.
     */
    private Map<Integer, EditorTabGroupDto> editorTabGroupDtos = new HashMap<>();

    public ExtHostEditorTabs(RPCProtocol rpcChannel) {
        this.rpcChannel = rpcChannel;
    }

    public void initializeEditorTabs(Project project) {
        var editorTabGroupDtos = getEditorTabGroupDtos(project);
        acceptEditorTabModel(editorTabGroupDtos);
        // The cache is filled only after the full model is sent, so later diffs compare against
        // what the host received.
        updateLocalCache(editorTabGroupDtos);
    }
    public void updateAllWindows(Project project) {
        var map = new HashMap<Integer, EditorTabGroupDto>();
        var newGroups = getEditorTabGroupDtos(project);
        boolean needCallAcceptEditorTab = false;
        // 扩展切分视图
        if (newGroups.size() > editorTabGroupDtos.size()) {
            acceptEditorTabModel(newGroups);
        }
        for (EditorTabGroupDto groupDto : newGroups) {
            var id = groupDto.getGroupId().intValue();
            if (editorTabGroupDtos.get(id) != null) {
                var originGroup = editorTabGroupDtos.get(id);
                // 更新状态
                if (originGroup.checkNeedUpdate(groupDto)) {
                    acceptTabGroupUpdate(groupDto);
                }
                if (originGroup.getTabs().size() != groupDto.getTabs().size()) {
                    needCallAcceptEditorTab = true;
                }
                // Moves are reported only when this group's tab count is unchanged, since an
                // insertion or removal shifts indices without a tab being moved.
                callUpdateTabOperationIfNeeded(groupDto, originGroup, originGroup.getTabs().size() != groupDto.getTabs().size());
            } else {
                // An unknown group id needs the full model; with more groups it was already sent
                // above, and with equal counts it is sent below.
                needCallAcceptEditorTab = true;
            }
            map.put(id, groupDto);
        }
        // 收缩视图，或分组数不变但标签数量有变化
        if (newGroups.size() < editorTabGroupDtos.size() || (needCallAcceptEditorTab && newGroups.size() == editorTabGroupDtos.size())) {
            acceptEditorTabModel(newGroups);
        }
        // Groups whose windows closed are dropped because the snapshot is rebuilt only from the
        // current windows.
        editorTabGroupDtos = map;
    }

    /**
     * The file argument is unused; any open or close rescans every window.
     */
    public void fileOpen(VirtualFile file, Project project) {
        updateAllWindows(project);
    }

    public void fileClose(VirtualFile file, Project project) {
        updateAllWindows(project);
    }

    public void tabSwitched(VirtualFile file, Project project) {
        {
            var fileEditorManager = FileEditorManagerEx.getInstanceEx(project);
            var windows = fileEditorManager.getWindows();
            for (var window : windows) {
                var files = window.getFiles();
                var groupId = window.hashCode();
                for (int j = 0; j < files.length; j++) {
                    // Files are compared by reference, and only the first window holding the file
                    // gets a TAB_UPDATE at its index.
                    if (files[j] == file) {
                        var tabOperation = EditorTabsConverter.convertToTabOperationData(file, window, fileEditorManager, TabOperation.TabModelOperationKind.TAB_UPDATE, j, groupId, null);
                        acceptTabOperation(tabOperation);
                        return;
                    }
                }
            }
        }
    }

    private List<EditorTabGroupDto> getEditorTabGroupDtos(Project project) {
        var fileEditorManager = FileEditorManagerEx.getInstanceEx(project);
        var windows = fileEditorManager.getWindows();
        List<EditorTabGroupDto> editorTabGroupDtos = new ArrayList<>();
        for (int i = 0; i < windows.length; i++) {
            // The loop index is the group's position in window order, while its id comes from the
            // window's hashCode.
            var groupId = windows[i].hashCode();
            var editorTabGroupDto = EditorTabsConverter.convertToDto(windows[i], project, i, groupId);
            editorTabGroupDtos.add(editorTabGroupDto);
        }
        return editorTabGroupDtos;
    }

    private void updateLocalCache(List<EditorTabGroupDto> editorTabGroups) {
        var map = new HashMap<Integer, EditorTabGroupDto>();
        editorTabGroups.forEach(it -> {
            var id = it.getGroupId().intValue();
            map.put(id, it);
        });
        editorTabGroupDtos = map;
    }

    private void callUpdateTabOperationIfNeeded(EditorTabGroupDto newGroup, EditorTabGroupDto originGroup, boolean hasTabCountChanged) {

        for (int i = 0; i < newGroup.getTabs().size(); i++) {
            EditorTabDto newTab = newGroup.getTabs().get(i);
            for (int j = 0; j < originGroup.getTabs().size(); j++) {
                EditorTabDto originTab = originGroup.getTabs().get(j);
                // Tabs are paired by id, and new tabs with no match send nothing here. Swapping
                // [A, B] to [B, A] with equal counts sends a move for B to index 0 from 1 and for
                // A to 1 from 0.
                if (newTab.getId().equals(originTab.getId())) {
                    boolean isMove = i != j && !hasTabCountChanged;
                    if (!newTab.equals(originTab) || isMove) {
                        fileUpdate(i, newTab, newGroup.getGroupId(), isMove ? Integer.valueOf(j) : null);
                    }
                    break;
                }
            }
        }
    }

    private void fileUpdate(Integer index, EditorTabDto dto, Number groupId, @Nullable Number oldIndex) {
        var operation = new TabOperation();
        // A non-null oldIndex makes the operation a TAB_MOVE; otherwise it is a TAB_UPDATE.
        if (oldIndex != null) {
            operation.setKind(TabOperation.TabModelOperationKind.TAB_MOVE);
        } else {
            operation.setKind(TabOperation.TabModelOperationKind.TAB_UPDATE);
        }
        operation.setIndex(index);
        operation.setTabDto(dto);
        operation.setGroupId(groupId);
        operation.setOldIndex(oldIndex);
        acceptTabOperation(operation);
    }


    private void acceptTabGroupUpdate(EditorTabGroupDto tabGroup) {
        rpcChannel.sendReq(ExtHostEditorTabs.class.getSimpleName(), "$acceptTabGroupUpdate", List.of(tabGroup), res -> {
        });
    }

    private void acceptEditorTabModel(List<EditorTabGroupDto> tabGroups) {
        // The whole group list travels as one argument, wrapped in a single-element list like the
        // other sends.
        rpcChannel.sendReq(ExtHostEditorTabs.class.getSimpleName(), "$acceptEditorTabModel", List.of(tabGroups), res -> {
        });
    }

    private void acceptTabOperation(TabOperation tabOperation) {
        rpcChannel.sendReq(ExtHostEditorTabs.class.getSimpleName(), "$acceptTabOperation", List.of(tabOperation), res -> {
        });
    }


}
