/*
 * Draws each placeholder suggestion as one reused row, with the "#"-prefixed name on the left and
 * its description on the right. Every call sets both texts and all colours, so nothing from the
 * previously painted row carries over.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.VariablePlaceHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 占位符弹出框的渲染器，用于自定义列表项的显示样式
 * 该类负责将 VariablePlaceHolder 对象渲染为可视化的组件
 */
public class PlaceHolderPopupRenderer extends JBPanel<PlaceHolderPopupRenderer>
  implements ListCellRenderer<VariablePlaceHolder> {

    // 占位符标签，用于显示占位符名称
    private final JBLabel placeHolderLabel;

    // 描述标签，用于显示占位符的描述信息
    private final JBLabel descLabel;

    /**
     * 构造函数，初始化渲染器的布局和组件
     */
    public PlaceHolderPopupRenderer() {
        // 设置布局为边界布局
        setLayout(new BorderLayout());
        // 设置内边距，上下为4，左右为8
        setBorder(JBUI.Borders.empty(4, 8));

        // 初始化标签组件
        placeHolderLabel = new JBLabel();
        descLabel = new JBLabel();

        // 将标签添加到面板的相应位置
        add(placeHolderLabel, BorderLayout.WEST);
        // The description sits at the east edge, so it stays right-aligned however long the name
        // is.
        add(descLabel, BorderLayout.EAST);
    }

    /**
     * 获取列表项的渲染组件，用于自定义列表项的显示样式
     *
     * @param list 列表组件实例，用于获取选择状态的颜色
     * @param vp 当前渲染的占位符对象
     * @param index 当前渲染项在列表中的索引
     * @param isSelected 标识该项是否被选中
     * @param cellHasFocus 标识该项是否获得焦点
     * @return 返回用于渲染列表项的组件
     */
    @Override
    public Component getListCellRendererComponent(JList<? extends VariablePlaceHolder> list, VariablePlaceHolder vp,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        // 设置占位符名称（前加 #）和描述的文本
        placeHolderLabel.setText("#" + vp.getPlaceHolder());
        // The description is shown as given; a null description leaves the label empty.
        descLabel.setText(vp.getDescription());

        // 根据选择状态设置背景和前景色
        if (isSelected) {
            // 选中次项时使用列表的选择背景色和前景色
            setBackground(list.getSelectionBackground());
            placeHolderLabel.setForeground(list.getSelectionForeground());
            // When the row is selected, the description also takes the selection foreground, so it
            // stays readable against the selection background.
            descLabel.setForeground(list.getSelectionForeground());
        } else {
            // 未选中次项时使用列表的默认背景色和前景色
            setBackground(list.getBackground());
            placeHolderLabel.setForeground(list.getForeground());
            // When unselected, the description is gray, which sets it apart from the placeholder
            // name.
            descLabel.setForeground(Color.GRAY);
        }

        // 返回当前渲染器作为组件，用于渲染列表项
        return this;
    }
}
