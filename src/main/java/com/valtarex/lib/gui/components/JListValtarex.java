package com.valtarex.lib.gui.components;

import javax.swing.JList;

public class JListValtarex extends JList
{
    /**
     * Depends on the current size, so adding the first entry makes the list reachable by Tab.
     */
    public boolean isFocusTraversable()
    {
        // A JList is focus traversable if there at least some entries in it...
        
        return getModel() != null && getModel().getSize() > 0;
    }
}
