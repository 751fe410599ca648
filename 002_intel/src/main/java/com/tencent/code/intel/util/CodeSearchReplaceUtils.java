/*
 * Handles SEARCH/REPLACE edit markers in model output. It can split a marked block into search and
 * replace code on a CodeToDiffApply, or rewrite the markers as comment lines in the target
 * language for display. The markers are public static fields, and the static initializer rewrites
 * them once to the platform line separator, so matching only works on text using that separator.
 */
package com.tencent.code.intel.util;

import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeToDiffApply;

public class CodeSearchReplaceUtils {
    // 搜索内容标记
    public static String searchSign = "<<<<<<< SEARCH\n";
    // 替换内容标记
    public static String searchSplitSign = "=======\n";
    // 结束标记
    public static String replaceSign = "\n>>>>>>> REPLACE";
    // 新的搜索内容标记
    public static String searchSignReplaced = "==== 原代码 ====\n";
    // 新的替换内容标记
    public static String searchSplitSignReplaced = "... 省略其他代码 ...\n\n\n==== 修改后代码 ====\n";
    // 结束标记，不区分搜索和替换
    public static String replaceSignReplaced = "\n... 省略其他代码 ...";

    static {
        // Every later marker search and substring offset depends on this conversion. On Windows
        // each "\n" becomes "\r\n".
        String separator = System.lineSeparator();
        searchSign = searchSign.replaceAll("\n", separator);
        searchSplitSign = searchSplitSign.replaceAll("\n", separator);
        replaceSign = replaceSign.replaceAll("\n", separator);
        searchSignReplaced = searchSignReplaced.replaceAll("\n", separator);
        searchSplitSignReplaced = searchSplitSignReplaced.replaceAll("\n", separator);
        replaceSignReplaced = replaceSignReplaced.replaceAll("\n", separator);
    }

    /**
     * Only the first SEARCH marker is replaced, while every split and end marker is replaced.
     */
    public static String converSearchSign(String originText, String language) {
        // 转换文本信息
        return originText
                .replaceFirst(searchSign, addCommentsForLanguage(searchSignReplaced, language))
                .replace(searchSplitSign, addCommentsForLanguage(searchSplitSignReplaced, language))
                .replace(replaceSign, addCommentsForLanguage(replaceSignReplaced, language));
    }

    /**
     * searchReplaceMode is reset first and set true only after all three markers are found in
     * order. Any missing marker returns the object in search-off mode, and an exception is logged
     * and also leaves the mode off.
     */
    public static CodeToDiffApply loadSearchReplaceCodes(CodeToDiffApply codeToDiffApply) {
        if (codeToDiffApply == null || codeToDiffApply.getOriginCode() == null) {
            return codeToDiffApply;
        }
        try {
            int separatorSize = System.lineSeparator().length();
            codeToDiffApply.setSearchReplaceMode(false);
            String originCode = codeToDiffApply.getOriginCode();

            // 寻找SEARCH标记
            int searchStartIndex = originCode.indexOf(searchSign);
            if (searchStartIndex == -1) {
                // 没有找到SEARCH标记，原样返回
                return codeToDiffApply;
            }
            searchStartIndex += searchSign.length();  // 计算SEARCH内容的实际起始位置

            // 寻找SEARCH结束和REPLACE开始的分隔
            int searchEndIndex = originCode.indexOf(searchSplitSign, searchStartIndex);
            if (searchEndIndex == -1) {
                // 没有找到分隔符，原样返回
                return codeToDiffApply;
            }
            int replaceStartIndex = searchEndIndex + searchSplitSign.length(); // 移动REPLACE起始位置

            // 寻找REPLACE结束标记
            int replaceEndIndex = originCode.indexOf(replaceSign, replaceStartIndex - separatorSize);
            if (replaceEndIndex == -1) {
                // 没有找到REPLACE结束标记，原样返回
                return codeToDiffApply;
            }

            // 提取SEARCH内容
            codeToDiffApply.setSearchCode(searchStartIndex >= searchEndIndex ? ""
                    : originCode.substring(searchStartIndex, searchEndIndex - separatorSize));
            // 提取REPLACE内容
            codeToDiffApply.setReplaceCode(replaceStartIndex >= replaceEndIndex ? ""
                    : originCode.substring(replaceStartIndex, replaceEndIndex));
            codeToDiffApply.setSearchReplaceMode(true);
        } catch (Exception e) {
            LogManager.warn(CodeSearchReplaceUtils.class, "SplitSearchReplaceCodes error: " + e);
            codeToDiffApply.setSearchReplaceMode(false);
        }
        return codeToDiffApply;
    }

    // 根据语言类型为每行添加注释
    public static String addCommentsForLanguage(String originText, String language) {
        if (originText == null || originText.isEmpty()) {
            return originText;
        }
        String separator = System.lineSeparator();
        StringBuilder result = new StringBuilder();
        // 对每一行进行注释处理
        String[] lines = originText.split("\\r?\\n|\\r", -1);
        for (String line : lines) {
            // 跳过空行
            if (line.isEmpty()) {
                result.append(line).append(separator);
                continue;
            }
            // 对非空行添加注释
            result.append(addSingleLineCommentForLanguage(line, language)).append(separator);
        }

        // Removes the separator appended after the last line.
        return result.length() > 0 ? result.substring(0, result.length() - separator.length()) : result.toString();
    }

    // 将单行添加注释
    public static String addSingleLineCommentForLanguage(String originText, String language) {
        // 根据语言添加注释符号
        if (language == null || language.isEmpty()) {
            return "// " + originText;
        }
        // Any language not listed, including null or empty, falls back to "//".
        switch (language.toLowerCase()) {
            case "python":
                return "# " + originText;
            case "lua":
                return "-- " + originText;
            case "xml":
            case "html":
            case "vue":
                return "<!-- " + originText + " -->";
            case "java":
            default:
                // 未知语言
                return "// " + originText;
        }
    }
}
