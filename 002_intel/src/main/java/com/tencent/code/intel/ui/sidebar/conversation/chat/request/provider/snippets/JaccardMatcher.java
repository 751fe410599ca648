/*
 * Picks the part of a related document that is most similar to the user's selection. The last 60
 * selected lines are reduced to a set of alphanumeric words, with stop words removed. The document
 * is split into lines and each line is tokenized. Windows of 60 lines that slide one line at a
 * time are then scored by Jaccard similarity against the selection's word set, meaning the size of
 * the intersection divided by the size of the union. The best window's text is returned as a
 * CodeSnippet carrying that score, and instances hold no state.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.RelatedDocument;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetType;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * 基于Jaccard相似系数匹配相关联的代码片段
 */
public class JaccardMatcher {
    /**
     * Serves both as the number of trailing selection lines that are tokenized and as the height
     * of each document window.
     */
    private static final int WINDOW_SIZE = 60;
    /**
     * Tokenization drops these words with a case-sensitive match, so "if" is removed but "If" is
     * kept. Entries listed twice, such as "this" and "then", collapse in the set.
     */
    private static final Set<String> STOPS_KEYWORD = new HashSet<>(Arrays.asList(
            "if", "then", "else", "for", "while", "with", "def", "function",
            "return", "TODO", "import", "try", "catch", "raise", "finally",
            "repeat", "switch", "case", "match", "assert", "continue", "break",
            "const", "class", "enum", "struct", "static", "new", "super", "this",
            "var", "we", "our", "you", "it", "its", "they", "them", "their",
            "this", "that", "these", "those", "is", "are", "was", "were", "be",
            "been", "being", "have", "has", "had", "having", "do", "does", "did",
            "doing", "can", "don", "t", "s", "will", "would", "should", "what",
            "which", "who", "when", "where", "why", "how", "a", "an", "the",
            "and", "or", "not", "no", "but", "because", "as", "until", "again",
            "further", "then", "once", "here", "there", "all", "any", "both",
            "each", "few", "more", "most", "other", "some", "such", "above",
            "below", "to", "during", "before", "after", "of", "at", "by", "about",
            "between", "into", "through", "from", "up", "down", "in", "out", "on",
            "off", "over", "under", "only", "own", "same", "so", "than", "too",
            "very", "just", "now"
    ));

    public static JaccardMatcher getInstance() {
        return new JaccardMatcher();
    }

