// Stand-in for the host API (com.intellij.ui.paint.EffectPainter2D): only what the plug-in uses.
package com.intellij.ui.paint;

public class EffectPainter2D {
}
