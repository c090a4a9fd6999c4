package com.valtarex.lib.gui.dialogs;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * <code>JDialogCentered</code> is a subclass of <code>JDialog</code> that will display itself,
 * whenever it is made visible (that is set to true), in the <b>center of its parent</b> or, if it
 * has no visible parent, in the center of the screen.  This functionality is lacking in the normal
 * <code>JDialog</code> class.
 */
public class JDialogCentered
		extends JDialog
		implements ActionListener
{

	////////////////////
	// Members Variables
	////////////////////

	/**
	 * Used to calculate the center of the window.
	 */
	protected Container m_cParent = null;

	/**
	 * Action command registered for the escape key.
	 */
	protected static String ESCAPE_KEY = decodeStrings(toXorChars(""));

	/**
	 * Keep track of the width that we need to take up.
	 */
	private int m_nTitleWidth = -1;


	////////////////////
	// Constants
	////////////////////

	/**
	 * Our screen width.
	 */
	private static final int SCREEN_WIDTH = Toolkit.getDefaultToolkit().getScreenSize().width;

	public static int sharedFlag;


	////////////////////
	// Object Methods
	////////////////////

	/**
	 * Creates a modal or non-modal <code>JDialogCentered</code> centered within a parent
	 * <code>Frame</code>.
	 *
	 * @param f           The parent frame.
	 * @param strTitle      The title of this dialog.
	 * @param bIsModal      Is this dialog modal or not.
	 */
	public JDialogCentered(Frame f, String strTitle, boolean bIsModal)
	{
		super(f, strTitle, bIsModal);

		m_cParent = f;

		registerEscapeKey();
	}


	/**
	 * Creates a modal or non-modal <code>JDialogCentered</code> centered within a parent
	 * <code>Dialog</code>
	 *
	 * @param d           The parent dialog.
	 * @param strTitle      The title of this dialog.
	 * @param bIsModal      Is this dialog modal or not.
	 */
	public JDialogCentered(Dialog d, String strTitle, boolean bIsModal)
	{
		super(d, strTitle, bIsModal);

		m_cParent = d;
		registerEscapeKey();
	}


	/**
	 * Creates a new modal or non-modal <code>JDialogCentered</code> with an empty title.
	 *
	 * @param f      The parent frame.
	 * @param bIsModal Is this dialog modal or not.
	 */
	public JDialogCentered(Frame f, boolean bIsModal)
	{
		super(f, "", bIsModal);

		m_cParent = f;
		registerEscapeKey();
	}


	/**
	 * Creates a non-modal <code>JDialogCentered</code> with an empty title.
	 */
	public JDialogCentered()
	{
		super((JDialog)null, "", false);
		m_cParent = null;
		registerEscapeKey();
	}

	/**
	 * When this <code>JDialogCentered</code> is shown, it calculates the position so that it is
	 * at the center of its parent component.  If no visible parent is found then it centers
	 * itself on the screen.
	 *
	 * @param b <code>true</code> if it should display itself or <code>false</code> if it should make
	 * itself hidden.
	 */
	public void setVisible(boolean b)
	{
		// Only position the dialog when it is about to become visible

		if( b && !isVisible() )
		{
			//
			// Okay we have a container to adjust our location against
			//

			Container c = null;
			int nXOffset = 0;
			int nYOffset = 0;
			Rectangle containerBounds;

			// Get the size of the screen that we are to display ourselves in.
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrSize = toolkit.getScreenSize();

			// If m_cParent is not visible, then getBounds() will fail. Handle this by just
			// pretending it's the size of the screen.
			if( m_cParent != null && m_cParent.isVisible() )
			{
				containerBounds = m_cParent.getBounds();
			}
			else
			{
				containerBounds = new Rectangle(
						0, 0,
						(int)scrSize.getWidth(),
						(int)scrSize.getHeight());
			}

			// Calculate the centered location for the dialog
			Rectangle rDialog = getBounds();
			nXOffset = containerBounds.x + (containerBounds.width - rDialog.width) / 2;
			nYOffset = containerBounds.y + (containerBounds.height - rDialog.height) / 2;

			// Make sure our X location is good
			if( nXOffset < 0 )
			{
				nXOffset = 0;
			}
			else if( nXOffset + rDialog.width >= scrSize.getWidth() )
			{
				nXOffset = (int)scrSize.getWidth() - rDialog.width;
			}

			// Make sure our Y location is good
			if( nYOffset < 0 )
			{
				nYOffset = 0;
			}
			else if( nYOffset + rDialog.height >= scrSize.getHeight() )
			{
				nYOffset = (int)scrSize.getHeight() - rDialog.height;
			}

			setLocation(nXOffset, nYOffset);
		}

		super.setVisible(b);
	}


	/**
	 * Gets the preferred size of the component.
	 *
	 * @return an <code>Dimension</code> object indicating this component's
	 * preferred size
	 */
	public Dimension getPreferredSize()
	{
		Dimension dPref = super.getPreferredSize();

		// If the title is wider than the preferred width, then expand the preferred width to encompass this title also
		int nTitleWidth = getTitleWidth();
		if( nTitleWidth > dPref.width )
		{
			dPref.width = nTitleWidth;
		}

		return dPref;
	}


	/**
	 * Sets the title for this dialog.
	 *
	 * @param strTitle the title to be displayed in the dialog's border.
	 */
	public void setTitle(String strTitle)
	{
		// If we change the title we need to calculate our preferred width again
		m_nTitleWidth = -1;

		// Now allow the superclass to continue the processing
		super.setTitle(strTitle);

		if( isVisible() )
		{
			pack();
		}
	}


	/**
	 * Calculates the minimum width so that the title fits in the title bar of the window.
	 */
	private int getTitleWidth()
	{
		// Do we already know how much space the title takes?
		if( m_nTitleWidth >= 0 )
		{
			return m_nTitleWidth;
		}

		String strTitle = getTitle();
		if( strTitle == null )
		{
			strTitle = "";
		}

		FontMetrics fmTitle = getFontMetrics(UIManager.getFont(lookupStrings[3]));
		m_nTitleWidth = SwingUtilities.computeStringWidth(fmTitle, strTitle);

		// Title bar width = all padding and widths of the icons
		Icon ic = UIManager.getIcon(lookupStrings[0]);
		m_nTitleWidth += ic.getIconWidth();

		ic = UIManager.getIcon(lookupStrings[1]);
		m_nTitleWidth += ic.getIconWidth();

		ic = UIManager.getIcon(lookupStrings[2]);
		m_nTitleWidth += ic.getIconWidth();

		ic = UIManager.getIcon(lookupStrings[4]);
		m_nTitleWidth += ic.getIconWidth();

		m_nTitleWidth = (int)(m_nTitleWidth / 0.80);

		// make sure we don't get too big
		if( m_nTitleWidth > SCREEN_WIDTH )
		{
			m_nTitleWidth = SCREEN_WIDTH;
		}

		return m_nTitleWidth;
	}


	/**
	 * Register this window for the escape key event.
	 */
	private void registerEscapeKey()
	{
		getRootPane().registerKeyboardAction(
				this,
				ESCAPE_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}


	/**
	 * Here is where we process events from the escape key.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Get the event that just was fired
		String strCommand = evt.getActionCommand();

		// See what event just occurred.  If it was our escape key, then hide ourselves only if
		// doEscape returns false
		if( strCommand.equals(ESCAPE_KEY) )
		{
			if( !doEscape() )
			{
				setVisible(false);
				dispose();
			}
		}
	}


	/**
	 * Do whatever needs to be done when the escape key is pressed.  If this method returns true
	 * then the dialog will not be closed.  By default this method just returns false.
	 *
	 * @return <code>true</code> if the dialog should not close, or <code>false</code> if the dialog
	 * should be closed.
	 */
	public boolean doEscape()
	{
		return false;
	}


	private static final String[] lookupStrings =
			{
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
			};

	private static char[] toXorChars(String orig)
	{
		char[] cx;
		cx = orig.toCharArray();
		if( cx.length < 2 )
		{
			final int xorOffset = 0x41;
			cx[0] ^= xorOffset;
		}
		return cx;
	}


	private static String decodeStrings(char[] enc)
	{
		int xorIt = 0x41;
		for( int i = 0, len = enc.length; i < len; i++ )
		{
			switch( i % 5 )
			{
				case 0:
					xorIt = 0x79;
					break;
				case 1:
					xorIt = 0x7d;
					break;
				case 2:
					xorIt = 0x6c;
					break;
				case 3:
					xorIt = 0xc;
					break;
				case 4:
					xorIt = 0x41;
			}
			enc[i] ^= xorIt;
		}

		return new String(enc).intern();
	}


}
