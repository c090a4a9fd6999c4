package com.valtarex.lib.gui.components;

import javax.swing.JTextField;
import javax.swing.UIManager;

public class JTextFieldValtarex extends JTextField
{
    /**
     * Read-only fields are skipped by Tab.
     */
    public boolean isFocusTraversable()
    {
        return isEditable();
    }


    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        
        // The gray control color marks a read-only field, matching JComboBoxValtarex's disabled
        // color.
        if (bEditable)
            setBackground(UIManager.getColor("TextField.background"));
        else
            setBackground(UIManager.getColor("control"));
    }
    
    public void setText(String szContents)
    {
    	super.setText(szContents);
    	
    	// Position the caret at the beginning of the string so that the start of
    	// the text is visible after it is set.
    	
    	setCaretPosition(0);
    }
}
