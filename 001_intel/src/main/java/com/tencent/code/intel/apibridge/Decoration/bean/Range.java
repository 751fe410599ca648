package com.tencent.code.intel.apibridge.Decoration.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A range of a document, lines and columns counted from 1
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Range {
	private Integer startLineNumber;
	private Integer startColumn;
	private Integer endLineNumber;
	private Integer endColumn;
}
