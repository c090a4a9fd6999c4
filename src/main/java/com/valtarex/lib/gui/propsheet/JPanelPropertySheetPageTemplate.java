package com.valtarex.lib.gui.propsheet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public
class JPanelPropertySheetPageTemplate extends JPanel implements InterfacePropertySheetPanel
{
	public final static String CNAME = "JPanelPropertySheetPageTemplate";
	static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.gui.propsheet.Res");

	JPanel panelComponents = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();

	/**
	 * Protected so subclasses can reach the hosting sheet, for example to call
	 * setApplyButtonEnabled or getValue.
	 */
	protected JDialogPropertySheet m_jdps;
	private boolean m_bDatabaseModified = false;
	private boolean m_bChangesPending = false;
	private boolean m_bInitialized = false;

	public
	JPanelPropertySheetPageTemplate(JDialogPropertySheet jdps) throws ExceptionConstructorFailed
	{
		/*
		 * Verify parameters
		 */

		if (jdps == null) {
			Trace.logError(CNAME, "invalid argument");
			throw new ExceptionConstructorFailed();
		}

		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError(CNAME, "jbInit failed");
			throw new ExceptionConstructorFailed();
		}

		/*
		 * Set the hosting property sheet dialog reference
		 */

		m_jdps = jdps;
	}

	void jbInit() throws Exception
	{
		/*
		 * INSERT CODE THAT SETS TOOLTIPS FOR NON-BUTTON WIDGETS AND
		 * GIVES THE WIDGETS MEANINGFUL MNEMONICS TO ESTABLISH THE KEYBOARD
		 * TAB SEQUENCE.
		 */

		/*
		 * INSERT CODE THAT INITIALIZES ANY PRIMITIVE DATA STRUCTURES
		 * FOR THIS PAGE.
		 */

		panelComponents.setLayout(gridBagLayout1);
		this.setLayout(gridBagLayout2);

		/*
		 * INSERT CODE THAT CREATES THE VISUAL COMPONENTS OF
		 * THIS PAGE.
		 */

		this.add(panelComponents, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/*
	 * This method is called by the JDialogPropertySheet, which hosts all of the
	 * property sheet pages, after all of the pages have
	 * been added. When this method is executed
	 * all data points must have pointers to those data
	 * objects that they need in order to validate
	 * themselves and/or start any threads.
	 *
	 * Return true if initialization was successful,
	 * otherwise return false.
	 */

	public
	boolean onInit()
	{
		// Returning false makes JDialogPropertySheet.onInit stop and return false.
		return true;
	}

	/*
	 * This method is called whenever a page is (re)activated.
	 */

	public
	void onSetActive()
	{
	}

	/*
	 * This method is called when the OK button is hit
	 * while the property sheet is active.  It may also
	 * be called on pages that were not active if the
	 * OK button is pressed.  A return of true means
	 * that everything was okay and false means that
	 * you encountered some troubles.
	 */

	public
	boolean onOk()
	{
		// onOk and onApply both go through applyChanges, so OK and Apply save the same way. A
		// false return stops the sheet's OK or Apply loop.
		return applyChanges();
	}

	private
	boolean applyChanges()
	{
		return true;
	}

	/*
	 * This method is called when the property sheet is
	 * closed, on every page.  The page should get
	 * rid of any data it has allocated and perform
	 * whatever other destruction is necessary.
	 */

	public
	void onDestroy()
	{
	}

	/*
	 * This method is called when the APPLY button is hit
	 * while the property sheet is active.  It may also
	 * be called on pages that were not active if the
	 * APPLY button is pressed.
	 */

	public
	boolean onApply()
	{
		return applyChanges();
	}

	/*
	 * This method is called when the HELP button is hit
	 * while the property sheet is active.  Place the code
	 * necessary for handling the help request in this
	 * method.
	 */

	public
	void onHelp()
	{
	}

	/*
	 * This method is called to determine if the page is
	 * valid.  The return is true if it is and false if
	 * it is not.
	 */

	public
	boolean isPageValid()
	{
		// Returning true means this page never blocks OK, Apply or a tab change.
		return true;
	}

	/*
	 * This method is called to obtain the title of
	 * the page as will be displayed on the tab.
	 */

	public
	String getTitle()
	{
		return res.getString("JPanelPropertySheetPageTemplate_Property_Sheet_Page");
	}

	/*
	 * This method is called to obtain the tooltip
	 * that will be associated with the tab.
	 */

	public
	String getTooltip()
	{
		// Title and tooltip share one resource key.
		return res.getString("JPanelPropertySheetPageTemplate_Property_Sheet_Page");
	}

	/*
	 * This method is called so that the client can get the
	 * icon that is displayed on the tab.
	 */

	public ImageIcon getIcon()
	{
		// A null icon gives a text-only tab.
		return null;
	}
}
