/*
 * Sorts editor action names into commands to ignore and commands that trigger completion, each
 * constant carrying its display string. Only the ignore group is read: isIgnored checks an
 * incoming command against each IGNORE_COMPLETION string.
 */
package com.tencent.code.intel.common;

public class EditorCommandName {

    /**
     * Matching uses these strings, not the constant names, so editing a string changes what
     * isIgnored reports; the STREAM_ strings are upper case and match only upper-case input.
     */
    public enum IGNORE_COMPLETION {
        SHOW_CODE_DIFF("Show Code Diff"),
        ACCEPT_CODE_DIFF("Accept Code Diff"),
        REJECT_CODE_DIFF("Reject Code Diff"),
        UNDO_SHOW_CODE_DIFF("Undo Show Code Diff"),
        ACCEPT_COMPLETION_BY_LINE("Accept completion by line"),
        ACCEPT_COMPLETION_BY_WORD("Accept completion by word"),
        DELETE_FIRST_LINE_FOR_COMPLETION("Delete first line for completion"),
        STREAM_SHOW_CODE_DIFF("STREAM SHOW CODE DIFF"),
        STREAM_ACCEPT_CODE_DIFF("STREAM ACCEPT CODE DIFF"),
        STREAM_REJECT_CODE_DIFF("STREAM REJECT CODE DIFF"),
        STREAM_UNDO_SHOW_CODE_DIFF("STREAM UNDO SHOW CODE DIFF"),
        DEEP_SEEK_INSERT("Deep seek insert"),
        TYR_APPLY_EDITS("Try Apply Edits"),
        ;

        private final String name;

        IGNORE_COMPLETION(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * isIgnored never reads this group, so "Accept completion" returns false there.
     */
    public enum TRIGGER_COMPLETION {
        ACCEPT_CHAT("Accept chat"),
        ACCEPT_COMPLETION("Accept completion"),
        ;

        private final String name;

        TRIGGER_COMPLETION(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 判断是否应该忽略 当前击键
     *
     * @param command action 指令
     * @return 当 当前的 action 指令在忽略指令之内时，返回true
     */
    public static boolean isIgnored(String command) {
        // Exact, case-sensitive equals: "Accept completion by word" gives true, "accept completion
        // by word" gives false; a null command matches no entry.
        for (IGNORE_COMPLETION item : IGNORE_COMPLETION.values()) {
            if (item.getName().equals(command)) {
                return true;
            }
        }
        return false;
    }
}
