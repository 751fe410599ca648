// Stand-in for the host API (com.intellij.codeInsight.hints.presentation.PresentationFactory): only what the plug-in uses.
package com.intellij.codeInsight.hints.presentation;

public interface PresentationFactory {
}
