package com.tencent.code.intel.apibridge.Decoration.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The options a decoration type is registered with
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DecorationRenderOptions extends ThemeDecorationRenderOptions {
	private Boolean isWholeLine;
}
