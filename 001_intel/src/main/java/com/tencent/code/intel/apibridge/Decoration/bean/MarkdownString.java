package com.tencent.code.intel.apibridge.Decoration.bean;

import lombok.Data;

/**
 * A hover message in markdown
 */
@Data
public class MarkdownString {
	private String value;
}
