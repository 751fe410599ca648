/*
 * Shows a filtered suggestion list above an input panel and reports the row the user picks. Rows
 * are built once from a map of trigger keys to chat commands, and each row keeps its labels, its
 * command and a kind derived from the command's fields. checkShow rebuilds the visible list from
 * the current input and preselects a match. A global key dispatcher then moves the selection with
 * Up and Down and picks with Enter, while the mouse highlights rows on hover and picks on click.
 * Every pick goes to one OnItemClick callback and closes the popup.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.http.util.TextUtils;

public class EditPopupMenu extends JPopupMenu {

    private Project project;

    private JComponent parent;

    private HashMap<String, Constant.CHAT_CMD> popHash;

    /**
     * Every row, in the map's iteration order; this list is never filtered.
     */
    private ArrayList<Item> items = new ArrayList<>();

    /**
     * Rows shown by the last checkShow; Up and Down move only within this list.
     */
    private ArrayList<Item> nowItem = new ArrayList<>();

    /**
     * The row Enter would pick; checkShow clears it, and only a full-input match or the arrow keys
     * set it.
     */
    private Item selectItem = null;

    private OnItemClick onItemClick;
    /**
     * Time of the last key event the dispatcher handled.
     */
    private long lastKeyTime = 0;

    public EditPopupMenu(Project project, HashMap<String, Constant.CHAT_CMD> popHash, JComponent parent) {

        this.project = project;
        this.parent = parent;
        this.popHash = popHash;
        // Installed on the shared focus manager, so it sees key events for every component; it
        // acts only while this popup is visible.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEvent -> {

            if(!isVisible()){
                return false;
            }

            // The pressed, typed and released events of one key all pass through here. Ignoring
            // any event within 100 ms of the last handled one keeps a quick keystroke from acting
            // twice, and every event seen while visible restarts that window, even one for an
            // unrelated key.
            if(System.currentTimeMillis() - lastKeyTime < 100){
                return false;
            }

            lastKeyTime = System.currentTimeMillis();
            if(selectItem != null && keyEvent.getID() == KeyEvent.KEY_PRESSED) {
                // Enter picks the selected row and closes the popup.
                if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER){
                    if(onItemClick != null){
                        onItemClick.onClick(selectItem);
                    }
                    dismiss();
                }else if(keyEvent.getKeyCode() == KeyEvent.VK_UP){
                    if(nowItem != null){
                        int index = nowItem.indexOf(selectItem);
                        // Stops at the first row instead of wrapping; Down likewise stops at the
                        // last row.
                        if(index > 0){
                            index--;
                            selectItem = nowItem.get(index);
                            updateSelection(selectItem.component);
                        }
                    }

                }else if(keyEvent.getKeyCode() == KeyEvent.VK_DOWN){
                    if(nowItem != null){
                        int index = nowItem.indexOf(selectItem);
                        if(index < nowItem.size() -1){
                            index++;
                            selectItem = nowItem.get(index);
                            updateSelection(selectItem.component);
                        }
                    }
                }
            }


            // Returning false lets every event go on to the focused component, so an Enter handled
            // here still reaches the editor's own key listener.
            return false;
        });
        popHash.forEach((key,value)->{

            JPanel panel = new JPanel(new BorderLayout());
            JPanel keyPanel = new JPanel(new BorderLayout());

            keyPanel.setOpaque(false);
            // Keys must be non-empty: the first character gets its own colored label, and the rest
            // becomes the left label kept in the item.
            JBLabel prefixKey = new JBLabel(key.substring(0,1));
            prefixKey.setForeground(new Color(90, 171, 243));
            JBLabel endKey = new JBLabel(key.substring(1));
            keyPanel.add(prefixKey, BorderLayout.WEST);
            keyPanel.add(endKey, BorderLayout.EAST);

            panel.setBorder(JBUI.Borders.empty(5));
            panel.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Reports the row whose panel was clicked; the popup closes even if no row
                    // matched.
                    for(Item item : items){
                        if(item.component == e.getComponent()){
                            if(onItemClick != null){
                                onItemClick.onClick(item);
                            }
                        }
                    }

                    dismiss();
                }

                @Override
                public void mousePressed(MouseEvent e) {

                }

                @Override
                public void mouseReleased(MouseEvent e) {

                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // Hover only recolors rows and never changes selectItem, so Enter still picks
                    // the keyboard selection.
                    updateSelection(e.getComponent());
                }

                @Override
                public void mouseExited(MouseEvent e) {

                }
            });
            JBLabel rightLb = new JBLabel(value.getDescription());
            panel.add(rightLb, BorderLayout.EAST);
            panel.add(keyPanel, BorderLayout.WEST);
            // The row's kind is fixed here from the command's fields and never recomputed.
            items.add(new Item(endKey,rightLb, value ,panel,getType(value)));
        });
    }

    private TYPE getType(Constant.CHAT_CMD chatCmd){
        // The order of checks matters: an instruction makes the kind CMD even when a topic exists;
        // a topic alone makes it OBJECT; otherwise only a title starting with "/" makes it CMD.
        if(!TextUtils.isEmpty(chatCmd.getInstruction())){
            return TYPE.CMD;
        }

        if(!TextUtils.isEmpty(chatCmd.getTopic())){
            return TYPE.OBJECT;
        }

        if(!TextUtils.isEmpty(chatCmd.getTitle())){
            if(chatCmd.getTitle().startsWith("/")){
                return TYPE.CMD;
            }
        }

        return TYPE.NONE;

    }

    public void keyEnter(){

    }

    private void updateSelection(Component component){

            // Walks all rows, not only the visible ones, so a highlight left on a now-hidden row
            // is also cleared.
            items.forEach(item -> {
                if(item.component == component){
                    item.component.setBackground(new Color(65, 92, 145));
                    item.leftLb.setForeground(ColorUtils.getWhiteColor());
                    item.rightLb.setForeground(ColorUtils.getWhiteColor());
                }else{
                    item.component.setBackground(ColorUtils.getBackgroundColor());
                    item.leftLb.setForeground(ColorUtils.getFontColor());
                    item.rightLb.setForeground(ColorUtils.getFontColor());
                }
            });
    }

    public boolean checkShow(String input){
        try{
           // Empty input always hides the popup and returns false.
           if(!TextUtils.isEmpty(input)){
               selectItem = null;
               nowItem.clear();
               removeAll();
               items.forEach(value -> {
                   // A row is listed when its title starts with the input's first character,
                   // ignoring case. The selection is a row whose title starts with the whole
                   // input, and the last such row in iteration order wins. With input "/ex", every
                   // row titled with "/" is listed and a row titled "/explain" is selected.
                   if(value.getChatCmd().getTitle().toLowerCase().startsWith(input.substring(0,1).toLowerCase())){
                       if(value.getChatCmd().getTitle().toLowerCase().startsWith(input.toLowerCase())){
                           selectItem = value;
                       }
                       nowItem.add(value);
                       add(value.component);
                   }
               });
               // Without a full-input match no popup is shown, even if some rows share the first
               // character.
               if(selectItem != null){
                   // 高亮与输入匹配的项
                   updateSelection(selectItem.component);
                   Point location = new Point(0, 0);
                   // The height assumes equal-height rows: three rows of 26 px give 78 px, and y =
                   // −78 relative to the panel places the popup above the panel.
                   setPreferredSize(new Dimension(parent.getPreferredSize().width, nowItem.size() * selectItem.getComponent().getPreferredSize().height));
                   int x = location.x;
                   int y = location.y - getPreferredSize().height;
                   // A popup that is already visible keeps its position and only gets new
                   // contents.
                   if(!this.isVisible()){
                       show(parent, x, y);
                   }



                   return true;
               }else{
                   dismiss();
               }
           }else{
               dismiss();
           }

        }catch (Exception e){
            // Any failure while filtering or showing is logged, and the method reports the popup
            // as not shown.
            LogManager.info(EditPopupMenu.class,"checkShow error" + e.toString());
        }

        return false;
    }

    public void dismiss(){
        this.setVisible(false);
    }







    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public static interface OnItemClick{
        void onClick(Item item);
    }

    enum TYPE{
        CMD,
        OBJECT,
        NONE
    }

    @Data
    @AllArgsConstructor
    public static class Item{
        /**
         * The key text without its first character; it is recolored along with the row.
         */
        JLabel leftLb;
        JLabel rightLb;
        Constant.CHAT_CMD chatCmd;
        /**
         * The row panel, matched by identity for clicks and highlighting.
         */
        Component component;

        TYPE type;
    }
}
