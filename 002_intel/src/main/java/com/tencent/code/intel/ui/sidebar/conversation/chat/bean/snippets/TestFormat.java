/*
 * How a language names and places its test files: in the source file's folder ("sameFolder") or a
 * test folder ("testFolder"), and the prefix or the suffixes added to the source file name.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TestFormat {
    private String location;
    private String prefix;
    private List<String> suffixes;
}
