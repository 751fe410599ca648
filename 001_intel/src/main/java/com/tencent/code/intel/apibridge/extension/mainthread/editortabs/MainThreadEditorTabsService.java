/*
 * Handles editor-tab requests by method name, closing IDE editor tabs or whole editor groups on
 * the UI thread and sending a boolean to the completion callback. Both handlers walk the project's
 * editor windows. A group id is a window's hash code, and a tab id is built from that group id and
 * a file URL by EditorTabsConverter. Each handler reads a JSON array of ids from its first
 * argument and calls the callback on every path, with false on failure.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editortabs;

import com.alibaba.fastjson2.JSONArray;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.util.EditorTabsConverter;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class MainThreadEditorTabsService extends MainThreadBaseProxy {
    @Override
    public void handleReq(Project project, String method, List<Object> args, Consumer<Object> completed) {
        // Both known methods run on the UI thread because they close files in editor windows.
        switch (method) {
            case "$closeTab" -> {
                ThreadManager.getInstance().runUiThread(() -> handleCloseTab(project, args, completed));
            }
            case "$closeGroup" -> {
                ThreadManager.getInstance().runUiThread(() -> handleCloseGroup(project, args, completed));
            }
            default -> super.handleReq(project, method, args, completed);
        }
    }

    /**
     * 关闭标签
     */
    private void handleCloseTab(Project project, List<Object> args, Consumer<Object> completed) {
        try {
            // With no arguments there are no ids to match, so the request reports false instead of
            // failing on get(0).
            if (args.isEmpty()) {
                LogManager.warn(MainThreadEditorTabsService.class, "handleCloseTab args is empty");
                completed.accept(false);
                return;
            }
            // The first argument is turned into text and parsed as a JSON array of strings; for
            // example, ["a","b"] yields two tab ids.
            List<String> tabIds = JSONArray.parseArray(args.get(0).toString(), String.class);
            var preserveFocus = false;
            if (args.size() > 1) {
                if (Objects.nonNull(args.get(1))) {
                    preserveFocus = Boolean.parseBoolean(args.get(1).toString());
                }
            }
            EditorWindow[] editorWindows = FileEditorManagerEx.getInstanceEx(project).getWindows();
            for (EditorWindow editorWindow : editorWindows) {
                // 分组 id 取编辑器窗口的 hashCode
                var groupId = editorWindow.hashCode();
                Arrays.stream(editorWindow.getFiles()).forEach(virtualFile -> {
                    // The id is rebuilt from the window hash code and the file URL, so a requested
                    // id matches only while that same window object is open.
                    var tabId = EditorTabsConverter.getTabId(groupId, virtualFile.getUrl());
                    if (tabIds.contains(tabId)) {
                        editorWindow.closeFile(virtualFile);
                    }
                });
            }
            // Reports true once all windows are checked, even if no requested id matched an open
            // tab.
            completed.accept(true);
        } catch (Exception e) {
            // A parse or close failure logs and reports false; tabs closed before the exception
            // stay closed.
            LogManager.warn(MainThreadEditorTabsService.class, "handleCloseTab error: " + e.getMessage());
            completed.accept(false);
        }
    }

    /**
     * 关闭分组
     */
    private void handleCloseGroup(Project project, List<Object> args, Consumer<Object> completed) {
        try {
            if (args.isEmpty()) {
                LogManager.warn(MainThreadEditorTabsService.class, "handleCloseGroup args is empty");
                completed.accept(false);
                return;
            }
            // Group ids are parsed as numbers; for example, [12345] targets the window whose
            // hashCode is 12345.
            List<Number> groupIds = JSONArray.parseArray(args.get(0).toString(), Number.class);
            var preserveFocus = false;
            if (args.size() > 1) {
                if (Objects.nonNull(args.get(1))) {
                    preserveFocus = Boolean.parseBoolean(args.get(1).toString());
                }
            }
            EditorWindow[] editorWindows = FileEditorManagerEx.getInstanceEx(project).getWindows();
            var closed = false;
            for (EditorWindow editorWindow : editorWindows) {
                Number groupId = editorWindow.hashCode();
                if (groupIds.contains(groupId)) {
                    // Closes every open file of a matching group, one closeFile call per file.
                    Arrays.stream(editorWindow.getFiles()).forEach(virtualFile -> editorWindow.closeFile(virtualFile));
                    closed = true;
                }
            }
            // Reports true when at least one window matched; an empty id list, or ids that match
            // no open window, give false.
            completed.accept(closed);
        } catch (Exception e) {
            LogManager.warn(MainThreadEditorTabsService.class, "handleCloseGroup error: " + e.getMessage());
            completed.accept(false);
        }
    }
}
