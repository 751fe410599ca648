/*
 * Bundles per-instance styling: separate light and dark decoration options plus two content
 * attachments, with Lombok generating accessors, constructors and a builder.
 */
package com.tencent.code.intel.apibridge.Decoration.bean;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DecorationInstanceRenderOptions {
	private DecorationRenderOptions light;
	private DecorationRenderOptions dark;
	/**
	 * Each attachment carries its own text, icon and CSS-style strings.
	 */
	private ContentDecorationRenderOptions before;
	private ContentDecorationRenderOptions after;
}
