/*
 * Forces IntelliJ to recompute inlay hints for an editor by clearing the modification stamp kept
 * by the inlay hints pass. The factory class is looked up by reflection under three names in turn,
 * and clearModificationStamp(Editor) is invoked on its Companion object.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTask;

import java.lang.reflect.Method;

public class InlayHitsUtils {

    public static void forceHintsUpdate(Editor editor) {
        Class<?> InlayHintsPassFactoryClass = null;
        try {
            InlayHintsPassFactoryClass = Class.forName("com.intellij.codeInsight.hints.InlayHintsPassFactory");
        } catch (ClassNotFoundException e) {
            try {
                InlayHintsPassFactoryClass = Class.forName("com.intellij.codeInsight.daemon.impl.InlayHintsPassFactoryInternal");
            } catch (ClassNotFoundException ex) {
                try {
                    InlayHintsPassFactoryClass = Class.forName("com.intellij.codeInsight.daemon.impl.InlayHintsPassFactory");
                } catch (ClassNotFoundException e1) {
                    //do nothing
                }
            }
        }

        // Null here means none of the class names resolved, so the call does nothing.
        if (InlayHintsPassFactoryClass == null) {
            // not support
            return;
        }

        try {
            // Companion is a static field, hence the null receiver. A missing field or method, or
            // a failure inside the call, is only logged as a warning.
            Object companionInstance = InlayHintsPassFactoryClass.getField("Companion").get(null);

            Class<?> companionClass = companionInstance.getClass();
            Method method = companionClass.getMethod("clearModificationStamp", Editor.class);

            method.invoke(companionInstance, editor);
        } catch (Exception e) {
            LogManager.warn(CodeStreamDiffTask.class, "forceHintsUpdate Exception: " + e);
        }

    }
}
