/*
 * Pairs display text with a mutable checked state; toString supplies the text and isSelected the
 * state, and the one-argument constructor starts unchecked.
 */
package com.valtarex.lib.gui.renderers;

public class CheckableItem
{
    private String _text;
    private boolean _selected;

    public CheckableItem(String text)
    {
        this(text, false);
    }

    public CheckableItem(String text, boolean selected)
    {
        _text = text;
        _selected = selected;
    }

    public void setSelected(boolean selected)
    {
        _selected = selected;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public String toString()
    {
        return _text;
    }
}
