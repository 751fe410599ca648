// Stand-in for the host API (com.intellij.util.ui.JBUI): only what the plug-in uses.
package com.intellij.util.ui;

public class JBUI {
    public static class Borders {
    }
    public static class Fonts {
    }
    public static class CurrentTheme {
        public static class CustomFrameDecorations {
        }
        public static class Popup {
        }
        public static class Button {
        }
        public static class SegmentedButton {
        }
    }
    public static class Panels {
    }
}
