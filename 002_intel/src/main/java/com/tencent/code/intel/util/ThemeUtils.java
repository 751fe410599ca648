/*
 * Builds HTML for markdown and plain text by filling {{...}} placeholders in two classpath
 * templates with colors, font details and the content. The nested holder's static initializer
 * reads both templates once, on the first access to either field. Each load method returns null
 * when its template could not be read.
 */
package com.tencent.code.intel.util;

import com.intellij.ui.JBColor;
import com.tencent.code.intel.manager.LogManager;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class ThemeUtils {

    /**
     * The type Holder.
     */
    public static final class MarkdownTemplateHolder {
        /**
         * Set in the static block; null when the resource is missing or reading it fails.
         */
        private static final String template;
        private static final String textTemplate;

        static {
            template = readResource("/highlight/markdown.html");
            textTemplate = readResource("/highlight/text.html");
        }

        private MarkdownTemplateHolder() {
        }
    }


    /**
     * 读取资源文件内容
     *
     * @param resourceName the resource name
     * @return the string
     */
    private static String readResource(String resourceName) {
        // The leading '/' resolves the name from the classpath root rather than relative to this
        // class's package.
        InputStream stream = ThemeUtils.class.getResourceAsStream(resourceName);
        if (stream != null) {
            try {
                return IOUtils.toString(stream, StandardCharsets.UTF_8);
            } catch (IOException e) {
                LogManager.error(ThemeUtils.class, "Read resource error." + e);
                return null;
            }
        }
        return null;
    }

    /**
     * 用markdown底板生成内容
     *
     * @return the string
     */
    public static String loadMarkdownText(Color foreground, Font font,
                                          String content) {
        // String.replace substitutes every occurrence of each placeholder. content is trimmed and
        // inserted before the link, punctuation and table colors, so those placeholders written
        // inside content are replaced as well.
        String markdownTemplate = MarkdownTemplateHolder.template;
        if (markdownTemplate != null) {
            // 字体及超链接颜色
            String fontColor = String.format("", foreground.getRed(),
                foreground.getGreen(), foreground.getBlue());
            Color linkColor = ColorUtils.getLinkForegroundColor();
            String linkColorHex = String.format("", linkColor.getRed(),
                linkColor.getGreen(), linkColor.getBlue());
            Color hoverColor = ColorUtils.getButtonHoverBackgroundColor();
            // 快捷键按钮底色
            String hashtagColorHex = String.format("", hoverColor.getRed(),
                hoverColor.getGreen(), hoverColor.getBlue());
            // md中标点颜色固定
            JBColor markdownPunctColor = new JBColor(new Color(0xB7, 0x6B, 0x01), new Color(0xD1, 0x9A, 0x66));
            String markdownPunctColorHex = String.format("", markdownPunctColor.getRed(),
                markdownPunctColor.getGreen(), markdownPunctColor.getBlue());
            // 表格边框颜色
            JBColor tableBorderColor = new JBColor(new Color(0x30, 0x36, 0x3D), new Color(0xD0, 0xD7, 0xDE));
            String tableBorderColorHex = String.format("", tableBorderColor.getRed(),
                tableBorderColor.getGreen(), tableBorderColor.getBlue());
            return markdownTemplate.replace("{{fontColor}}", fontColor)
                .replace("{{fontFamily}}", font.getFamily())
                .replace("{{shortcutBackgroundColor}}", hashtagColorHex)
                .replace("{{content}}", content.trim())
                .replace("{{linkColor}}", linkColorHex)
                .replace("{{markdownPunctuationColor}}", markdownPunctColorHex)
                .replace("{{tableBorderColor}}", tableBorderColorHex);
        }
        return null;
    }

    /**
     * Same filling as loadMarkdownText with the caller's own colors. Font size is the integer
     * point size from getSize, and content goes in before the link color, so a link-color
     * placeholder inside content is also replaced.
     */
    public static String loadHtmlText(String content, Font font,
                                      Color fontColor, Color linkColor) {
        String textTemplate = MarkdownTemplateHolder.textTemplate;
        if (textTemplate != null) {
            // 动态超链接颜色
            String linkColorHex = String.format("", linkColor.getRed(),
                linkColor.getGreen(), linkColor.getBlue());
            String fontColorHex = String.format("", fontColor.getRed(),
                fontColor.getGreen(), fontColor.getBlue());
            return textTemplate.replace("{{fontColor}}", fontColorHex)
                .replace("{{fontFamily}}", font.getFamily())
                .replace("{{fontSize}}", String.valueOf(font.getSize()))
                .replace("{{content}}", content.trim())
                .replace("{{linkColor}}", linkColorHex);
        }
        return null;
    }
}
