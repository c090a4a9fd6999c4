package com.valtarex.lib.gui.dialogs;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Extends JDialog to allow easy centering of the dialog during the setVisible command. If the dialog has a parent specified,
 * then the dialog is centered over the parent; otherwise the dialog is centered on the screen.
 * 
 */
public class JDialogCentered extends JDialog implements ActionListener
{

    /**
     * What should be displayed as the parent for this window. This can be null to use the whole screen as the displayed parent.
     */
    protected Container m_cParent = null;

    /**
     * Cached title-bar width in pixels; -1 means "not yet computed". setTitle() resets it so the
     * next size query measures again.
     */
    private int m_nTitleWidth = -1;

    /**
     * Action command bound to Escape. Subclasses compare incoming commands against this same
     * string.
     */
    protected static String ESCAPE_KEY = "Escape Key";

    /**
     * Simply creates a dialog.
     * 
     * @param frame
     *            frame parent of this dialog, so centers on that frame.
     * @param szTitle
     *            title of the dialog.
     * @param bModal
     *            true will make this a modal dialog.
     */
    public JDialogCentered(Frame frame, String szTitle, boolean bModal)
    {
        super(frame, szTitle, bModal);
        m_cParent = frame;

        // Every constructor registers Escape, so every dialog of this type closes on Escape unless
        // doEscape() returns true.
        activateKeyboardControl();
    }

    /**
     * Simply creates a dialog.
     * 
     * @param jdParent
     *            dialog parent of this dialog, so centers on that dialog.
     * @param szTitle
     *            title of the dialog.
     * @param bModal
     *            true will make this a modal dialog.
     */
    public JDialogCentered(Dialog jdParent, String szTitle, boolean bModal)
    {
        super(jdParent, szTitle, bModal);
        m_cParent = jdParent;

        activateKeyboardControl();
    }

    /**
     * Simply creates a dialog w/o a title. The title can be set later using the
     * <code>setTitle()</code> member.
     * 
     * @param frame
     *            frame parent of this dialog, so centers on that frame.
     * @param bModal
     *            true will make this a modal dialog.
     */
    public JDialogCentered(Frame frame, boolean bModal)
    {
        super(frame, "", bModal);
        m_cParent = frame;

        activateKeyboardControl();
    }

    /**
     * Simply creates a dialog w/o a title. The title can be set later using the
     * <code>setTitle()</code> member.
     */
    public JDialogCentered()
    {
        // The JDialog cast selects the Dialog-owner constructor. With a null owner, the dialog
        // always centers on the screen.
        super((JDialog)null, "", false);
        m_cParent = null;

        activateKeyboardControl();
    }

    /**
     * Used for centering the dialog over its parent component.
     */
    public void setVisible(boolean bShow)
    {
        // If we are supposed to show it, but it is already showing, then just don't
        // layout again.
        if (bShow && !isVisible())
        {
            Rectangle bounds = null;

            // Get the dimensions of the screen.
            Toolkit tk = Toolkit.getDefaultToolkit();
            Dimension sizeDesktop = tk.getScreenSize();
            // A parent that is not visible is ignored, and the dialog centers on the whole screen
            // instead.
            if (m_cParent != null && m_cParent.isVisible())
            {
                // Get the bounds of the parent dialog.
                bounds = m_cParent.getBounds();
            }
            else
            {
                // No parent,so center on desktop.
                bounds = new java.awt.Rectangle(0, 0, (int)sizeDesktop.getWidth(), (int)sizeDesktop.getHeight());
            }

            // Center the dialog within the bounds, keeping it on the screen
            Rectangle abounds = getBounds();
            // Example: parent at x=100 and 800 wide, dialog 300 wide, gives nX = 100 + (800 - 300)
            // / 2 = 350.
            int nX = bounds.x + (bounds.width - abounds.width) / 2;
            int nY = bounds.y + (bounds.height - abounds.height) / 2;
            // The clamping uses the default toolkit's screen size, not the parent's bounds.
            if (nX < 0)
            {
                nX = 0;
            }
            else if (nX + abounds.width >= sizeDesktop.getWidth())
            {
                nX = (int) sizeDesktop.getWidth() - abounds.width;
            }

            if (nY < 0)
            {
                nY = 0;
            }
            else if (nY + abounds.height >= sizeDesktop.getHeight())
            {
                nY = (int) sizeDesktop.getHeight() - abounds.height;
            }
            
            setLocation(nX, nY);
        }

        // The position is computed only on a hidden-to-shown change. Showing an already visible
        // dialog, or hiding one, goes straight to JDialog.
        super.setVisible(bShow);
    }

