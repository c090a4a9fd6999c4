package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class provides a template for writing wizard panel implementations.
 * It also provides a convenenient way to cast the parent of the panel
 * to an instance of JDialogWizard without having to guess the class type
 * of the parent.
 *                  
 */

public class JPanelWizardTemplate extends JPanel implements InterfaceWizardPanel
{
	JButton jButton1 = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * Reference to the dialog wizard that hosts this panel.  The
	 * hosting wizard dialog is also accessible via the getParent()
	 * method.  However it is not known what specific type that clas
	 * is.  The provided JDialogWizard methods will be needed and it
	 * is known that the hosting object is a JDialogWizard.  This is
	 * a convenient way to cast the parent object to JDialogWizard.
	 *
	 */
	private JDialogWizard m_dialogWizard = null;

	/**
	 * The page id value provided by the constructor.
	 */
	private int m_nID = -1;

	/**
	 * The title value provided by the constructor.
	 */
	private String m_szTitle = "";

	public JPanelWizardTemplate(JDialogWizard parent, int id, String title)
		throws ExceptionConstructorFailed
	{
		// remember our parent so we can cast it as JDialogWizard
		// and pass on any events, etc.
		m_dialogWizard = parent;

		// Remember our id and title so the getID and getTitle
		// methods can be used by the parent too.
		m_nID = id;
		m_szTitle = title;

		// layout our screen components
		try
		{
			layoutComponents();
		}
		catch (Exception e)
		{
			Trace.logError(strings[2], strings[1]);
			throw new ExceptionConstructorFailed();
		}
		onInit();
	}

	void layoutComponents() throws Exception
	{
		jButton1.setText(strings[0]);
		this.setLayout(gridBagLayout1);
		this.add(jButton1,
			new GridBagConstraints(
			0, 0, 1, 1, .5, .5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 15));
	}

	/**
	 * This method is called by the container hosting the wizard
	 * page to get the title for this page.
	 *
	 * @return The page title.
	 */
	@Override
	public String getTitle()
	{
		return m_szTitle;
	}

	/**
	 * This method is called by the container hosting the panel
	 * implementing this interface method.  This interface method
	 * allows the wizard container to query the panel for its
	 * id (as set by the panel in the constructor).
	 * The id value can be anything the user wants. These are provided
	 * for convenience in linking pages together.  The container is not
	 * aware of the ids of the pages.
	 *
	 * @return The page's id.
	 */
	@Override
	public int getID()
	{
		return m_nID;
	}

	/*
	 * New InterfaceWizardPanel implementations may use this template
	 * class as a start and fill in the following stubs with appropriate
	 * code.
	 */

	/**
	 * Called at the end of the constructor.  Does nothing in this template.
	 *
	 */
	@Override
	public void onInit()
	{
	}

	/**
	 * Schedules the page activation work on the event dispatch thread.
	 */
	@Override
	public void onSetActive()
	{
		SwingUtilities.invokeLater(new ActivatePanelTask(this));
	}

	/**
	 * Returns the id of the next page.  This template always returns 3.
	 */
	@SuppressWarnings("SameReturnValue")
	@Override
	public int onNext()
	{
		return 3;
	}

	/**
	 * Returns the id of the page to go back to.  By default this is the
	 * previous page recorded by the hosting wizard.
	 *
	 * @return The page id to which these screens should return. The id is as
	 * set by the implementing class' constructor.
	 */
	@Override
	public int onBack()
	{
		return m_dialogWizard.getPreviousPageID();
	}

	/**
	 * 1. This method is not required by the implementing class if it is written
	 * to return 'true' always.  If front screen vaiidation is required, the
	 * implementing class may override this method and return true if the front
	 * screen data was valid.  If the back screen data is not valid, returning
	 * false will prevent the wizard from closing.
	 *
	 * @return Return true if the back screen data was valid for the dialog
	 * to be allowed to close.
	 */
	@Override
	public boolean onFinish()
	{
		return true;
	}

	@Override
	public void onDestroy()
	{
	}

	/**
	 * Returns a reference to the dialog wizard that hosts this wizard
	 * page.  This method is provided as a convenient way to cast a
	 * reference back to the JDialogWizard object.
	 *
	 * @return Reference to the dialog wizard that hosts this wizard page.
	 */
	static JDialogWizard getDialogWizard(JPanelWizardTemplate thisPanel)
	{
		return thisPanel.m_dialogWizard;
	}
	
	private static final String strings[] = new String[]
	{
				decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
				
				
				
	};
	
	// The following code is used to decode the obfuscated strings.
	private static char[] decodeChars(String s)
	{
		// toCharArray() forces a copy, so the result is assignable.
		char key[] = s.toCharArray();
		if(key.length < 2) key[0] ^= 0x74;
		return key;
	}

	private static String decodeString(char key[])
	{
		char ret[];

		int nKeyLen, nKeyIx, nGenCharPos, nOpIx;

		nKeyLen = key.length;
		ret = key;
		nKeyIx = 0;

		for(nGenCharPos = 0; nKeyLen > nGenCharPos; nGenCharPos++)
		{
			nOpIx = nGenCharPos % 5;
			switch(nOpIx)
			{
			case 0:
				ret[nKeyIx] ^= 0x1d;
				break;
			case 1:
				ret[nKeyIx] ^= 0x66;
				break;
			case 2:
				ret[nKeyIx] ^= 0x57;
				break;
			case 3:
				ret[nKeyIx] ^= 0x10;
				break;
			default:
				ret[nKeyIx] ^= 0x74;
				break;
			}

			nKeyIx++;
		}

		return (new String(ret)).intern();
	}
}
