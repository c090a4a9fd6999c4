/*
 * Hosts pages in a modal dialog as tabs, with OK, Cancel, Apply and Help buttons. Each button,
 * Escape key, window close and tab change starts a new thread. That thread calls the page
 * callbacks in a set order: validate, then apply or ok, then destroy. While it runs, a wait cursor
 * and a visible glass pane block input and the buttons are disabled; afterwards the normal cursor
 * and button states are restored. m_nPage records the page last accepted as active. Tab-change
 * work is serialised on m_lockPage. A hashtable lets pages share values through putValue and
 * getValue.
 */
package com.valtarex.lib.gui.propsheet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public
class JDialogPropertySheet extends JDialogCentered
{
	public final static String CNAME = "JDialogPropertySheet";
	/**
	 * Supplies every button label and mnemonic used in jbInit.
	 */
	static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.gui.propsheet.Res");

	JPanel panelTabbedPane = new JPanel();
	JPanel jPanelButtons = new JPanel();
	JTabbedPane jTabbedPane = new JTabbedPane();
	JButton jButtonOK = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JButton jButtonApply = new JButton();
	JButton jButtonCancel = new JButton();
	JButton jButtonHelp = new JButton();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();

	/**
	 * Index of the page whose validation last let the user leave it; starts at 0, the first tab
	 * added. Written only inside the m_lockPage block and compared against the tab pane's
	 * selection to spot real page changes.
	 */
	private volatile int m_nPage = 0;
	/**
	 * Serialises the worker threads started by tab changes so that only one page switch is checked
	 * at a time.
	 */
	private final Object m_lockPage = new Object();
	/**
	 * Shared key/value store for pages; as a Hashtable it throws NullPointerException on a null
	 * key or value.
	 */
	private Hashtable m_hashtable = new Hashtable();
	/**
	 * Apply button state saved by disableButtons and put back by enableButtons. A second
	 * disableButtons before enableButtons records false, because the button is already disabled by
	 * then.
	 */
	private boolean m_bApplyButtonOldState = false;

	/*
	 * Initialize this modal property sheet to have the supplied
	 * frame as the parent and to have the supplied title
	 */

	public
	JDialogPropertySheet(Frame frameParent, String szTitle) throws ExceptionConstructorFailed
	{
		// true makes the dialog modal.
		super(frameParent, szTitle, true);

		try
		{
			// If building the components fails, the half-built dialog is disposed and the caller
			// gets ExceptionConstructorFailed instead.
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError(CNAME, "jbInit failed");
			this.dispose();
			throw new ExceptionConstructorFailed();
		}

		/*
		 * Set the right value in the hashtable
		 */

		this.putValue("Parent Frame", frameParent);

		/*
		 * Set default button
		 */

		getRootPane().setDefaultButton(jButtonOK);

		/*
		 * Equalize buttons
		 */

		ButtonPanel.equalize(jPanelButtons);

		/*
		 * Set the glass pane's cursor but make it invisible
		 * whenever we are not explicitly demanding the busy
		 * cursor.
		 */

		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// An empty mouse listener is enough to make the glass pane take mouse events, so clicks
		// never reach the tabs or buttons while it is visible.
		getGlassPane().addMouseListener(new MouseAdapter() {});
		// Consumes every key event so keyboard input is swallowed while the glass pane holds
		// focus.
		getGlassPane().addKeyListener(new KeyListener()
			{
				public
				void keyPressed(KeyEvent ke)
				{
					ke.consume();
				}

				public
				void keyReleased(KeyEvent ke)
				{
					ke.consume();
				}

				public
				void keyTyped(KeyEvent ke)
				{
					ke.consume();
				}
			});
		// Needed so that requestFocusInWindow in disablePropertySheet can move focus onto the
		// glass pane.
		getGlassPane().setFocusable(true);
	}

