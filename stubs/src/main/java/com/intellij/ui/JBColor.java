// Stand-in for the host API (com.intellij.ui.JBColor): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.util.ui.UIUtil;

import javax.swing.UIManager;
import java.awt.Color;
import java.util.function.Supplier;

/** A colour with a light and a dark variant; the variant of the current look and feel is taken when it is made. */
public class JBColor extends Color {
    public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);
    public static final JBColor WHITE = new JBColor(Color.WHITE, Color.BLACK);
    public static final JBColor BLUE = new JBColor(Color.BLUE, new Color(0x589DF6));
    public static final JBColor RED = new JBColor(Color.RED, new Color(0xBC3F3C));
    public static final JBColor red = RED;
    public static final JBColor PanelBackground = new JBColor(() -> UIUtil.getPanelBackground());

    public JBColor(Color regular, Color dark) {
        super(pick(regular, dark).getRGB(), true);
    }

    public JBColor(int regularRgb, int darkRgb) {
        this(new Color(regularRgb), new Color(darkRgb));
    }

    public JBColor(Supplier<? extends Color> supplier) {
        super(supplier.get().getRGB(), true);
    }

    private static Color pick(Color regular, Color dark) {
        return UIUtil.isUnderDarcula() ? dark : regular;
    }

    public static Color background() {
        return UIUtil.getPanelBackground();
    }

    public static JBColor namedColor(String propertyName, Color defaultColor) {
        Color color = UIManager.getColor(propertyName);
        Color value = color != null ? color : defaultColor;
        return new JBColor(value, value);
    }

    public static JBColor namedColor(String propertyName) {
        return namedColor(propertyName, Color.GRAY);
    }
}
