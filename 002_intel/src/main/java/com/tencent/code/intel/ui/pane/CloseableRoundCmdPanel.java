/*
 * Draws a small rounded label with a title and a close button, which lay out as two GridBagLayout
 * cells. The panel is transparent and paints its own background shape, chosen by the public isUp
 * flag. Clicks on the close button are forwarded to whatever listener setActionListener last
 * stored. No listener means a click does nothing.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.icons.AllIcons;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CloseableRoundCmdPanel extends JPanel {
    private static final Icon closeIcon = AllIcons.Actions.Close;

    private JLabel titleLb;

    /**
     * When true, only the top corners are rounded. When false, the panel gets a fully rounded
     * outlined shape.
     */
    public boolean isUp;

    private ActionListener actionListener;

    public CloseableRoundCmdPanel(String title) {
        super(new GridBagLayout());
        this.setOpaque(false);
        this.setBorder(JBUI.Borders.empty(3));

        JButton closeButton = new JButton(closeIcon);
        closeButton.setOpaque(false);
        closeButton.setBorder(BorderFactory.createEmptyBorder());
        closeButton.setContentAreaFilled(false);
        // Sizing the button to its icon, with no border, keeps it as small as the glyph.
        closeButton.setPreferredSize(new Dimension(closeIcon.getIconWidth(), closeIcon.getIconHeight()));
        closeButton.setToolTipText("Close");
        closeButton.setRolloverIcon(AllIcons.Actions.CloseHovered);
        // The listener field is read at click time, so replacing it later takes effect without
        // re-wiring the button.
        closeButton.addActionListener((e) -> {
            if (actionListener != null) {
                actionListener.actionPerformed(e);
            }
        });

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The title cell takes all extra width. Under the default centre anchor, the title sits
        // centred in that cell.
        constraints.weightx = 1;

        titleLb = new JLabel(title);
        titleLb.setForeground(ColorUtils.getWhiteColor());
        this.add(titleLb, constraints);

        // The same constraints object is reused. The close button lands in column 1 with weight 0
        // and a 3-pixel left gap.
        constraints.gridx++;
        constraints.weightx = 0;
        constraints.insets = JBUI.insetsLeft(3);
        this.add(closeButton, constraints);
    }

    public void setText(String title) {
        this.titleLb.setText(title);
    }


    @Override
    protected void paintComponent(Graphics g) {
        // Painting on a copy keeps the antialias hint, colour and stroke from leaking into the
        // caller's Graphics. The copy is released at the end.
        Graphics2D graphics = (Graphics2D) g.create();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(getBackground());
        if (isUp) {
            // Rounded top corners only: the rectangle squares off the bottom half
            graphics.fillRoundRect(0, 0, getWidth(), getHeight() * 2 / 3, 10, 10);
            graphics.fillRect(0, getHeight() / 2, getWidth(), getHeight() / 2);
        } else {
            // The outline is drawn at width-1 and height-1, so the 1-pixel stroke stays inside the
            // component bounds.
            graphics.fillRoundRect(0, 0, getWidth(), getHeight(), 10, 10);
            graphics.setColor(JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground());
            graphics.setStroke(new BasicStroke(1));
            graphics.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 9, 9);
        }
        graphics.dispose();
        // super runs after the custom fill. Because the panel is non-opaque, super does not paint
        // over the shape.
        super.paintComponent(g);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
