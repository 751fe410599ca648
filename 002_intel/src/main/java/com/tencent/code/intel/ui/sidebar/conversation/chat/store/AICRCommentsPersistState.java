/*
 * Keeps AI code review comments in application-wide persisted state and answers lookups by id, by
 * file and by line. Every public method takes the instance lock and hands off to the nested
 * history, which keeps two indexes that must always change together: one keyed by comment id, one
 * keyed by file path and then by the comment's start line. Comments enter through resetComments,
 * which replaces the whole set and gives each comment a new id, and through the saved state, read
 * back with their ids. Line lookups find the comment whose range contains the given line.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.store;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The platform saves whatever getState returns under this state name in AICRComments.xml, and
 * hands the stored value back through loadState.
 */
@Service
@State(name = "AICRCommentsPersistState",
    storages = {@Storage("AICRComments.xml")})

/**
 * AI codereview comment持久化类
 *
 */
public final class AICRCommentsPersistState implements PersistentStateComponent<AICRCommentsPersistState.CommentHistory> {

    // Starts empty, so getState and every lookup have a history to work on before any stored state
    // is loaded.
    private CommentHistory commentHistory = new CommentHistory();

    public static AICRCommentsPersistState getInstance() {
        return ApplicationManager.getApplication().getService(AICRCommentsPersistState.class);
    }

    @Nullable
    @Override
    public synchronized CommentHistory getState() {
        // Returns the live history and not a copy, so any later change shows up in what gets
        // saved.
        return commentHistory;
    }

    @Override
    public synchronized void loadState(@NotNull CommentHistory state) {
        // Replaces the whole history object, so both indexes come from the loaded state together.
        this.commentHistory = state;
    }

    /**
     * 使用新评论列表重置上一次评论列表（如果新列表为 null 或空则清空）
     */
    public synchronized void resetComments(List<CodeReviewComment> comments) {
        commentHistory.reset(comments);
    }

    /**
     * 清空所有评论
     */
    public synchronized void clearAllComments() {
        commentHistory.clear();
    }

    /**
     * 根据 ID 获取评论
     */
    @Nullable
    public synchronized CodeReviewComment getCommentById(String id) {
        return commentHistory.getCommentById(id);
    }

    /**
    * 根据指定文件和行号获取评论
    */
    public synchronized CodeReviewComment getCommentByLine(String filePath, int line) {
        return commentHistory.getCommentByLine(filePath, line);
    }

    /**
    * 根据指定文件和行号移除评论并返回被移除的评论（未找到返回 null）
    */
    public synchronized CodeReviewComment removeCommentByLine(String filePath, int line) {
        return commentHistory.removeCommentByLine(filePath, line);
    }

    /**
    * 根据 ID 删除评论
    */
    public synchronized void removeCommentById(String id) {
        commentHistory.removeById(id);
    }

    /**
    * 获取当前所有评论按文件分组的 Map（filePath -> 评论列表）
    */
    public synchronized Map<String, List<CodeReviewComment>> getAllFilePathMap() {
        return commentHistory.getAllFilePathMap();
    }

    /**
    * 获取指定文件路径下的评论列表（若无则返回空列表）
    */
    public synchronized List<CodeReviewComment> getCommentsByFilePath(String filePath) {
        return commentHistory.getCommentsByFilePath(filePath);
    }

    /**
    * 删除指定文件路径下的所有评论
    */
    public synchronized void removeCommentsByFilePath(String filePath) {
        commentHistory.removeByFilePath(filePath);
    }

    // Used when there is no stored state, and leaves the service with an empty history.
    public synchronized void noStateLoaded() {
        this.commentHistory = new CommentHistory();
    }

    // Runs without the instance lock and reads the size of the concurrent id index directly, so it
    // counts each stored comment once by id.
    public int getCommentSize() {
        return commentHistory.idMap.size();
    }

    // Counts only files that still hold at least one comment, because both remove paths drop a
    // file's entry once it is empty.
    public int getFileListSize() {
        return commentHistory.filePathMap.size();
    }


    // Each comment lives in both maps, so every add or remove must update idMap and filePathMap
    // together, or the two lookups will stop agreeing.
    public static class CommentHistory {

        /**
         * 按评论 ID 存储所有评论的映射
         */
        private final Map<String, CodeReviewComment> idMap = new ConcurrentHashMap<>();

        /**
         * 按文件路径及开始行号存储评论的映射
         */
        private final Map<String, NavigableMap<Integer, CodeReviewComment>> filePathMap = new ConcurrentHashMap<>();

