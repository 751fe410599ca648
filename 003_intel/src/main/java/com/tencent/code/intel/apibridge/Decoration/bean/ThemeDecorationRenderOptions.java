/*
 * Holds styling options for a theme decoration as a plain data bean; Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString.
 */
package com.tencent.code.intel.apibridge.Decoration.bean;

import lombok.Data;

@Data
public class ThemeDecorationRenderOptions {

    private String backgroundColor;

    private String outline;
    private String outlineColor;
    private String outlineStyle;
    private String outlineWidth;

    // 边框相关属性
    private String border;
    private String borderColor;
    private String borderRadius;
    private String borderSpacing;
    private String borderStyle;
    private String borderWidth;

    // 字体样式
    private String fontStyle;
    private String fontWeight;
    private String fontSize;
    /**
     * The only numeric field, but like the String fields it is a wrapper type, so it stays null
     * when unset.
     */
    private Integer lineHeight;
    private String textDecoration;

    // 其他属性
    private String cursor;
    private String color;
    private String opacity;
    private String letterSpacing;
    private String gutterIconPath;
    private String gutterIconSize;
    private String overviewRulerColor;

    // 嵌套对象（前缀和后缀）
    private ContentDecorationRenderOptions before;
    private ContentDecorationRenderOptions after;
    private ContentDecorationRenderOptions beforeInjectedText;
    private ContentDecorationRenderOptions afterInjectedText;

}
