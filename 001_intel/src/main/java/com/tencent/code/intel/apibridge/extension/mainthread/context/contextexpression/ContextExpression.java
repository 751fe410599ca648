/*
 * Evaluates a when-clause tree against the string values that the project's MainThreadContext
 * holds. The public evaluate fetches the context map once. The private evaluate then walks the
 * tree recursively and passes that same map down to the children in expr, so only the root needs a
 * project. Any exception raised during the walk, such as an invalid regular expression or
 * unparseable JSON, is logged and makes the whole result false.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.context.contextexpression;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.annotation.JSONField;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.manager.LogManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.regex.Pattern;

import lombok.Data;

/**
 * 上下文条件表达式(when 子句), 以 JSON 形式由 extension 传来:
 * {type, key, value, expr}. type: 0 false, 1 true, 2 key 有值, 3 key 无值, 4 key == value, 5 key != value,
 * 6 expr 全部成立, 7 key 匹配正则 value, 8 key 不匹配正则 value, 9 expr 任一成立,
 * 10 key 的值在 value 这个 key 的值(数组或对象)中, 11 不在其中, 12 key > value, 13 key >= value, 14 key < value, 15 key <= value.
 * 求值使用 MainThreadContext 中 $setContext 设置的值.
 */
@Data
public class ContextExpression {
    /**
     * Values that count as unset for types 2 and 3; the context value is lowercased before the
     * lookup, so "False" and "NULL" also count as unset.
     */
    private static final Set<String> FALSY = Set.of("", "false", "0", "null", "undefined");

    private int type;
    private String key;
    private Object value;
    private List<ContextExpression> expr;

    /**
     * Kept out of JSON and must be set on the root expression before evaluate, because only the
     * root looks up the context.
     */
    @JSONField(serialize = false, deserialize = false)
    private Project project;

    public boolean evaluate() {
        MainThreadContext mainThreadContext = MainThreadContext.getInstance(project);
        // With no MainThreadContext every key is absent, so type 2 gives false and type 3 gives
        // true.
        Map<String, String> context = mainThreadContext == null ? Collections.emptyMap() : mainThreadContext.getContext();
        try {
            return evaluate(context);
        } catch (Exception e) {
            LogManager.warn(ContextExpression.class, "evaluate failed: " + e);
            return false;
        }
    }

    private boolean evaluate(Map<String, String> context) {
        // A null key reads the same as a key missing from the map.
        String current = key == null ? null : context.get(key);
        // value may arrive from JSON as a number or boolean; toString lets it compare with the
        // stored strings, e.g. value 2 becomes "2".
        String expected = value == null ? null : value.toString();
        switch (type) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                return current != null && !FALSY.contains(current.toLowerCase());
            case 3:
                return current == null || FALSY.contains(current.toLowerCase());
            case 4:
                // A null expected is false here even when the key is also absent, and type 5 is
                // its exact negation.
                return expected != null && expected.equals(current);
            case 5:
                return expected == null || !expected.equals(current);
            case 6:
                // An empty or missing child list counts as all true, while for type 9 the same
                // list gives false.
                return expr == null || expr.stream().allMatch(e -> e.evaluate(context));
            case 7:
                // find looks for the pattern anywhere in the value rather than matching the whole
                // string, e.g. "ts" matches "typescript"; the pattern is compiled again on every
                // call.
                return current != null && expected != null && Pattern.compile(expected).matcher(current).find();
            case 8:
                return current == null || expected == null || !Pattern.compile(expected).matcher(current).find();
            case 9:
                return expr != null && expr.stream().anyMatch(e -> e.evaluate(context));
            case 10:
                // expected names a second key whose stored value is parsed as JSON, e.g. key "f"
                // holding "a.ts" and key "list" holding ["a.ts","b"] give true.
                return isIn(current, context.get(expected));
            case 11:
                // When item or source is missing, isIn returns false, so this case is true.
                return !isIn(current, context.get(expected));
            case 12:
                return compare(current, expected, c -> c > 0);
            case 13:
                return compare(current, expected, c -> c >= 0);
            case 14:
                return compare(current, expected, c -> c < 0);
            case 15:
                return compare(current, expected, c -> c <= 0);
            default:
                return false;
        }
    }

    private static boolean isIn(String item, String source) {
        if (item == null || source == null) {
            return false;
        }
        // If source is not valid JSON the parse throws out of isIn, and the public evaluate
        // returns false for both type 10 and type 11.
        Object parsed = JSON.parse(source);
        if (parsed instanceof JSONArray array) {
            return array.stream().anyMatch(element -> element != null && item.equals(element.toString()));
        }
        // For an object only its keys count; any other JSON, such as a plain string or number,
        // gives false.
        return parsed instanceof JSONObject object && object.containsKey(item);
    }

    /**
     * 数值比较; 任一边不是数字时视为不成立
     */
    private static boolean compare(String current, String expected, IntPredicate test) {
        // Both sides are parsed as doubles, so "10" > "9" holds numerically where string order
        // would fail; a null side throws inside parseDouble and gives false.
        try {
            return test.test(Double.compare(Double.parseDouble(current), Double.parseDouble(expected)));
        } catch (Exception e) {
            return false;
        }
    }
}
