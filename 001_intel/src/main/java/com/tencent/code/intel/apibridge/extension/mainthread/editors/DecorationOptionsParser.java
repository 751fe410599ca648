/*
 * Turns JSON decoration payloads into Range and render-option beans, then checks whether the
 * results are usable. parseRange accepts either nested start/end objects holding zero-based
 * line/character values, or flat one-based fields, and routes to the matching private parser.
 * parseRenderOptions maps optional before and after blocks through fastjson2 bean binding.
 * isValidRange and hasValidContent are separate checks for callers to apply to the parsed objects.
 * Every parse failure is logged as a warning and turned into a null return rather than an
 * exception.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.apibridge.Decoration.bean.ContentDecorationRenderOptions;
import com.tencent.code.intel.apibridge.Decoration.bean.DecorationInstanceRenderOptions;
import com.tencent.code.intel.apibridge.Decoration.bean.Range;
import com.tencent.code.intel.manager.LogManager;

/**
 * 装饰选项解析器
 * 统一处理各种格式的DecorationOptions解析逻辑
 */
public class DecorationOptionsParser {

    /**
     * 解析 Range 对象（支持多种格式）
     *
     * @param rangeObj Range JSON对象
     * @return 解析后的 Range 对象，解析失败返回 null
     */
    public static Range parseRange(JSONObject rangeObj) {
        // A null input gives the same null that callers get from a failed parse.
        if (rangeObj == null) {
            return null;
        }

        // 尝试解析嵌套格式 {start: {line, character}, end: {line, character}}
        JSONObject startObj = rangeObj.getJSONObject("start");
        JSONObject endObj = rangeObj.getJSONObject("end");

        // The nested format is chosen only when both start and end are objects. Once chosen, a
        // missing field returns null without falling back to the flat format.
        if (startObj != null && endObj != null) {
            return parseNestedRange(startObj, endObj);
        }

        // 尝试解析扁平格式 {startLineNumber, startColumn, endLineNumber, endColumn}
        return parseFlatRange(rangeObj);
    }

    /**
     * 解析嵌套格式的 Range
     */
    private static Range parseNestedRange(JSONObject startObj, JSONObject endObj) {
        try {
            // getInteger yields null for an absent key. A value that cannot be converted throws
            // instead, and the catch below handles that.
            Integer startLine = startObj.getInteger("line");
            Integer startCharacter = startObj.getInteger("character");
            Integer endLine = endObj.getInteger("line");
            Integer endCharacter = endObj.getInteger("character");

            if (startLine == null || startCharacter == null ||
                endLine == null || endCharacter == null) {
                return null;
            }

            // 转换为 IDEA 的行号从1开始的格式
            return new Range(startLine + 1, startCharacter + 1, endLine + 1, endCharacter + 1);
        } catch (Exception e) {
            LogManager.warn(DecorationOptionsParser.class, "Failed to parse nested range format: " + e.getMessage());
            return null;
        }
    }

    /**
     * 解析扁平格式的 Range
     */
    private static Range parseFlatRange(JSONObject rangeObj) {
        try {
            Integer startLineNumber = rangeObj.getInteger("startLineNumber");
            Integer startColumn = rangeObj.getInteger("startColumn");
            Integer endLineNumber = rangeObj.getInteger("endLineNumber");
            Integer endColumn = rangeObj.getInteger("endColumn");

            // If any single field is missing, the whole range is rejected rather than defaulted.
            if (startLineNumber == null || startColumn == null ||
                endLineNumber == null || endColumn == null) {
                return null;
            }

            return new Range(startLineNumber, startColumn, endLineNumber, endColumn);
        } catch (Exception e) {
            LogManager.warn(DecorationOptionsParser.class, "Failed to parse flat range format: " + e.getMessage());
            return null;
        }
    }

    /**
     * 解析渲染选项
     *
     * @param renderOptionsObj 渲染选项 JSON对象
     * @return 解析后的 DecorationInstanceRenderOptions，解析失败返回 null
     */
    public static DecorationInstanceRenderOptions parseRenderOptions(JSONObject renderOptionsObj) {
        if (renderOptionsObj == null) {
            return null;
        }

        try {
            // The options object is returned even when neither before nor after is present, so an
            // empty result is not null. hasValidContent is what detects that case.
            DecorationInstanceRenderOptions renderOptions = new DecorationInstanceRenderOptions();

            // 解析 before 内容
            JSONObject beforeObj = renderOptionsObj.getJSONObject("before");
            if (beforeObj != null) {
                // If one block fails to bind, only that side is left unset. The other side and the
                // overall result are kept.
                ContentDecorationRenderOptions before = parseContentDecorationRenderOptions(beforeObj);
                if (before != null) {
                    renderOptions.setBefore(before);
                }
            }

            // 解析 after 内容
            JSONObject afterObj = renderOptionsObj.getJSONObject("after");
            if (afterObj != null) {
                ContentDecorationRenderOptions after = parseContentDecorationRenderOptions(afterObj);
                if (after != null) {
                    renderOptions.setAfter(after);
                }
            }

            return renderOptions;
        } catch (Exception e) {
            LogManager.warn(DecorationOptionsParser.class, "Failed to parse renderOptions: " + e.getMessage());
            return null;
        }
    }

    /**
     * 解析内容装饰渲染选项
     */
    private static ContentDecorationRenderOptions parseContentDecorationRenderOptions(JSONObject contentObj) {
        try {
            // Serializing back to a JSON string lets fastjson2 bind keys to bean properties by
            // name.
            return JSONObject.parseObject(contentObj.toJSONString(), ContentDecorationRenderOptions.class);
        } catch (Exception e) {
            LogManager.warn(DecorationOptionsParser.class, "Failed to parse content decoration render options: " + e.getMessage());
            return null;
        }
    }

    /**
     * 验证 Range 是否有效
     *
     * @param range 要验证的 Range
     * @return 是否有效
     */
    public static boolean isValidRange(Range range) {
        if (range == null) {
            return false;
        }

        try {
            // Only positivity and line order are checked. Columns are never compared with each
            // other, so (2, 9, 2, 3) passes even though its start column is after its end column.
            return range.getStartLineNumber() > 0 &&
                   range.getStartColumn() > 0 &&
                   range.getEndLineNumber() > 0 &&
                   range.getEndColumn() > 0 &&
                   range.getStartLineNumber() <= range.getEndLineNumber();
        } catch (Exception e) {
            // An exception from the getters counts as an invalid range instead of propagating.
            return false;
        }
    }

    /**
     * 验证渲染选项是否包含有效内容
     *
     * @param renderOptions 渲染选项
     * @return 是否有效
     */
    public static boolean hasValidContent(DecorationInstanceRenderOptions renderOptions) {
        if (renderOptions == null) {
            return false;
        }

        try {
            // 检查是否有before或after内容
            boolean hasBefore = renderOptions.getBefore() != null &&
                               renderOptions.getBefore().getContentText() != null &&
                               !renderOptions.getBefore().getContentText().trim().isEmpty();

            boolean hasAfter = renderOptions.getAfter() != null &&
                              renderOptions.getAfter().getContentText() != null &&
                              !renderOptions.getAfter().getContentText().trim().isEmpty();

            // Content on either side is enough for the options to count as valid.
            return hasBefore || hasAfter;
        } catch (Exception e) {
            return false;
        }
    }
}
