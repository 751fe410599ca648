package com.tencent.code.intel.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.EditorColorsListener;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.RefreshColorComponent;

import javax.swing.JComponent;

public class ThemeAdapterUtils {

    /**
     * 监听主题变化回调刷新此UI及子组件
     *
     * @param parentComponent 父组件
     */
    public static void monitorThemeChange(JComponent parentComponent) {
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(EditorColorsManager.TOPIC, (EditorColorsListener) scheme -> {
            ComponentUtils.foreachChildComponent(parentComponent, component -> {
                if (component instanceof RefreshColorComponent) {
                    ((RefreshColorComponent) component).refreshColor(scheme);
                }
            });
        });
    }

}
