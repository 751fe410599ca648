/*
 * Loads icons from /icons by name; the Auto variant picks the name_dark.svg file under the Darcula
 * theme.
 */
package com.tencent.code.intel.util;

import com.intellij.util.ui.UIUtil;

import java.util.Objects;

import javax.swing.ImageIcon;

/**
 * @ClassName IconsUtils
 */
public class IconsUtils {
    public static String getHtmlSvgIconAuto(String name){
        return FileUtils.getResource(String.format(UIUtil.isUnderDarcula() ? "/icons/%s_dark.svg" : "/icons/%s.svg", name));
    }
    public static String getHtmlSvgIcon(String name){
        return FileUtils.getResource(String.format("/icons/%s.svg", name));
    }
    private static ImageIcon getImageIcon(String path) {
        // Throws NullPointerException when no resource exists at path.
        return new ImageIcon(Objects.requireNonNull(IconsUtils.class.getResource(path)));
    }
}
