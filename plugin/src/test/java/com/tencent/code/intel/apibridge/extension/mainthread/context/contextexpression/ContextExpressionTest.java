/*
 * Checks how when-clauses in the host's JSON form evaluate against MainThreadContext's string map.
 * The tests cover key checks after the completion hint is set and cleared, comparisons with
 * values, nested combinations and an unknown type. Each clause is wrapped in a KeyBindingRule tied
 * to the project and evaluated at once. Values the tests put into the context stay there
 * afterwards.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.context.contextexpression;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.apibridge.extension.mainthread.keybinding.KeyBindingRule;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** When-clauses as the host sends them with its key bindings, evaluated against the context the program keeps. */
class ContextExpressionTest {

    /**
     * The rule needs the project to read that project's context before getRealRule turns the JSON
     * into an evaluable rule.
     */
    private static boolean when(String json) {
        KeyBindingRule rule = new KeyBindingRule();
        rule.setWhen(json);
        rule.setProject(BridgeProgram.project());
        return rule.getRealRule().evaluate();
    }

    private static String key(int type, String key) {
        return "{\"type\":" + type + ",\"key\":\"" + key + "\"}";
    }

    /**
     * The value is inserted raw, so a string must be passed already quoted, e.g. "\"java\"", and a
     * number bare, e.g. "2".
     */
    private static String key(int type, String key, String value) {
        return "{\"type\":" + type + ",\"key\":\"" + key + "\",\"value\":" + value + "}";
    }

    /** A key holds when set to a true value, also the capitalised "True" and "False" that the completion hint writes. */
    @Test
    void keysHoldWhenSetToATrueValue() {
        Project project = BridgeProgram.project();
        ExtHostLanguageFeatures.setCompletionHint(project, true);
        // The four results become one string so a single assert shows them all. With the hint on,
        // type 2 on inlineSuggestionVisible holds, type 3 on editorTabMovesFocus holds, and on an
        // unset key type 3 holds while type 2 does not.
        assertEquals("tttf", "" + (when(key(2, "inlineSuggestionVisible")) ? 't' : 'f') + (when(key(3, "editorTabMovesFocus")) ? 't' : 'f')
                + (when(key(3, "tbridge.unset")) ? 't' : 'f') + (when(key(2, "tbridge.unset")) ? 't' : 'f'));
        ExtHostLanguageFeatures.setCompletionHint(project, false);
        // With the hint off, the same type 2 check on inlineSuggestionVisible fails, while type 2
        // on editorTabMovesFocus holds.
        assertEquals("ft", "" + (when(key(2, "inlineSuggestionVisible")) ? 't' : 'f') + (when(key(2, "editorTabMovesFocus")) ? 't' : 'f'));
        MainThreadContext.getInstance(project).getContext().put("tbridge.zero", "0");
        // The stored string "0" does not count as a true value for type 2.
        assertEquals(false, when(key(2, "tbridge.zero")));
    }

    /** Equality, patterns, membership and number comparisons against the context's values. */
    @Test
    void valuesCompare() {
        Map<String, String> context = MainThreadContext.getInstance(BridgeProgram.project()).getContext();
        context.put("tbridge.lang", "java");
        context.put("tbridge.langs", "[\"java\",\"go\"]");
        context.put("tbridge.count", "3");
        // Each pair below (4/5, 7/8, 10/11) gives opposite answers on the same key and value.
        assertEquals(true, when(key(4, "tbridge.lang", "\"java\"")));
        assertEquals(false, when(key(5, "tbridge.lang", "\"java\"")));
        assertEquals(true, when(key(7, "tbridge.lang", "\"^ja\"")));
        assertEquals(false, when(key(8, "tbridge.lang", "\"^ja\"")));
        // The value names another context key, tbridge.langs, whose JSON array holds "java", the
        // value of tbridge.lang.
        assertEquals(true, when(key(10, "tbridge.lang", "\"tbridge.langs\"")));
        assertEquals(false, when(key(11, "tbridge.lang", "\"tbridge.langs\"")));
        // Types 12, 14 and 15 compare the stored count 3 with a number. 3 against 2 holds for 12;
        // 3 against 3 fails for 14 and holds for 15.
        assertEquals(true, when(key(12, "tbridge.count", "2")));
        assertEquals(false, when(key(14, "tbridge.count", "3")));
        assertEquals(true, when(key(15, "tbridge.count", "3")));
        // A non-numeric stored value ("java") compared by type 13 with 1 does not hold.
        assertEquals(false, when(key(13, "tbridge.lang", "1")));
    }

    /** All-of and any-of over nested clauses, the constants, and an unknown type that never holds. */
    @Test
    void clausesCombine() {
        MainThreadContext.getInstance(BridgeProgram.project()).getContext().put("tbridge.on", "true");
        String on = key(2, "tbridge.on"), off = "{\"type\":0}";
        // Type 6 with the on key and a type 1 clause holds; adding the type 0 clause instead makes
        // it fail. So here it holds only when every nested clause does.
        assertEquals(true, when("{\"type\":6,\"expr\":[" + on + ",{\"type\":1}]}"));
        assertEquals(false, when("{\"type\":6,\"expr\":[" + on + "," + off + "]}"));
        // Type 9 holds when one nested clause holds, here a nested type 6 around the on key, and
        // fails when its only clause is type 0.
        assertEquals(true, when("{\"type\":9,\"expr\":[" + off + ",{\"type\":6,\"expr\":[" + on + "]}]}"));
        assertEquals(false, when("{\"type\":9,\"expr\":[" + off + "]}"));
        // A type number the evaluator does not know gives false rather than an error.
        assertEquals(false, when("{\"type\":99}"));
    }
}
