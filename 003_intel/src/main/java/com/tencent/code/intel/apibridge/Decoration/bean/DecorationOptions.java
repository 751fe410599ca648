/*
 * Pairs a Range with hover markdown messages and per-instance styling, built through
 * Lombok-generated constructors or builder.
 */
package com.tencent.code.intel.apibridge.Decoration.bean;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DecorationOptions {
	private Range range;

	private List<MarkdownString> hoverMessage;

	/**
	 * Groups theme styles and before/after content attachments.
	 */
	private DecorationInstanceRenderOptions renderOptions;
}
