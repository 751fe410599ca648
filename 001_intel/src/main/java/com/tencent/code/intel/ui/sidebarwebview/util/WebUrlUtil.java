/*
 * Pulls a JSON object out of the query part of a URL. The query must yield an array whose first
 * element is an array that starts with an object.
 */
package com.tencent.code.intel.ui.sidebarwebview.util;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;

public class WebUrlUtil {

    /**
     * 提取Json对象
     */
    public static JSONObject parseJsonObject(String url) {
        // 使用"?"分隔URL以获取查询字符串
        String[] parts = url.split("\\?");
        // A URL with no '?' fails here. With several '?', only the text between the first and
        // second one is kept, e.g. 'a?b?c' yields 'b'.
        if (parts.length < 2) {
            throw new IllegalArgumentException("URL does not contain a query part.");
        }
        String query = parts[1];

        // 将查询字符串放入JSON数组
        JSONArray jsonArray = new JSONArray(query);
        // Each empty level throws instead of returning null, so callers always get an object or an
        // exception.
        if (jsonArray.isEmpty()) {
            throw new JSONException("JSON array is empty.");
        }
        // 将第一个元素解析为JSON数组（即嵌套数组）
        JSONArray innerArray = jsonArray.getJSONArray(0);
        if (innerArray.isEmpty()) {
            throw new JSONException("JSON inner array is empty.");
        }
        // 获取嵌套数组中的第一个JSON对象
        return innerArray.getJSONObject(0);
    }
}
