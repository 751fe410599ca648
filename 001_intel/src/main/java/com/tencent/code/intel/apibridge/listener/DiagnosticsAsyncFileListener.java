/*
 * Watches VFS change batches and has the diagnostics layer re-read markers for files whose content
 * changed or that were created or deleted. prepareChange filters the batch synchronously and keeps
 * the affected files plus the raw create events; it returns null when nothing matters. After the
 * VFS applies the change, the applier resolves files from the create events and moves the rest of
 * the work to a pooled thread. There, every file is checked against each open, non-disposed
 * project and passed to ExtHostDiagnostics.acceptMarkersChange under a read action. Failures at
 * each stage are logged as warnings and never rethrown.
 */
package com.tencent.code.intel.apibridge.listener;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.tencent.code.intel.apibridge.extension.extension.diagnostics.ExtHostDiagnostics;
import com.tencent.code.intel.manager.LogManager;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 诊断异步文件监听器
 * <p>
 * 负责监听文件变化事件，并在 VFS 变更后异步处理诊断信息：
 * 1. 同步筛选文件变更事件，异步处理诊断信息
 * 2. 一次变更中的多个文件合并交给同一个变更应用器处理
 */
public class DiagnosticsAsyncFileListener implements AsyncFileListener {

    @Override
    public @Nullable ChangeApplier prepareChange(@NotNull List<? extends @NotNull VFileEvent> events) {
        // 快速检查是否有相关的文件变化事件
        Set<VirtualFile> relevantFiles = events.stream()
                .filter(this::isRelevantEvent)
                .map(VFileEvent::getFile)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // Create events are kept separately because a created file may have no VirtualFile yet at
        // this point. Its getFile can then be null and is filtered out above, so the file is
        // resolved again in afterVfsChange.
        List<VFileCreateEvent> createEvents = events.stream()
                .filter(VFileCreateEvent.class::isInstance)
                .map(VFileCreateEvent.class::cast)
                .collect(Collectors.toList());
        
        // Returning null tells the platform that no applier is needed for this batch.
        if (relevantFiles.isEmpty() && createEvents.isEmpty()) {
            return null;
        }
        
        // 返回异步变更应用器
        return new DiagnosticsChangeApplier(relevantFiles, createEvents);
    }
    
    /**
     * 检查事件是否相关（内容变化、创建、删除）
     */
    private boolean isRelevantEvent(VFileEvent event) {
        return event instanceof VFileContentChangeEvent ||
               event instanceof VFileCreateEvent ||
               event instanceof VFileDeleteEvent;
    }
    
    /**
     * 变更应用器 - 异步处理诊断信息
     */
    private static class DiagnosticsChangeApplier implements ChangeApplier {
        private final Set<VirtualFile> filesToProcess;
        private final List<VFileCreateEvent> createEvents;
        
        public DiagnosticsChangeApplier(Set<VirtualFile> filesToProcess, List<VFileCreateEvent> createEvents) {
            // The set is copied into a HashSet because afterVfsChange adds to it, and the set from
            // Collectors.toSet is not guaranteed to be mutable.
            this.filesToProcess = new HashSet<>(filesToProcess);
            this.createEvents = createEvents;
        }
        
        @Override
        public void afterVfsChange() {
            // The VFS change has already been applied here, so created files can now be resolved.
            // A file that was already collected is not added twice, because filesToProcess is a
            // set.
            for (VFileCreateEvent event : createEvents) {
                VirtualFile created = event.getFile();
                if (created != null) {
                    filesToProcess.add(created);
                }
            }
            // 在VFS变更后异步处理诊断信息
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                try {
                    processFilesAsync();
                } catch (Exception e) {
                    // Only the message is logged, and the exception is not rethrown, so a failure
                    // here drops this batch without affecting later ones.
                    LogManager.warn(DiagnosticsAsyncFileListener.class, "Async diagnostic processing failed: " + e.getMessage());
                }
            });
        }
        
        /**
         * 异步处理文件相关的诊断信息
         */
        private void processFilesAsync() {
            // 处理所有打开的项目
            Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
            
            // A file that is in the content of several open projects is processed once for each of
            // them.
            for (Project project : openProjects) {
                if (project.isDisposed()) {
                    continue;
                }
                
                // 处理项目中的相关文件
                for (VirtualFile file : filesToProcess) {
                    // The try is per file, so one failing file does not stop the remaining files
                    // or projects.
                    try {
                        if (isFileInProject(project, file)) {
                            processFileDiagnostics(project, file);
                        }
                    } catch (Exception e) {
                        LogManager.warn(DiagnosticsAsyncFileListener.class, String.format(
                            "Failed to process file diagnostics: project=%s, file=%s, error=%s",
                                project.getName(), file.getPath(), e.getMessage()
                        ));
                    }
                }
            }
        }
        
        /**
         * 检查文件是否在项目中
         */
        private boolean isFileInProject(Project project, VirtualFile file) {
            try {
                // The project file index is read on a pooled thread, which requires a read action.
                // Any exception, for example from a project disposed in the meantime, counts as
                // not in the project, and the file is skipped.
                return ApplicationManager.getApplication().runReadAction((Computable<Boolean>) () -> {
                    try {
                        return ProjectRootManager.getInstance(project).getFileIndex().isInContent(file);
                    } catch (Exception e) {
                        return false;
                    }
                });
            } catch (Exception e) {
                return false;
            }
        }
        
        /**
         * 处理文件的诊断信息
         */
        private void processFileDiagnostics(Project project, VirtualFile file) {
            // acceptMarkersChange runs under a read action. Its exceptions are logged with the
            // file path and swallowed inside the action, so the caller's loop continues.
            ApplicationManager.getApplication().runReadAction(() -> {
                try {
                    // 调用现有的诊断处理逻辑
                    ExtHostDiagnostics.acceptMarkersChange(project, file);
                } catch (Exception e) {
                    LogManager.warn(DiagnosticsAsyncFileListener.class, String.format(
                        "Failed to execute diagnostic processing: file=%s, error=%s",
                            file.getPath(), e.getMessage()
                    ));
                }
            });
        }
    }
}
