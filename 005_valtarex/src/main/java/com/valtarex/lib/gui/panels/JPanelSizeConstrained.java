/*
 * Clamps every bounds change so that the panel's width and height stay between its minimum size
 * and its preferred size, with the preferred size used as the upper limit; x and y pass through
 * unchanged.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Reshape override to constrain panel size between the minimum size
 * and the preferred size.
 */
public class JPanelSizeConstrained extends JPanel {

    public JPanelSizeConstrained() {
        super();
    }

    public JPanelSizeConstrained(LayoutManager layout) {
        super(layout);
    }

    public JPanelSizeConstrained(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public JPanelSizeConstrained(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    @Override
    public void reshape(int x, int y, int width, int height) {
        Dimension maximumSize = this.getPreferredSize();
        Dimension minimumSize = this.getMinimumSize();
        // Take the min first, then the max. With preferred 200 and minimum 50, a request of 300
        // gives 200 and a request of 20 gives 50; if the minimum exceeds the preferred size, the
        // minimum wins.
        super.reshape(
            x,
            y,
            Math.max(Math.min(width, maximumSize.width), minimumSize.width),
            Math.max(Math.min(height, maximumSize.height), minimumSize.height));
    }
}
