/*
 * Shows code-review comments in IntelliJ editors as gutter icons and inline panels, matching each
 * comment list to editors by the file's VirtualFile URL. Each entry point adds a gutter
 * highlighter to comments that lack one, then opens the first comment's panel and scrolls to it.
 * The comment objects hold all per-comment state: highlighter, CommentInLayPanel and the editor
 * last used. Later navigation, toggling and removal read that state back. Comment lists and
 * next/previous order come from AICRCommentsPersistState.
 */
package com.tencent.code.intel.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.renderer.CodeReviewCommentGutterIconRenderer;
import com.tencent.code.intel.ui.cr.CommentInLayPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.util.List;
import java.util.Map;

/**
 * Application-level service; being Disposable, the platform calls dispose when the service is torn
 * down, which removes every panel.
 */
@Service
public final class CodeReviewCommentInLayService implements Disposable {

    public static CodeReviewCommentInLayService getInstance() {
        return ApplicationManager.getApplication().getService(CodeReviewCommentInLayService.class);
    }

    /**
     * Each file URL is checked against every open editor, so a file shown in two editors gets
     * icons in both. Only the first comment of each list is opened, and an empty list opens
     * nothing.
     */
    public void addGutterAndInlayForComments(Map<String, List<CodeReviewComment>> allComments) {
        // 获取所有打开的编辑器
        Editor[] openEditors = EditorFactory.getInstance().getAllEditors();

        for (Map.Entry<String, List<CodeReviewComment>> entry : allComments.entrySet()) {
            for (Editor editor : openEditors) {
                // Editors whose document has no backing file give null here and are skipped.
                VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());
                if (file != null && file.getUrl().equals(entry.getKey())) {
                    initGutterAndOpenInlay(entry.getValue(), editor, CollectionUtils.isNotEmpty(entry.getValue()) ? entry.getValue().get(0) : null);
                }
            }
        }
    }

    /**
     * Comments that already have a highlighter are skipped, so repeated calls do not stack icons
     * on the same line.
     */
    public void initGutterAndOpenInlay(List<CodeReviewComment> comments, Editor editor, CodeReviewComment needOpenComment) {
        for (CodeReviewComment comment : comments) {
            // 初始化但没有Gutter
            if (comment.getGutterIconRendererHighlighter() == null) {
                addGutter(comment, editor);
            }
        }
        if (needOpenComment != null) {
            toggleCommentInlay(needOpenComment, editor);
            // The panel sits at the start line, but the caret jumps to the end line of the
            // reviewed range.
            CopilotEditorUtils.jumpToEditorLine(editor, needOpenComment.getResult().getEndLine());
        }
    }

    /**
     * Unlike the gutter click, which flips visibility, this always leaves the panel shown.
     */
    public void toggleCommentInlay(CodeReviewComment comment, Editor editor) {
        // 初始化但没有inlay
        if (comment.getCommentInlay() == null) {
            addCommentInlay(comment, editor);
        }
        // addCommentInlay leaves the panel unset when the start line is out of range, so it can
        // still be null here.
        if (comment.getCommentInlay() == null) {
            return;
        }
        comment.getCommentInlay().setShowInlay(true);
        comment.getCommentInlay().showInlay();
    }

    // 在指定行添加 Inlay
    public void addCommentInlay(CodeReviewComment comment, Editor editor) {
        if (comment == null) {
            return;
        }
        // A new panel is built on every call; when the comment already had one, its visibility
        // flag is carried over to the replacement.
        CommentInLayPanel commentInLay = new CommentInLayPanel(editor, comment);
        if (comment.getCommentInlay() != null) {
            commentInLay.setShowInlay(comment.getCommentInlay().isShowInlay());
        }

        Document document = editor.getDocument();

        int lineCount = document.getLineCount();

        int displayLine = comment.getResult().getStartLine();

        // 检查行号是否有效
        if (displayLine >= 0 && displayLine < lineCount) {
            commentInLay.createInlay(document.getLineStartOffset(displayLine));

            // Adding the panel as a Swing child of the content component is what lets it paint
            // inside the editor area.
            editor.getContentComponent().add(commentInLay);

            // Recording the editor here is what navigation and removeEditorAllCommentInlays later
            // use to find this comment's editor.
            comment.setCommentInlay(commentInLay);
            
            // Store the editor instance in the comment for later use
            comment.setEditor(editor);
        } else {
            LogManager.warn(CodeReviewCommentInLayService.class, "Invalid line number: " + displayLine);
        }
    }

    public void addGutter(CodeReviewComment comment, Editor editor) {
        if (comment == null) {
            return;
        }

        int displayLine = comment.getResult().getStartLine();

        // The click callback creates the panel on first use and then flips its visibility; if the
        // line is invalid, no panel exists and the click does nothing.
        CodeReviewCommentGutterIconRenderer commentGutterIconGutter = new CodeReviewCommentGutterIconRenderer(
                displayLine,
                () -> {
                    if (comment.getCommentInlay() == null) {
                        addCommentInlay(comment, editor);
                    }
                    if (comment.getCommentInlay() != null) {
                        comment.getCommentInlay().toggleVisibility();
                    }
                });

        // 在 gutter 中添加图标
        MarkupModel markupModel = editor.getMarkupModel();

        // No text attributes are passed, so the highlighter only carries the gutter icon and does
        // not restyle the line.
        RangeHighlighter highlighter = markupModel.addLineHighlighter(null, displayLine, 0);
        highlighter.setGutterIconRenderer(commentGutterIconGutter);

        comment.setGutterIconRendererHighlighter(highlighter);
        
        // Store the editor instance in the comment for later use
        comment.setEditor(editor);
    }

    public void navigateToNext(CodeReviewComment comment) {
        // Neighbours are resolved by id through the persisted state, so order follows that store,
        // not editor position.
        navigateToComment(comment, AICRCommentsPersistState.getInstance().getNextComment(comment.getId()));
    }

    public void navigateToPrevious(CodeReviewComment comment) {
        navigateToComment(comment, AICRCommentsPersistState.getInstance().getPreviousComment(comment.getId()));
    }

    /**
     * Nothing happens unless the source comment has both a panel and an editor, and the target has
     * been attached to an editor at least once.
     */
    private void navigateToComment(CodeReviewComment comment, CodeReviewComment targetComment) {
        // Get the current editor and inlay from the comment
        Editor curEditor = comment.getEditor();
        CommentInLayPanel commentInLay = comment.getCommentInlay();
        
        if (commentInLay == null || curEditor == null) {
            return;
        }
        
        // Get the target comment's editor and inlay
        Editor nextEditor = targetComment.getEditor();
        CommentInLayPanel nextCommentInLay = targetComment.getCommentInlay();
        
        if (nextEditor == null) {
            return;
        }
        
        // If the target comment doesn't have an inlay yet, create one
        if (nextCommentInLay == null) {
            addCommentInlay(targetComment, nextEditor);
            nextCommentInLay = targetComment.getCommentInlay();
            if (nextCommentInLay == null) {
                return;
            }
        }
        
        // Get the project from the editor
        Project project = curEditor.getProject();
        
        // If we're switching files, we need to open the target file
        if (curEditor != nextEditor && project != null) {
            // Get the virtual file for the target editor
            VirtualFile file = FileDocumentManager.getInstance().getFile(nextEditor.getDocument());
            if (file != null) {
                // Open the file in the editor manager
                FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
                FileEditor[] openEditors = fileEditorManager.getEditors(file);
                
                // If there are already open editors for this file, focus the first one
                if (openEditors.length > 0) {
                    // The three-argument form also searches for the file among already open
                    // editors.
                    fileEditorManager.openFile(file, true, true);
                } else {
                    // Otherwise open the file
                    fileEditorManager.openFile(file, true);
                }
            }
        }
        
        // Get the offset for the target inlay
        int targetOffset = nextCommentInLay.getInlay().getOffset();
        
        // Make sure the inlay is visible
        if (!nextCommentInLay.isShowInlay()) {
            nextCommentInLay.toggleVisibility();
        }
        
        // Scroll to the target offset in the target editor
        nextEditor.getScrollingModel().scrollTo(
                nextEditor.offsetToLogicalPosition(targetOffset),
                ScrollType.CENTER
        );
        
        // Request focus to the target inlay panel
        nextCommentInLay.requestFocusInWindow();
    }

    /**
     * Every stored comment is scanned and matched by the editor it was last attached to.
     */
    public void removeEditorAllCommentInlays(Editor editor) {
        Map<String, List<CodeReviewComment>> filePathMap = AICRCommentsPersistState.getInstance().getAllFilePathMap();

        for (List<CodeReviewComment> comments : filePathMap.values()) {
            for (CodeReviewComment comment : comments) {
                if (editor.equals(comment.getEditor())) {
                    removeCommentInlay(editor, comment);
                }
            }
        }
    }

    /**
     * The comment keeps its panel reference after removal, so onEditorCreated can later rebuild a
     * panel with the same visibility flag.
     */
    public void removeCommentInlay(Editor editor, CodeReviewComment comment) {
        CommentInLayPanel commentInlay = comment.getCommentInlay();
        if (commentInlay == null) {
            return;
        }
        
        Inlay<?> inlay = commentInlay.getInlay();
        if (inlay != null) {
            // The platform inlay is disposed first, and its reference is cleared, before the panel
            // itself is disposed.
            inlay.dispose();
        }
        
        commentInlay.setInlay(null);
        Disposer.dispose(commentInlay);

        // The panel is detached from Swing, and both the outer and content components are
        // revalidated and repainted so the freed area is redrawn.
        editor.getContentComponent().remove(commentInlay);
        // 重新绘制
        editor.getComponent().revalidate();
        editor.getComponent().repaint();
        editor.getContentComponent().revalidate();
        editor.getContentComponent().repaint();
    }

    public void removeAllCommentInlays() {
        Map<String, List<CodeReviewComment>> filePathMap = AICRCommentsPersistState.getInstance().getAllFilePathMap();

        for (List<CodeReviewComment> comments : filePathMap.values()) {
            for (CodeReviewComment comment : comments) {
                // Each comment is removed from the editor it was last attached to; comments that
                // never got a panel return early.
                removeCommentInlay(comment.getEditor(), comment);
            }
        }
    }

    @Override
    public void dispose() {
        removeAllCommentInlays();
    }

    /**
     * Rebuilds panels and icons on a newly created editor. A comment that already had a panel or
     * highlighter, from an earlier editor, is recreated here. Errors are logged, not thrown.
     */
    public void onEditorCreated(Editor editor) {
        // 编辑器创建时添加 Inlay
        try {
            // 获取与编辑器关联的 PsiFile
            PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
            if (psiFile == null) {
                return;
            }

            if (psiFile.getVirtualFile() == null) {
                return;
            }

            String filePath = psiFile.getVirtualFile().getUrl();
            // 获取此文件的所有注释
            List<CodeReviewComment> comments = AICRCommentsPersistState.getInstance().getCommentsByFilePath(filePath);

            for (CodeReviewComment comment : comments) {
                if (comment.getCommentInlay() != null) {
                    addCommentInlay(comment, editor);
                    // The panel is rebuilt with its earlier visibility flag and then asked to
                    // show.
                    comment.getCommentInlay().showInlay();
                }
                if (comment.getGutterIconRendererHighlighter() != null) {
                    // addGutter replaces the stored highlighter with one on this editor.
                    addGutter(comment, editor);
                }
            }

            // This is evaluated after the loop. It is true only if no comment had a highlighter
            // before, i.e. the file is seen for the first time. An empty list also gives true, but
            // then null is passed and nothing opens.
            boolean allGutterIsNoInitial = comments.stream().noneMatch(comment -> comment.getGutterIconRendererHighlighter() != null);

            if (allGutterIsNoInitial) {
                initGutterAndOpenInlay(comments, editor, CollectionUtils.isNotEmpty(comments) ? comments.get(0) : null);
            }
        } catch (Exception e) {
            LogManager.warn(CodeReviewCommentInLayService.class, "Exception while creating inlays: " + e.getMessage());
        }
    }

    /**
     * Panels and highlighter references are kept on the comments so the next editor for the same
     * file can recreate them.
     */
    public void onEditorReleased(Editor editor) {
        // 在释放编辑器时不释放
    }

    public void ignoreAllComments() {
        // Panels are removed first, then gutter icons, each through the editor stored on the
        // comment.
        removeAllCommentInlays();
        removeAllGutter();
    }

    private void removeAllGutter() {
        Map<String, List<CodeReviewComment>> filePathMap = AICRCommentsPersistState.getInstance().getAllFilePathMap();

        for (List<CodeReviewComment> comments : filePathMap.values()) {
            for (CodeReviewComment comment : comments) {
                removeGutter(comment.getEditor(), comment);
            }
        }
    }

    /**
     * Clearing the highlighter reference lets a later initGutterAndOpenInlay or onEditorCreated
     * add a fresh icon.
     */
    public void removeGutter(Editor editor, CodeReviewComment comment) {
        if (comment == null || editor == null) {
            return;
        }

        if (comment.getGutterIconRendererHighlighter() != null) {
            MarkupModel markupModel = editor.getMarkupModel();
            markupModel.removeHighlighter(comment.getGutterIconRendererHighlighter());
            comment.setGutterIconRendererHighlighter(null);
        }
    }
}
