/*
 * Base for actions drawn as a plain Swing button labelled with the given text. Subclasses supply
 * actionPerformed, which the button's own listener calls directly on each click instead of going
 * through normal action dispatch.
 */
package com.tencent.code.intel.ui.diff;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.ui.JBColor;

import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class ButtonActionBase extends DumbAwareAction implements CustomComponentAction {

    private final JBColor background;

    /**
     * @param text 展示的文本
     * @param background 按钮背景色
     */
    public ButtonActionBase(String text, JBColor background) {
        super(text);
        this.background = background;
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation, String place) {
        // The label is read from the presentation, which starts with the text passed to the
        // constructor.
        JButton button = new JButton(presentation.getText());
        // 添加点击事件
        DataContext dataContext = DataManager.getInstance().getDataContext(button);

        button.addActionListener(e -> {
            // 手动调用 actionPerformed 方法
            AnActionEvent actionEvent = AnActionEvent.createFromAnAction(this, null, place, dataContext);
            actionPerformed(actionEvent);
        });
        return button;
    }

}
