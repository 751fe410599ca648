package com.tencent.code.intel.apibridge.Decoration.bean;

import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.UriComponents;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ContentDecorationRenderOptions {
	/**
	 * The text to display in the content.
	 */
	private String contentText;
	/**
	 * Icon to show in the content.
	 */
	private UriComponents contentIconPath;
	/**
	 * CSS styling property that will be applied to the decoration attachment.
	 */
	private String border;

	private String borderColor;

	private String borderRadius;

	private String fontStyle;

	private String fontWeight;

	private String fontSize;

	private String fontFamily;
	/**
	 * CSS styling property that will be applied to the decoration attachment.
	 */
	private String textDecoration;
	/**
	 * CSS styling property that will be applied to the decoration attachment.
	 */
	private String color;

	private String backgroundColor;
	/**
	 * CSS styling property that will be applied to the decoration attachment.
	 */
	private String opacity;

	private String verticalAlign;
	/**
	 * CSS styling property that will be applied to the decoration attachment.
	 */
	private String margin;
	/**
	 * CSS styling property that will be applied to the decoration attachment.
	 */
	private String padding;
	/**
	 * CSS styling property that will be applied to the decoration attachment.
	 */
	private String width;
	/**
	 * CSS styling property that will be applied to the decoration attachment.
	 */
	private String height;
}
