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

    public static final class MarkdownTemplateHolder {
        private static final String template = readResource("/highlight/markdown.html");
        private static final String textTemplate = readResource("/highlight/text.html");

        private MarkdownTemplateHolder() {
        }
    }

    private static String readResource(String resourceName) {
        InputStream resourceAsStream = ThemeUtils.class.getResourceAsStream(resourceName);
        if (resourceAsStream != null) {
            try {
                return IOUtils.toString(resourceAsStream, StandardCharsets.UTF_8);
            } catch (IOException e) {
                LogManager.error(ThemeUtils.class, "Read resource error." + e);
            }
        }
        return null;
    }

    /**
     * 加载markdown文本代码
     */
    public static String loadMarkdownText(Color color, Font font, String content) {
        String template = MarkdownTemplateHolder.template;
        if (template != null) {
            final String format = "";

            String fontColor = String.format(
                    format,
                    color.getRed(),
                    color.getGreen(),
                    color.getBlue());

            Color linkColor = ColorUtils.getLinkForegroundColor();
            String colorForLink = String.format(
                    format,
                    linkColor.getRed(),
                    linkColor.getGreen(),
                    linkColor.getBlue());

            Color hoverColor = ColorUtils.getButtonHoverBackgroundColor();
            String colorForHashtag = String.format(
                    format,
                    hoverColor.getRed(),
                    hoverColor.getGreen(),
                    hoverColor.getBlue());


            JBColor jbColor = new JBColor(new Color(183, 107, 1), new Color(209, 154, 102));
            String colorForMarkdownPunctuation = String.format(
                    format,
                    jbColor.getRed(),
                    jbColor.getGreen(),
                    jbColor.getBlue());

            JBColor borderColor = new JBColor(new Color(48, 54, 61), new Color(208, 215, 222));
            String tableBorderColor = String.format(
                    format,
                    borderColor.getRed(),
                    borderColor.getGreen(),
                    borderColor.getBlue());

            return template
                    .replace("{{fontColor}}", fontColor)
                    .replace("{{fontFamily}}", font.getFamily())
                    .replace("{{shortcutBackgroundColor}}", colorForHashtag)
                    .replace("{{content}}", content.trim())
                    .replace("{{linkColor}}", colorForLink)
                    .replace("{{markdownPunctuationColor}}", colorForMarkdownPunctuation)
                    .replace("{{tableBorderColor}}", tableBorderColor);
        }

        return null;
    }

    /**
     * 加载普通文本代码
     */
    public static String loadHtmlText(String content, Font font, Color fontColor, Color linkColor) {
        String template = MarkdownTemplateHolder.textTemplate;
        if (template != null) {
            final String format = "";

            String colorForLink = String.format(
                    format,
                    linkColor.getRed(),
                    linkColor.getGreen(),
                    linkColor.getBlue());

            String color = String.format(
                    format,
                    fontColor.getRed(),
                    fontColor.getGreen(),
                    fontColor.getBlue());

            return template
                    .replace("{{fontColor}}", color)
                    .replace("{{fontFamily}}", font.getFamily())
                    .replace("{{fontSize}}", String.valueOf(font.getSize()))
                    .replace("{{content}}", content.trim().replace("\n", ""))
                    .replace("{{linkColor}}", colorForLink);
        }

        return null;
    }

}