	void jbInit() throws Exception
	{
		panelTabbedPane.setLayout(gridBagLayout3);
		// The close box does nothing by itself; windowClosing routes it through onDestroy so that
		// every page gets its onDestroy call before dispose.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setResizable(false);
		this.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					this_keyPressed(e);
				}
			});
		this.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					this_windowClosing(e);
				}
			});
		this.getContentPane().setLayout(gridBagLayout2);
		jPanelButtons.setLayout(gridBagLayout1);
		// Escape is also handled here because a focused tab pane gets the key events before the
		// dialog does.
		jTabbedPane.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					jTabbedPane_keyPressed(e);
				}
			});
		jTabbedPane.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					jTabbedPane_stateChanged(e);
				}
			});
		jButtonOK.setText(res.getString("JDialogPropertySheet_OK"));
		jButtonOK.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonOK_actionPerformed(e);
				}
			});
		// Apply starts disabled; pages turn it on through setApplyButtonEnabled once they have
		// changes.
		jButtonApply.setEnabled(false);
		jButtonApply.setRequestFocusEnabled(false);
		jButtonApply.setMnemonic(res.getString("JDialogPropertySheet_Apply_Button_Mnemonic").charAt(0));
		jButtonApply.setText(res.getString("JDialogPropertySheet_Apply"));
		jButtonApply.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonApply_actionPerformed(e);
				}
			});
		jButtonCancel.setText(res.getString("JDialogPropertySheet_Cancel"));
		jButtonCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonCancel_actionPerformed(e);
				}
			});
		jButtonHelp.setRequestFocusEnabled(false);
		jButtonHelp.setMnemonic(res.getString("JDialogPropertySheet_Help_Button_Mnemonic").charAt(0));
		jButtonHelp.setText(res.getString("JDialogPropertySheet_Help"));
		jButtonHelp.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonHelp_actionPerformed(e);
				}
			});
		this.getContentPane().add(panelTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.getContentPane().add(jPanelButtons, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));
		// A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the tab pane
		// fills the whole panel inside a 6/6/3/6 inset.
		panelTabbedPane.add(jTabbedPane,  new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 3, 6), 0, 0));
		// The grid places the buttons left to right as OK (x 0), Cancel (1), Apply (2), Help (3),
		// whatever order they are added in. Only OK's cell has weightx, so it takes all spare
		// width, and its EAST anchor pushes the whole row to the right edge.
		jPanelButtons.add(jButtonOK, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 12, 11, 6), 0, 0));
		jPanelButtons.add(jButtonApply, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 0, 11, 6), 0, 0));
		jPanelButtons.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 0, 11, 6), 0, 0));
		jPanelButtons.add(jButtonHelp, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 0, 11, 6), 0, 0));
	}

	/*
	 * Add a page to this property sheet
	 */

	public
	void addPage(InterfacePropertySheetPanel ipsp) throws ExceptionInvalidArgument
	{
		// The page is cast to JPanel to serve as the tab component, so any other implementation is
		// rejected before addTab.
		if (ipsp == null || !(ipsp instanceof JPanel))
		{
			Trace.logError("JDialogPropertySheet:addPage", "the page is not a valid JPanel");
			throw new ExceptionInvalidArgument();
		}

		jTabbedPane.addTab(ipsp.getTitle(), ipsp.getIcon(), (JPanel) ipsp, ipsp.getTooltip());
	}

	/*
	 * Execute the method 'onInit()' for each of
	 * this property sheet's pages
	 */

	public
	boolean onInit()
	{
		// An empty sheet reports failure. Otherwise pages run in tab order and the first false
		// stops the loop, so later pages never get onInit.
		if (jTabbedPane.getComponentCount() == 0)
		{
			Trace.logError("JDialogPropertySheet:onInit", "no panels have been added to the property sheet");
			return false;
		}

		for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++)
		{
			InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane.getComponentAt(nIndex);
			if (!ipsp.onInit()) return false;
		}

		return true;
	}

	private
	void handleOkButton()
	{
		// With no pages there is nothing to validate or close, so the dialog stays open and the
		// cursor and buttons are left untouched.
		if (jTabbedPane.getComponentCount() == 0)
		{
			Trace.logError("JDialogPropertySheet:handleOkButton", "no panels have been added to the property sheet");
			return;
		}

		/*
		 * Show the busy cursor
		 */

		showBusyCursor();
		disableButtons();

		/*
		 * See if the selected page is valid
		 */

		InterfacePropertySheetPanel ipspSelectedPage = (InterfacePropertySheetPanel) jTabbedPane.getSelectedComponent();

		/*
		 * The selected page overrides all other pages so
		 * if the selected page is not valid, return,
		 * otherwise, first see if any other page is
		 * invalid and if so, select it and return.
		 */

		if (!ipspSelectedPage.isPageValid())
		{
			showNormalCursor();
			enableButtons();
			return;
		}

		// Other pages are checked in index order and the first invalid one is selected. For
		// example, with three pages, page 1 selected and page 2 invalid, tab 2 is shown and
		// nothing is saved. Selecting it fires jTabbedPane_stateChanged, which validates the page
		// being left as usual.
		int nSelectedIndex = jTabbedPane.getSelectedIndex();
		for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++)
		{
			InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane.getComponentAt(nIndex);

			if (nIndex != nSelectedIndex && !ipsp.isPageValid())
			{
				showNormalCursor();
				enableButtons();
				jTabbedPane.setSelectedIndex(nIndex);
				return;
			}
		}

		/*
		 * Execute the 'onOk' method for the selected page and
		 * if it fails, exit, otherwise, execute the
		 * 'onOk' method for each of the other pages.
		 */

		if (!ipspSelectedPage.onOk())
		{
			/*
			 * The selected page returned false so destroy the
			 * dialog and get out of dodge.
			 */

			onDestroy();
			// A failed onOk on the selected page still closes the dialog, and no other page gets
			// onOk.
			return;
		}

		for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++)
		{
			InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane.getComponentAt(nIndex);

			// The first other page whose onOk returns false ends the loop: pages after it get no
			// onOk, but the dialog is still destroyed below.
			if (nIndex != nSelectedIndex && !ipsp.onOk()) break;
		}

		/*
		 * Now that the onOk methods have finished, hide
		 * ourselves and destroy this dialog.
		 */

		onDestroy();
	}

	private
	void handleApplyButton()
	{
		// Like handleOkButton, except that failures leave the dialog open and a full success turns
		// Apply off.
		if (jTabbedPane.getComponentCount() == 0)
		{
			Trace.logError("JDialogPropertySheet:handleApplyButton", "no panels have been added to the property sheet");
			return;
		}

		/*
		 * Show the busy cursor
		 */

		showBusyCursor();
		disableButtons();

		/*
		 * See if the selected page is valid
		 */

		InterfacePropertySheetPanel ipspSelectedPage = (InterfacePropertySheetPanel) jTabbedPane.getSelectedComponent();

		/*
		 * The selected page overrides all other pages so
		 * if the selected page is not valid, return,
		 * otherwise, first see if any other page is
		 * invalid and if so, select it and return.
		 */

		if (!ipspSelectedPage.isPageValid())
		{
			showNormalCursor();
			enableButtons();
			return;
		}

		int nSelectedIndex = jTabbedPane.getSelectedIndex();
		for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++)
		{
			InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane.getComponentAt(nIndex);

			if (nIndex != nSelectedIndex && !ipsp.isPageValid())
			{
				showNormalCursor();
				enableButtons();
				jTabbedPane.setSelectedIndex(nIndex);
				return;
			}
		}

		/*
		 * Execute the 'onApply' method starting from the
		 * selected page and if it fails, exit, otherwise,
		 * execute the 'onApply' method for each of the
		 * other pages.
		 */

		if (!ipspSelectedPage.onApply())
		{
			// The selected page applies first; if it fails, no other page is applied and the
			// buttons return to their earlier states.
			showNormalCursor();
			enableButtons();
			return;
		}

		for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++)
		{
			InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane.getComponentAt(nIndex);

			// A failing page is selected and the loop stops. Pages that applied before it keep
			// their changes, and pages after it are not applied.
			if (nIndex != nSelectedIndex) if (!ipsp.onApply())
			{
				showNormalCursor();
				enableButtons();
				jTabbedPane.setSelectedIndex(nIndex);
				return;
			}
		}

		/*
		 * Now disable the apply button.  Restore the cursor.
		 */

		showNormalCursor();
		enableButtons();
		// setApplyButtonEnabled queues its change with invokeLater. It runs after enableButtons,
		// whose invokeAndWait has already finished, so Apply ends up disabled even though its
		// saved state was restored.
		setApplyButtonEnabled(false);
	}

	private
	void onDestroy()
	{
		// With no pages the dialog is neither hidden nor disposed.
		if (jTabbedPane.getComponentCount() == 0)
		{
			Trace.logError("JDialogPropertySheet:onDestroy", "no panels have been added to the property sheet");
			return;
		}

		/*
		 * Show the busy cursor
		 */

		showBusyCursor();
		disableButtons();

		/*
		 * Execute the onDestroy() method for each of the pages.
		 */

		for (int nIndex = 0; nIndex < jTabbedPane.getComponentCount(); nIndex++)
		{
			InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane.getComponentAt(nIndex);
			// Every page gets onDestroy, whether it is valid or its earlier onOk failed.
			ipsp.onDestroy();
		}

		/*
		 * Hide and destroy the dialog.
		 */

		setVisible(false);
		dispose();
	}

	private
	void showBusyCursor()
	{
		try
		{
			// invokeAndWait throws an Error when called on the event dispatch thread. This helper
			// and the three below therefore run only from the worker threads that the button, key,
			// window and tab handlers start.
			SwingUtilities.invokeAndWait(new Runnable()
				{
					public
					void run()
					{
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
				});
		}
		catch(Exception ex)
		{
			Trace.logError("JDialogPropertySheet.showBusyCursor()", "Exception caught during invokeAndWait() call " + ex.getMessage());
		}
	}

	private
	void showNormalCursor()
	{
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
				{
					public
					void run()
					{
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				});
		}
		catch(Exception ex)
		{
			Trace.logError("JDialogPropertySheet.showNormalCursor()", "Exception caught during invokeAndWait() call " + ex.getMessage());
		}
	}

	private
	void disableButtons()
	{
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
				{
					public
					void run()
					{
						// The Apply state is captured before disabling so that enableButtons can
						// restore it, rather than always turning Apply back on.
						m_bApplyButtonOldState = jButtonApply.isEnabled();

						jButtonApply.setEnabled(false);
						jButtonOK.setEnabled(false);
						jButtonCancel.setEnabled(false);
						jButtonHelp.setEnabled(false);
					}
				});
		}
		catch(Exception ex)
		{
			Trace.logError("JDialogPropertySheet.disableButtons()", "Exception caught during invokeAndWait() call " + ex.getMessage());
		}
	}

	private
	void enableButtons()
	{
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
				{
					public
					void run()
					{
						// OK, Cancel and Help are always re-enabled; Apply gets back only what
						// disableButtons saved.
						jButtonApply.setEnabled(m_bApplyButtonOldState);
						jButtonOK.setEnabled(true);
						jButtonCancel.setEnabled(true);
						jButtonHelp.setEnabled(true);
					}
				});
		}
		catch(Exception ex)
		{
			Trace.logError("JDialogPropertySheet.enableButtons()", "Exception caught during invokeAndWait() call " + ex.getMessage());
		}
	}

	public
	Object putValue(Object key, Object value)
	{
		// Returns the value the key held before, or null. The constructor stores the parent frame
		// under "Parent Frame", so frameParent must not be null.
		return m_hashtable.put(key,value);
	}

	public
	Object getValue(Object key)
	{
		return m_hashtable.get(key);
	}

	void jTabbedPane_stateChanged(ChangeEvent e)
	{
		/*
		 * Prevent actions if the same page
		 * is selected.
		 */

		if (jTabbedPane.getSelectedIndex() == m_nPage) return;

		// This first check runs on the event thread and skips starting a thread when selection did
		// not really change. That is the case when the worker below sets the tab back to m_nPage,
		// which fires this listener again.
		Thread thread = new Thread(
			new Runnable()
			{
				public
				void run()
				{
					// Holding the lock means a second tab change waits until this one has
					// validated and updated m_nPage.
					synchronized (m_lockPage)
					{
						// Checked again under the lock, because a thread that ran before this one
						// may already have moved m_nPage to the current selection.
						if (jTabbedPane.getSelectedIndex() == m_nPage) return;

						/*
						 * Show the busy cursor
						 */

						showBusyCursor();
						disableButtons();

						/*
						 * See if the previously selected page is valid.
						 */

						InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane.getComponentAt(m_nPage);

						// Only the page being left is validated. If it is valid, the new selection
						// becomes m_nPage and that page gets onSetActive. If not, the tab is set
						// back to m_nPage; the change event this fires returns at once because
						// selection then equals m_nPage.
						if (ipsp.isPageValid())
						{
							/*
							 * This page is valid so store
							 * the new page state and
							 * activate the new page.
							 */

							m_nPage = jTabbedPane.getSelectedIndex();
							// The index is read again here because it is the newly selected tab,
							// not the page that was just validated.
							ipsp = (InterfacePropertySheetPanel) jTabbedPane.getComponentAt(m_nPage);
							ipsp.onSetActive();
						}
						else
						{
							/*
							 * Set the selected page back
							 * to being the old page.
							 */

							jTabbedPane.setSelectedIndex(m_nPage);
						}

						/*
						 * Restore the normal cursor.
						 */

						showNormalCursor();
						enableButtons();
					}
				}
			}
		);
		thread.start();
	}

	void jButtonOK_actionPerformed(ActionEvent e)
	{
		// A separate thread lets the invokeAndWait calls inside handleOkButton work and keeps the
		// event thread free to repaint the busy cursor.
		Thread thread = new Thread(
			new Runnable()
			{
				public void run()
				{
					handleOkButton();
				}
			}
		);
		thread.start();
	}

	void jButtonCancel_actionPerformed(ActionEvent e)
	{
		// Cancel closes without any validation or onOk/onApply calls; each page only gets
		// onDestroy.
		Thread thread = new Thread(
			new Runnable()
			{
				public void run()
				{
					onDestroy();
				}
			}
		);
		thread.start();
	}

	void jButtonApply_actionPerformed(ActionEvent e)
	{
		Thread thread = new Thread(
			new Runnable()
			{
				public void run()
				{
					handleApplyButton();
				}
			}
		);
		thread.start();
	}

	void jButtonHelp_actionPerformed(ActionEvent e)
	{
		Thread thread = new Thread(
			new Runnable()
			{
				public
				void run()
				{
					// Help runs without the busy cursor or button disabling, so the dialog stays
					// usable while onHelp runs.
					InterfacePropertySheetPanel ipsp = (InterfacePropertySheetPanel) jTabbedPane.getSelectedComponent();
					ipsp.onHelp();
				}
			});
		thread.start();
	}

	void this_windowClosing(WindowEvent e)
	{
		// Runs off the event thread because onDestroy uses invokeAndWait.
		Thread thread = new Thread(
			new Runnable()
			{
				public void run()
				{
					onDestroy();
				}
			}
		);
		thread.start();
	}

	void this_keyPressed(KeyEvent ke)
	{
		int nKeyCode = ke.getKeyCode();

		// Only a bare Escape closes the dialog; with Ctrl, Alt or Shift held it is ignored.
		if (!ke.isControlDown() && !ke.isAltDown() && !ke.isShiftDown() &&
			nKeyCode == KeyEvent.VK_ESCAPE)
		{
		    Thread thread = new Thread(
		    	new Runnable()
		    	{
		    		public void run()
		    		{
		    			onDestroy();
		    		}
		    	}
		    );
		    thread.start();
		}
	}

	void jTabbedPane_keyPressed(KeyEvent ke)
	{
		int nKeyCode = ke.getKeyCode();

		// Same bare-Escape rule as this_keyPressed, for key events taken by the tab pane.
		if (!ke.isControlDown() && !ke.isAltDown() && !ke.isShiftDown() &&
			nKeyCode == KeyEvent.VK_ESCAPE)
		{
		    Thread thread = new Thread(
		    	new Runnable()
		    	{
		    		public void run()
		    		{
		    			onDestroy();
		    		}
		    	}
		    );
		    thread.start();
		}
	}

	/*
	 * Set the apply button enabled flag
	 */

	public
	void setApplyButtonEnabled(boolean bEnabled)
	{
		final boolean bEnabledFinal = bEnabled;

		// invokeLater lets pages call this from any thread, including the worker threads that run
		// their callbacks; the change shows up once the event thread reaches it.
		SwingUtilities.invokeLater(new Runnable()
			{
				public
				void run()
				{
					jButtonApply.setEnabled(bEnabledFinal);
				}
			});
	}

	/*
	 * Set the cursor for the whole dialog
	 */

	public
	void setCursor(Cursor cursor)
	{
		/*
		 * Handle glass pane enable/disable
		 */

		if (cursor.equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)))
		{
			// The wait cursor also shows the glass pane and gives it focus, which blocks mouse and
			// keyboard input to the dialog.
			disablePropertySheet();
		}
		else if (cursor.equals(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)))
		{
			enablePropertySheet();
		}

		// Cursors other than wait and default change only the cursor and leave the glass pane as
		// it is.
		super.setCursor(cursor);
	}
	private
	void disablePropertySheet()
	{
		final Component glassPane = getGlassPane();
		SwingUtilities.invokeLater(new Runnable()
			{
				public
				void run()
				{
					glassPane.setVisible(true);
					// Focus moves to the glass pane so that its key listener swallows typing that
					// would otherwise reach the page.
					glassPane.requestFocusInWindow();
				}
			});
	}

	private
	void enablePropertySheet()
	{
		final Component glassPane = getGlassPane();
		SwingUtilities.invokeLater(new Runnable()
			{
				public
				void run()
				{
					// Hiding the glass pane lets mouse and key events reach the tabs and buttons
					// again.
					glassPane.setVisible(false);
				}
			});
	}
}
