/*
 * A panel whose bounds are kept between its minimum and preferred sizes, whatever size a layout
 * manager or caller requests. The four constructors pass straight through to JPanel.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class JPanelSizeConstrained extends JPanel
{
    public JPanelSizeConstrained()
    {
        super();
    }

    public JPanelSizeConstrained(LayoutManager layout)
    {
        super(layout);
    }

    public JPanelSizeConstrained(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
    }

    public JPanelSizeConstrained(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
    }

    
    // Clamp the requested size between the minimum and preferred sizes.
    public void reshape(int x, int y, int w, int h)
    {
        Dimension pref = getPreferredSize();
        Dimension min = getMinimumSize();

        // For example, with preferred 300 and minimum 100, a request of 500 becomes 300 and a
        // request of 50 becomes 100. If the minimum exceeds the preferred size, the minimum wins.
        int width = Math.max(Math.min(w, pref.width), min.width);
        int height = Math.max(Math.min(h, pref.height), min.height);

        super.reshape(x, y, width, height);
    }
}
