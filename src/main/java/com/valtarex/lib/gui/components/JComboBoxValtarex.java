/*
 * A combo box whose editor and list colours follow its enabled and editable state, and where Enter
 * in the editor clicks the window's default button. Every constructor calls init, which installs
 * the custom editor and renderer, applies the colour and adds that listener. updateBackgroundColor
 * picks a UIManager colour key and pushes it to both the editor component and the renderer. The
 * nested text field closes an open popup on Enter instead of firing, and keeps the border it
 * borrowed from the default editor.
 */
package com.valtarex.lib.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class JComboBoxValtarex extends JComboBox
{
    public JComboBoxValtarex(ComboBoxModel aModel)
    {
        super(aModel);
        init();
    }

    public JComboBoxValtarex( Object[] items )
    {
        super(items);
        init();
    }

    public JComboBoxValtarex( Vector items )
    {
        super(items);
        init();
    }
    
    public JComboBoxValtarex()
    {
        init();
    }
    
    /**
     * Colours are refreshed after each change of editable or enabled state.
     */
    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        updateBackgroundColor();
    }

    public void setEnabled(boolean bEnabled)
    {
        super.setEnabled(bEnabled);
        updateBackgroundColor();
    }

    /**
     * For example, enabled and not editable gives "ComboBox.background", while disabled gives
     * "control" whatever the editable flag is.
     */
    protected void updateBackgroundColor()
    {
        String szBackground = "control";
        
        if (isEnabled())
            szBackground = isEditable() ? "TextField.background" : "ComboBox.background";
        
        // The renderer must be a ListCellRendererValtarex for the cast below.
        getEditor().getEditorComponent().setBackground(UIManager.getColor(szBackground));
        ((ListCellRendererValtarex)getRenderer()).setBackgroundColor(UIManager.getColor(szBackground));
    }

    private void init()
    {
        // The editor must be built before setEditor, because its text field copies the border of
        // the editor the combo box currently holds.
        MyComboBoxEditor cbEditor = new MyComboBoxEditor(this);

        setEditor(cbEditor);

        setRenderer(new ListCellRendererValtarex());

        // This runs after setRenderer, because updateBackgroundColor casts the renderer to
        // ListCellRendererValtarex.
        updateBackgroundColor();

        cbEditor.addActionListener(
                  new ActionListener()
                  {
                      // doClick(20) shows the button pressed for 20 milliseconds.
                      public void actionPerformed(ActionEvent evt)
                      {
                          // if there is a "default" button on the parent window, then "fire" it.
                          
                          JButton button = getRootPane().getDefaultButton();
                          if (button != null)
                              button.doClick(20);
                      }
                  });
    }
    
    public class ListCellRendererValtarex extends BasicComboBoxRenderer
    {
        Color m_cBackgroundColor;
        
        public Component getListCellRendererComponent( JList jlListBox,
                                                      Object object,
                                                      int nIndex,
                                                      boolean bIsSelected,
                                                      boolean bHasFocus )
        {
        
            // Selected rows keep the superclass's selection colours; only unselected rows get the
            // stored colour.
            Component c = super.getListCellRendererComponent(jlListBox,object,nIndex,bIsSelected,bHasFocus);
            
            // For now, just set the background...
            
            if (!bIsSelected)
                c.setBackground(m_cBackgroundColor);
            
            return c;
        }
        
        public void setBackgroundColor(Color c)
        {
            m_cBackgroundColor = c;
        }
    }

    public class MyComboBoxEditor extends BasicComboBoxEditor
    {
        public MyComboBoxEditor( JComboBox jcb )
        {
            // Replaces the editor field of BasicComboBoxEditor with a 9-column field that has the
            // combo-specific behaviour.
            editor = new MyTextField("", 9, jcb);
        }

        public void setItem(Object anObject)
        {
            super.setItem(anObject);
            // Selecting all the text means typing replaces the newly set item.
            editor.selectAll();
        }
    }

    public class MyTextField extends JTextField
    {
        private JComboBox m_jcb;

        public MyTextField(String szText, int nColumns, JComboBox jcb)
        {
            super(szText, nColumns);

            m_jcb = jcb;

            // The border is read from the combo's existing editor component and set through super,
            // because this class's own setBorder ignores calls.
            Border b = ((JComponent)jcb.getEditor().getEditorComponent()).getBorder();

            super.setBorder(b);
        }

        public void fireActionPerformed()
        {
            // isPopupVisible and hidePopup resolve to the enclosing combo box, so Enter first
            // closes an open list and only fires the action when the list is closed.
            if (isPopupVisible())
                hidePopup();
            else
                super.fireActionPerformed();
        }

        /**
         * Ignoring later calls keeps the borrowed border when the look and feel tries to set its
         * own.
         */
        public void setBorder(Border b)
        {
            // ignore this call
        }

    }
}
