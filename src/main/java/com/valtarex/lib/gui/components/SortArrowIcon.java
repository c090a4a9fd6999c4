/*
 * A Swing Icon with a fixed 8-by-8 size that fills one three-point triangle. The direction given
 * at construction only decides whether the apex sits at the top or at the bottom.
 */
package com.valtarex.lib.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Small arrow the sortable table header shows on the sorted column:
 * ASCENDING points up, DESCENDING points down.
 */
public class SortArrowIcon implements Icon
{
    public static final int DESCENDING = 1;
    public static final int ASCENDING  = 2;

    private static final int SIZE = 8;

    private int m_nDirection;

    public SortArrowIcon(int nDirection)
    {
        m_nDirection = nDirection;
    }

    public int getDirection()
    {
        return m_nDirection;
    }

    public int getIconWidth()
    {
        return SIZE;
    }

    public int getIconHeight()
    {
        return SIZE;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // With y = 0 the triangle spans rows 1 to 6 and columns x to x + 8, with its apex at x +
        // 4.
        int yTop = y + 1, yBottom = y + SIZE - 2;
        int[] xs = { x, x + SIZE / 2, x + SIZE };
        // Any value other than ASCENDING, DESCENDING included, draws the apex at the bottom.
        int[] ys = (m_nDirection == ASCENDING)
            ? new int[] { yBottom, yTop, yBottom }
            : new int[] { yTop, yBottom, yTop };
        // A null component or a disabled one is drawn in the lighter gray.
        g.setColor(c != null && c.isEnabled() ? Color.darkGray : Color.gray);
        g.fillPolygon(xs, ys, 3);
    }
}