    /**
     * Overriden to ensure that the width is at least as wide as the title.
     */
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // The title can only widen the preferred size, never narrow it.
        int nTitleBarWidth = getTitleBarWidth();
        if (nTitleBarWidth > d.width)
            d.width = nTitleBarWidth;
        return d;
    }

    /**
     * Overriden so title changes don't mess up our calculations.
     */
    public void setTitle(String szTitle)
    {
        // Need to recompute this on a title change...
        m_nTitleWidth = -1;
        super.setTitle(szTitle);
        // A visible dialog is repacked so the new title width applies at once. A hidden one picks
        // it up at its next pack().
        if (isVisible())
            pack();
    }

    private int getTitleBarWidth()
    {
        if (m_nTitleWidth >= 0)
            return m_nTitleWidth;

        String title = getTitle();
        if (title == null)
            title = "";
        // The width is estimated from the internal-frame title font and icons in the current look
        // and feel.
        Font titleFont = UIManager.getFont("InternalFrame.titleFont");
        m_nTitleWidth = SwingUtilities.computeStringWidth(getFontMetrics(titleFont), title);

        m_nTitleWidth += UIManager.getIcon("InternalFrame.maximizeIcon").getIconWidth();
        m_nTitleWidth += UIManager.getIcon("InternalFrame.minimizeIcon").getIconWidth();
        m_nTitleWidth += UIManager.getIcon("InternalFrame.closeIcon").getIconWidth();

        // Example: a 200-pixel title plus 40 pixels of icons gives 240; 240 / 0.8 = 300, capped at
        // the screen width.
        m_nTitleWidth += UIManager.getIcon("InternalFrame.icon").getIconWidth();
        // Increase by 25%
        m_nTitleWidth = (int)(m_nTitleWidth / 0.8);

        // Make sure it is less than the size of the screen.
        if (m_nTitleWidth > SCREEN_WIDTH)
            m_nTitleWidth = SCREEN_WIDTH;

        return m_nTitleWidth;
    }

    /**
     * Read once when the class loads, so later changes to the screen resolution are not seen.
     */
    private static final int SCREEN_WIDTH = Toolkit.getDefaultToolkit().getScreenSize().width;

    /**
     * WHEN_IN_FOCUSED_WINDOW makes Escape fire wherever focus sits inside the dialog.
     */
    private void activateKeyboardControl()
    {
        // Register the escape key
        getRootPane().registerKeyboardAction(this, ESCAPE_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), // no modifiers
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Called when any of the registered keystrokes are activated.
     */
    public void actionPerformed(ActionEvent e)
    {
        String szActionCommand;

        // Get the command that should be executed
        szActionCommand = e.getActionCommand();
        // Commands other than ESCAPE_KEY are ignored here.
        if (szActionCommand.equals(ESCAPE_KEY))
        {
            // The dialog is hidden and then disposed only when doEscape() returns false.
            if (!doEscape())
            {
                this.setVisible(false);
                this.dispose();
            }
        }
    }

    /**
     * Called when the escape key is pressed. By default, the dialog is hidden and destroyed. Override this method to perform other
     * actions. Returning 'true' will prevent the default action.
     * 
     * @return true to prevent the dialog from being hidden and destroyed.
     */
    public boolean doEscape()
    {
        return false;
    }

}
