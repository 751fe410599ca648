/*
 * Keeps AI code review comments in an application-level service, saved to AICRComments.xml through
 * the CommentHistory list. Two in-memory indexes mirror that list: idMap by comment id, and
 * filePathMap by file path, where each file holds a TreeMap keyed by the comment's end line, so a
 * file has at most one comment per end line. addComment, the remove methods and clearAllComments
 * update all three together, and loadState rebuilds the indexes from saved data. Line lookup and
 * previous/next navigation run on the sorted per-file maps.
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

@Service
@State(name = "AICRCommentsPersistState",
    storages = {@Storage("AICRComments.xml")})
public final class AICRCommentsPersistState implements PersistentStateComponent<AICRCommentsPersistState.CommentHistory> {
    private final CommentHistory commentHistory = new CommentHistory();
    private final Map<String, CodeReviewComment> idMap = new ConcurrentHashMap<>();
    private final Map<String, NavigableMap<Integer, CodeReviewComment>> filePathMap = new ConcurrentHashMap<>();

    public static AICRCommentsPersistState getInstance() {
        return ApplicationManager.getApplication().getService(AICRCommentsPersistState.class);
    }

    @Override
    public CommentHistory getState() {
        return commentHistory;
    }

    // Rebuilds both indexes from the saved comments
    @Override
    public void loadState(@NotNull CommentHistory state) {
        // Clearing first also empties the held history, which addComment then refills from the
        // loaded list.
        clearAllComments();
        state.comments.forEach(this::addComment);
    }

    public void resetComments(List<CodeReviewComment> comments) {
        // 1.清空所有Comments
        clearAllComments();
        if (CollectionUtils.isEmpty(comments)) {
            return;
        }
        // Ids are replaced by list positions "0", "1" and so on, so any ids in the input are
        // discarded and the comment objects are changed in place.
        for (int i = 0; i < comments.size(); i++) {
            CodeReviewComment comment = comments.get(i);
            comment.setId(String.valueOf(i));
            addComment(comment);
        }
    }

    // 添加评论
    public void addComment(CodeReviewComment comment) {
        // A repeated id is ignored, leaving the first comment with that id in all three
        // structures.
        if (idMap.containsKey(comment.getId())) {
            return;
        }
        // 添加到 idMap
        idMap.put(comment.getId(), comment);
        // 添加到 filePathMap 同一个文件 基于结束行排序；同一结束行的旧评论被替换，也从 idMap 和 CommentHistory 中移除
        CodeReviewComment previous = filePathMap.computeIfAbsent(comment.getFunction().getFilePath(), k -> new TreeMap<>()).put(comment.getResult().getEndLine(), comment);
        if (previous != null) {
            idMap.remove(previous.getId());
            commentHistory.removeById(previous.getId());
        }
        // 添加到 CommentHistory
        commentHistory.addComment(comment);
    }

    // 清空所有评论
    public void clearAllComments() {
        idMap.clear();
        filePathMap.clear();
        commentHistory.clear();
    }

    // 通过 id 获取单个评论
    public @Nullable CodeReviewComment getCommentById(String id) {
        return idMap.get(id);
    }

    // 获取所有 filePathMap 信息，但是需要按照结束行进行升序排序
    public Map<String, List<CodeReviewComment>> getAllFilePathMap() {
        // Each list is a fresh copy in ascending end-line order, but the returned map itself is
        // unordered.
        Map<String, List<CodeReviewComment>> resultMap = new HashMap<>();
        for (Map.Entry<String, NavigableMap<Integer, CodeReviewComment>> entry : filePathMap.entrySet()) {
            String filePath = entry.getKey();
            NavigableMap<Integer, CodeReviewComment> commentMap = entry.getValue();
            List<CodeReviewComment> commentList = new ArrayList<>(commentMap.values());
            resultMap.put(filePath, commentList);
        }
        return resultMap;
    }

    // 获取某一个文件下的所有评论
    public List<CodeReviewComment> getCommentsByFilePath(String filePath) {
        NavigableMap<Integer, CodeReviewComment> map = filePathMap.get(filePath);
        return map != null ? new ArrayList<>(map.values()) : Collections.emptyList();
    }

    // 获取覆盖某一行的评论
    public CodeReviewComment getCommentByLine(String filePath, int line) {
        NavigableMap<Integer, CodeReviewComment> map = filePathMap.get(filePath);
        if (map == null) {
            return null;
        }
        Map.Entry<Integer, CodeReviewComment> entry = map.ceilingEntry(line);
        if (entry != null && entry.getValue().getResult().getStartLine() <= line) {
            return entry.getValue();
        }
        return null;
    }

    // 获取 CommentHistory 中的评论数
    public int getCommentSize() {
        return commentHistory.comments.size();
    }

    // 获取 filePathMap 中的文件数
    public int getFileListSize() {
        return filePathMap.size();
    }

    public CodeReviewComment getPreviousComment(String id) {
        return getAdjacentComment(id, false);
    }

    public CodeReviewComment getNextComment(String id) {
        return getAdjacentComment(id, true);
    }

    private CodeReviewComment getAdjacentComment(String id, boolean isNext) {
        CodeReviewComment comment = idMap.get(id);
        if (comment == null) {
            return null;
        }
        String filePath = comment.getFunction().getFilePath();
        NavigableMap<Integer, CodeReviewComment> map = filePathMap.get(filePath);
        if (map == null || map.isEmpty()) {
            return null;
        }
        int currentLine = comment.getResult().getEndLine();
        Map.Entry<Integer, CodeReviewComment> entry = isNext ? map.higherEntry(currentLine) : map.lowerEntry(currentLine);
        return entry != null ? entry.getValue() :
                (isNext ? map.firstEntry().getValue() : map.lastEntry().getValue());
    }

    public void removeCommentById(String id) {
        CodeReviewComment comment = idMap.remove(id);
        if (comment == null) {
            return;
        }
        NavigableMap<Integer, CodeReviewComment> map = filePathMap.get(comment.getFunction().getFilePath());
        if (map != null) {
            map.remove(comment.getResult().getEndLine());
        }
        // A file with no comments left is dropped, so getFileListSize counts only files that still
        // have comments.
        if (map == null || map.isEmpty()) {
            filePathMap.remove(comment.getFunction().getFilePath());
        }
        commentHistory.removeById(comment.getId());
    }

    public void removeCommentsByFilePath(String filePath) {
        NavigableMap<Integer, CodeReviewComment> comments = filePathMap.remove(filePath);
        if (comments != null) {
            for (CodeReviewComment comment : comments.values()) {
                idMap.remove(comment.getId());
            }
        }
        // The saved list is filtered by path even when the index has no entry for it.
        commentHistory.removeByFilePath(filePath);
    }

    // Number of comments in the same file as the given comment, or zero if that file has none.
    public int getCommentCount(CodeReviewComment comment) {
        NavigableMap<Integer, CodeReviewComment> map = filePathMap.get(comment.getFunction().getFilePath());
        return map != null ? map.size() : 0;
    }

    // Zero-based position among the file's comments in end-line order, matched by id; -1 if the
    // file has no entry or the id is not in it.
    public int getCommentIndex(CodeReviewComment comment) {
        NavigableMap<Integer, CodeReviewComment> map = filePathMap.get(comment.getFunction().getFilePath());
        if (map == null) {
            return -1;
        }
        int index = 0;
        for (CodeReviewComment c : map.values()) {
            if (c.getId().equals(comment.getId())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    // Serialized form of the state, whose list keeps insertion order, not line order.
    public static class CommentHistory {
        // Public, so the state serializer saves and restores it.
        public List<CodeReviewComment> comments = new ArrayList<>();

        public void clear() {
            comments.clear();
        }

        public void removeById(String id) {
            comments.removeIf(comment -> comment.getId().equals(id));
        }

        public void removeByFilePath(String filePath) {
            comments.removeIf(comment -> comment.getFunction().getFilePath().equals(filePath));
        }

        public void addComment(CodeReviewComment comment) {
            comments.add(comment);
        }
    }
}
