// Stand-in for the host API (com.intellij.ui.Gray): only what the plug-in uses.
package com.intellij.ui;

import java.awt.Color;

public class Gray extends Color {
    public static final Gray _0 = new Gray(0);
    public static final Gray _60 = new Gray(60);
    public static final Gray x4D = new Gray(0x4D);
    public static final Gray x78 = new Gray(0x78);
    public static final Gray x99 = new Gray(0x99);
    public static final Gray xCD = new Gray(0xCD);

    private Gray(int level) {
        super(level, level, level);
    }
}