    /**
     * Returns null when the document text is blank, when the selection yields no tokens, or when
     * no window exists. RelatedSnippetProvider then drops the document.
     */
    public CodeSnippet getBestSnippet(ChatAgentContext context, RelatedDocument relatedDocument) {
        String source = relatedDocument.getDocument().getText();
        Set<String> ctxTokens = getContextTokens(context);
        if (StringUtils.isBlank(source) || CollectionUtils.isEmpty(ctxTokens)) {
            return null;
        }
        // 创建滑动窗口
        List<Snippet> snippets = generateSnippets(source, ctxTokens, context);
        // 对片段按照得分排序
        snippets = snippets.stream().sorted(Comparator.comparing(Snippet::getScore).reversed()).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(snippets)) {
            return null;
        }
        Snippet snippet = snippets.get(0);
        // 提取最佳匹配片段
        String fileName = relatedDocument.getVirtualFile().getName();
        Document document = relatedDocument.getDocument();
        String snippetText = relatedDocument.getDocument().getText(new TextRange(document.getLineStartOffset(snippet.startLine),
                document.getLineEndOffset(Math.min(snippet.getEndLine() - 1, document.getLineCount() - 1))));
        // The score is the best window's Jaccard value, between 0 and 1.
        return new CodeSnippet(SnippetType.RELATED_CODE, fileName, snippetText, snippets.get(0).getScore());
    }

    private Set<String> getContextTokens(ChatAgentContext context) {
        // A blank selection gives an empty set, which makes getBestSnippet return null for every
        // document.
        String selectedText = context.getEditorFileInfo().getSelected();
        if (StringUtils.isBlank(selectedText)) {
            return Collections.emptySet();
        }

        // 仅取选中文本的最后WINDOW_SIZE行
        String[] lines = selectedText.split("\n");
        String source = Arrays.stream(lines).skip(Math.max(0, lines.length - WINDOW_SIZE))
                .collect(Collectors.joining("\n"));
        return tokenization(source);
    }

    private List<Snippet> generateSnippets(String source, Set<String> ctxTokens, ChatAgentContext context) {
        List<Snippet> snippets = new ArrayList<>();
        String[] lines = source.split("\n");
        // Each line is tokenized once, and every window reuses these per-line sets instead of
        // re-splitting the text.
        List<Set<String>> tokenizedLines = Arrays.stream(lines).map(this::tokenization).collect(Collectors.toList());

        // 创建滑动窗口
        List<int[]> windows = getWindowsSpans(lines);
        windows.forEach(window -> {
            int startLine = window[0];
            int endLine = window[1];
            // A window's tokens are the union of the token sets of up to 60 lines starting at
            // startLine. In a short file the stream simply runs out of lines.
            Set<String> windowTokens = tokenizedLines.stream().skip(startLine).limit(WINDOW_SIZE)
                    .flatMap(Collection::stream).collect(Collectors.toSet());
            float score = calculateScore(ctxTokens, windowTokens);
            snippets.add(new Snippet(score, startLine, endLine));
        });

        return snippets;
    }

    /**
     * Produces [start, end) line pairs. There are none for zero lines, and a single {0, length}
     * pair when there are fewer than 60 lines. Otherwise there is one pair per start position: 100
     * lines give starts 0 to 40, which is 41 windows, the last being {40, 100}.
     */
    private List<int[]> getWindowsSpans(String[] lines) {
        List<int[]> windows = new ArrayList<>();
        int length = lines.length;

        if (length == 0) {
            return windows;
        }

        if (length < WINDOW_SIZE) {
            windows.add(new int[]{0, length});
            return windows;
        }

        for (int startLine = 0; startLine < length - WINDOW_SIZE + 1; startLine++) {
            windows.add(new int[]{startLine, startLine + WINDOW_SIZE});
        }

        return windows;
    }

    // 计算两个集合的交集占它们的并集的比例
    private float calculateScore(Set<String> setA, Set<String> setB) {
        // The sets are copied so that retainAll and addAll leave the caller's sets untouched.
        Set<String> intersection = new HashSet<>(setA);
        intersection.retainAll(setB);

        Set<String> union = new HashSet<>(setA);
        union.addAll(setB);

        // The union is never empty here because getBestSnippet rejects an empty context set first.
        // For example, {a,b,c} and {b,c,d} give 2 / 4 = 0.5.
        return (float) intersection.size() / union.size();
    }

    /**
     * Every single non-alphanumeric character is a separator, so underscores and non-ASCII letters
     * split words. Case is preserved: "get_User" gives "get" and "User".
     */
    private Set<String> tokenization(String str) {
        // 用任何非字母数字字符分割字符串，然后从结果流中过滤掉空字符串和停用词
        return Arrays.stream(str.split("[^a-zA-Z0-9]"))
                .filter(word -> !word.isEmpty() && !STOPS_KEYWORD.contains(word))
                .collect(Collectors.toSet());
    }

    /**
     * Lombok supplies the getters that the score sort and the end-line clamp use.
     */
    @Data
    @AllArgsConstructor
    static class Snippet {
        private float score;    // 相似分数
        private int startLine;  // snippet起始行号
        /**
         * The value is exclusive as produced by getWindowsSpans, and getBestSnippet clamps it and
         * reads the line before it as the last line to include.
         */
        private int endLine;    // snippet结束行号
    }
}
