package com.valtarex.lib.gui.components;

/**
 * Table that tracks both the width and the height of its viewport, so that it
 * resizes itself to fit the container.
 */ 
public class JTableAutoSize extends JTableValtarex 
{

    public JTableAutoSize()
    {
        super();
    }
    
    /**
     * Tracking both viewport dimensions means a scroll pane never scrolls this table; the table is
     * stretched or squeezed to fit.
     */
    public boolean getScrollableTracksViewportHeight() 
    {
        return true;
    }
 
    public boolean getScrollableTracksViewportWidth() 
    {
        return true;
    }
}
