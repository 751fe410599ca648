/*
 * Subscribes the given connection to editor color scheme changes. On each change it walks the
 * parent's child components and has each RefreshColorComponent recolor itself with the new scheme.
 * Refreshes continue until the connection is disconnected.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.editor.colors.EditorColorsListener;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.util.messages.MessageBusConnection;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.RefreshColorComponent;

import javax.swing.JComponent;

public class ThemeAdapterUtils {

    /**
     * 监听主题变化回调刷新此UI及子组件
     *
     * @param connection      应用消息总线的连接, 断开后不再刷新
     * @param parentComponent 父组件
     */
    public static void monitorThemeChange(MessageBusConnection connection, JComponent parentComponent) {
        connection.subscribe(EditorColorsManager.TOPIC, (EditorColorsListener) scheme -> {
            ComponentUtils.foreachChildComponent(parentComponent, component -> {
                // Children that do not implement RefreshColorComponent are skipped.
                if (component instanceof RefreshColorComponent) {
                    ((RefreshColorComponent) component).refreshColor(scheme);
                }
            });
        });
    }

}