        /**
         * Overwrites each comment's id with its index in the list, so the three comments A, B, C
         * get ids "0", "1" and "2". The caller's objects are changed in place.
         */
        public void reset(List<CodeReviewComment> comments) {
            clear();
            // Because clear() has already run, a null or empty list leaves the history empty.
            if (CollectionUtils.isEmpty(comments)) {
                return;
            }
            // If two comments share a file and a start line, the later one replaces the earlier in
            // filePathMap, and the earlier is dropped from idMap.
            for (int i = 0; i < comments.size(); ++i) {
                comments.get(i).setId(String.valueOf(i));
                addComment(comments.get(i));
            }
        }

        /**
         * The comments as a bean property, the form the state is saved in; loading adds each one
         * back to both indexes under its saved id.
         */
        public List<CodeReviewComment> getComments() {
            return new ArrayList<>(idMap.values());
        }

        public void setComments(List<CodeReviewComment> comments) {
            comments.forEach(this::addComment);
        }

        public void clear() {
            idMap.clear();
            filePathMap.clear();
        }

        @Nullable
        public CodeReviewComment getCommentById(String id) {
            return idMap.get(id);
        }

        public void removeById(String id) {
            CodeReviewComment comment = idMap.remove(id);
            if (comment == null) {
                return;
            }
            // Finds the file index through the comment's own file path and start line, so those
            // fields must not change while the comment is stored.
            NavigableMap<Integer, CodeReviewComment> map = filePathMap.get(comment.getFunction().getFilePath());
            if (map != null) {
                map.remove(comment.getResult().getStartLine());
            }
            // Drops the file's entry once its last comment is gone, so empty maps do not pile up
            // or get counted.
            if (map == null || map.isEmpty()) {
                filePathMap.remove(comment.getFunction().getFilePath());
            }
        }

        /**
         * Builds a new map of new lists, each ordered by start line because the values come from a
         * TreeMap. Callers may change the result without touching the stored state.
         */
        public Map<String, List<CodeReviewComment>> getAllFilePathMap() {
            Map<String, List<CodeReviewComment>> resultMap = new HashMap<>();

            for (Map.Entry<String, NavigableMap<Integer, CodeReviewComment>> entry : filePathMap.entrySet()) {
                String filePath = entry.getKey();
                NavigableMap<Integer, CodeReviewComment> commentMap = entry.getValue();

                // 将 NavigableMap 转换为 List
                List<CodeReviewComment> commentList = new ArrayList<>(commentMap.values());
                resultMap.put(filePath, commentList);
            }

            return resultMap;
        }

        public List<CodeReviewComment> getCommentsByFilePath(String filePath) {
            NavigableMap<Integer, CodeReviewComment> map = filePathMap.get(filePath);
            // An unknown path gives Collections.emptyList(), which cannot be modified, whereas a
            // known path gives a new list the caller may change.
            return map != null ? new ArrayList<>(map.values()) : Collections.emptyList();
        }

        public void removeByFilePath(String filePath) {
            // Removes the file entry first and then uses its comments' ids to clean idMap, which
            // keeps both indexes in step.
            NavigableMap<Integer, CodeReviewComment> comments = filePathMap.remove(filePath);
            if (comments != null) {
                for (CodeReviewComment comment : comments.values()) {
                    idMap.remove(comment.getId());
                }
            }
        }

        public CodeReviewComment getCommentByLine(String filePath, int line) {
            NavigableMap<Integer, CodeReviewComment> map = filePathMap.get(filePath);
            if (map == null) {
                return null;
            }
            Map.Entry<Integer, CodeReviewComment> entry = map.floorEntry(line);
            if (entry != null) {
                CodeReviewComment comment = entry.getValue();
                if (line <= comment.getResult().getEndLine()) {
                    return comment;
                }
            }
            return null;
        }

        public CodeReviewComment removeCommentByLine(String filePath, int line) {
            CodeReviewComment comment = getCommentByLine(filePath, line);
            if (comment != null) {
                // Removes by id rather than by line, so both indexes are updated the same way as a
                // direct removeById.
                removeById(comment.getId());
            }
            return comment;
        }

        /**
         * The id must already be set before this call, which reset does. Each file gets its own
         * TreeMap the first time one of its comments is added.
         */
        private void addComment(CodeReviewComment comment) {
            idMap.put(comment.getId(), comment);
            CodeReviewComment previous = filePathMap.computeIfAbsent(comment.getFunction().getFilePath(), k -> new TreeMap<>())
                .put(comment.getResult().getStartLine(), comment);
            if (previous != null) {
                idMap.remove(previous.getId());
            }
        }

    }

}
