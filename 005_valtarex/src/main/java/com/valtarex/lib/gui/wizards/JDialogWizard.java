package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionAlreadyExists;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A simple component class for the creation of a Wizard. The pages are held in a card layout panel, above a divider and a
 * panel with the Back, Next/Finish and Cancel buttons. Pages implement InterfaceWizardPanel and receive the callbacks
 * onSetActive() and onDestroy().
 */

public class JDialogWizard extends JDialogCentered {
	public static final String CNAME = decodeStrings(toXorChars(""));//$NON-NLS-1$
	JPanel jpanelWizard = new JPanel();

	// 3 buttons: jButtonBack, jButtonNextFinDone, jButtonCancel
	JPanel jPanelWizardButtons = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JButton jButtonBack = new JButton();
	JButton jButtonNextFinDone = new JButton();
	JButton jButtonCancel = new JButton();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	JPanel jPanelWizardTop = new JPanel();
	CardLayout cardLayout1 = new CardLayout();

	// a panel to give an etched-in look immediately above
	// the 3-button panel
	JPanel jPanelDivider = new JPanel();
	public static final int INVALID_PAGE_ID = -1;

	private int m_nButtons = 2;

	// the id of the page currently shown
	private int m_nCurrentPage = INVALID_PAGE_ID;

	// An associative container for caller-dependent values
	private Hashtable m_hashtable = new Hashtable();

	// a vector to indicate the previous page IDs
	private Vector m_vPreviousPages = new Vector();

	// has this dialog been canceled?
	private boolean m_bCanceled = false;
	public static int shortCircuitFlag;

	// resource manager
	static ResourceManager res;
	private static final String[] strings = new String[60];
	// decoded string table
	static {
		strings[0] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[1] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[2] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[3] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[4] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[5] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[6] = decodeStrings(toXorChars(""));//$NON-NLS-1$ 
		strings[7] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[8] = decodeStrings(toXorChars(""));//$NON-NLS-1$ 
		strings[9] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[10] = decodeStrings(toXorChars(""));//$NON-NLS-1$ 
		strings[11] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[12] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[13] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[14] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[15] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[16] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[17] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[18] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[19] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[20] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[21] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[22] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[23] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[24] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[25] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[26] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[27] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[28] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[29] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[30] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[31] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[32] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[33] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[34] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[35] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[36] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[37] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[38] = decodeStrings(toXorChars(""));//$NON-NLS-1$

		strings[39] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[40] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[41] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[42] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[43] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[44] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[45] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[46] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[47] = decodeStrings(toXorChars(""));//$NON-NLS-1$ 
		strings[48] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[49] = decodeStrings(toXorChars(""));//$NON-NLS-1$ 
		strings[50] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[51] = decodeStrings(toXorChars("")); //$NON-NLS-1$
		strings[52] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[53] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[54] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[55] = decodeStrings(toXorChars("")); //$NON-NLS-1$
		strings[56] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[57] = decodeStrings(toXorChars("")); //$NON-NLS-1$
		strings[58] = decodeStrings(toXorChars(""));//$NON-NLS-1$
		strings[59] = decodeStrings(toXorChars(""));//$NON-NLS-1$ 
		res = ResourceManager.getManager(decodeStrings(toXorChars("")));
	}

	/**
	 * Default constructor : no parent frame, modal
	 */
	public JDialogWizard() throws ExceptionConstructorFailed {
		this(null, true);
	}

	/**
	 * This constructor accepts a parent frame to make the JDialog modal, which should be centered over the Frame
	 * 
	 */
	public JDialogWizard(Frame frameParent) throws ExceptionConstructorFailed {
		this(frameParent, true);
	}

	/**
	 * This constructor accepts a parent frame and a flag indicating whether the JDialog is modal
	 * 
	 */
	private JDialogWizard(Frame frameParent, boolean bModal) throws ExceptionConstructorFailed {
		// construct the base object first
		super(frameParent, "", bModal);

		try {
			buildLayout();
			pack();
			setResizable(false);
			ButtonPanel.equalize(jPanelWizardButtons);
			pack();
		} catch (Exception e) {
			Message.show(frameParent, res.getString(strings[58]));
			Trace.logError(strings[59],strings[57]);
			
			throw new ExceptionConstructorFailed();
		}
	}

	void buildLayout() throws Exception {
		// set the layout for the main panel
		jpanelWizard.setLayout(gridBagLayout1);
		jPanelWizardButtons.setLayout(gridBagLayout3);

		jButtonBack.setMnemonic(res.getString(strings[5]).charAt(0));
		jButtonBack.setText(res.getString(strings[4]));
		jButtonBack.addActionListener(new BackButtonListener(this));
		jButtonNextFinDone.setText(res.getString(strings[2]));
		jButtonNextFinDone.addActionListener(new NextButtonListener(this));

		jButtonCancel.setText(res.getString(strings[3]));
		jButtonCancel.addActionListener(new CancelButtonListener(this));
		jPanelWizardTop.setLayout(cardLayout1);

		jPanelDivider.setBorder(BorderFactory.createEtchedBorder());
		jPanelDivider.setMaximumSize(new Dimension(32767, 2));
		jPanelDivider.setMinimumSize(new Dimension(14, 2));
		jPanelDivider.setPreferredSize(new Dimension(14, 2));
		addKeyListener(new KeyPressedListener(this));

		// add the components, starting with the main content panel
		getContentPane().add(jpanelWizard);

		jPanelWizardButtons.add(jButtonBack, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
		jPanelWizardButtons.add(jButtonNextFinDone, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(12, 0, 11, 0), 0, 0));
		jPanelWizardButtons.add(jButtonCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(12, 5, 11, 11), 7, 0));
		jpanelWizard.add(jPanelDivider, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jpanelWizard.add(jPanelWizardTop, new GridBagConstraints(0, 0, 1, 1, .5, .5, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jpanelWizard.add(jPanelWizardButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	// simple main driver
	public static void main(String[] args) {
		try {
			// use the system look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}// try
		catch (Exception exception) {
			exception.printStackTrace();
		}
		;

		Trace.startLogging(null);

		final int IDPANEL001_WELCOME = 1;
		final int IDPANEL002_INTERIOR = 2;
		final int IDPANEL003_COMPLETION = 3;

		// icon shared by the welcome and completion pages
		ImageIcon imgicon;

		try {
			// a JFrame on which to test the Dialog
			JFrame jframe = new JFrame(strings[23]);
			jframe.setBounds(50, 50, 500, 400);
			jframe.setVisible(true);

			// the JDialog, parented by jframe
			JDialogWizard jdialog = new JDialogWizard(jframe);

			imgicon = new ImageIcon(JDialogWizard.class.getResource(strings[41]));

			// this is the welcome page
			jdialog.addWelcomePage(IDPANEL001_WELCOME, IDPANEL002_INTERIOR, strings[30], strings[14], strings[24], imgicon);

			// add a JPanelWizardTemplate to be the interior page
			JPanelWizardTemplate jpwt = new JPanelWizardTemplate(jdialog, IDPANEL002_INTERIOR, strings[19]);

			// this is the interior page -- binds to jpwt inside of it
			jdialog.addInteriorPage(strings[15], strings[18], null, jpwt);

			// store sample values in the wizard
			jdialog.putValue(strings[40], strings[37]);

			jdialog.putValue(strings[26], strings[13]);

			jdialog.putValue(strings[31], new Integer(25));

			jdialog.putValue(strings[35], strings[39]);

			jdialog.putValue(strings[25], new Boolean(true));

			String[] strList = {strings[27],
					strings[12],
					strings[28],
					strings[16],
					strings[32],
					strings[34],
					strings[17],
					strings[29],
					strings[33],
					strings[20],
					strings[36]};
			JList jlist = new JList(strList);
			jdialog.putValue(strings[22], jlist);

			// this is the completion page
			jdialog.addCompletionPage(IDPANEL003_COMPLETION, strings[38], imgicon);

			jdialog.pack();
			jdialog.setVisible(true);
		}// try
		catch (Exception exception) {
			Trace.logError(strings[42], strings[21] );
		}
		;
		System.exit(0);
	}

	// ******************************************************************
	// ******* WIZARD VALUE STORE
	// ******************************************************************

	/**
	 * The following methods make the JDialogWizard class a container for any number of values To use, define some arbitrary key
	 * that you define in your code Set the value of that key with a call to putValue() retrieve the value with a call to
	 * getValue() Note: these values can be any Object (with appropriate casting)
	 */
	public Object putValue(Object key, Object value) {
		return m_hashtable.put(key, value);
	}

	public Object removeValue(Object key) {
		return m_hashtable.remove(key);
	}

	public Object getValue(Object key) {
		return m_hashtable.get(key);
	}

	/**
	 * An override that allows centralizing the JDialog over the main topframe that it was given.
	 * 
	 */
	@Override
	public void setVisible(boolean bVisible) {
		// center the dialog over its parent
		if (bVisible == true) {
			Rectangle parent = getParent().getBounds();
			Rectangle ME = getBounds();

			int nFrameX = ((parent.width - ME.width) / 2) + parent.x;
			int nFrameY = ((parent.height - ME.height) / 2) + parent.y;

			// boundary condition
			setLocation((nFrameX > 0) ? nFrameX : 0, (nFrameY > 0) ? nFrameY : 0);
		}

		// invoke parent method
		super.setVisible(bVisible);
	}

	/**
	 * private method to add the panel to the base card layout manager (called internally by other add*Page() methods
	 * 
	 */
	private void addPanelToTop(InterfaceWizardPanel jpanel) {
		JPanel jp2 = (JPanel) jpanel;

		String strID = Integer.toString(jpanel.getID());
		jPanelWizardTop.add(strID, jp2);
	}

	/**
	 * public method to allow clients to add a welcome page that will contain an instance of JPanelWelcome parameter 1: The ID
	 * for the welcome panel itself parameter 2: The ID for the "Next" button to the interior panel parameter 3 : The title for
	 * the welcome page parameter 4 : The message for the welcome page parameter 5: additional info text for the welcome page
	 * parameter 6: an optional icon
	 */
	public void addWelcomePage(int IDPANELWELCOME, int IDPANELNEXTPAGE, String strTitle, String strMessage, String strInfo,
			ImageIcon imgicon) throws ExceptionRequestFailed {
		try {
			addPanelToTop(new JPanelWelcome(this, IDPANELWELCOME, IDPANELNEXTPAGE, strTitle, strMessage, strInfo, imgicon));

			// show this page immediately, since this is the welcome page
			showPage(IDPANELWELCOME);

		}// try
		catch (Exception exception) {
			Trace.logError(strings[43],strings[44] + strTitle);
			
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Method to allow classes to add their own Completion Panel
	 * 
	 */
	public void addCompletionPage(JPanelCompletion jpanelCompletion) throws ExceptionRequestFailed {
		try {
			addPanelToTop(jpanelCompletion);
		}// try
		catch (Exception exception) {
			Trace.logError(strings[45],strings[46]);
			
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * public method to allow clients to add a completion/"Finish" page that will contain an instance of JPanelCompletion
	 * parameter 1: The ID for this completion panel parameter 2: The title for the completion page parameter 3: an optional
	 * icon
	 */
	public void addCompletionPage(int IDPANELCOMPLETION, String strTitle, ImageIcon imgicon) throws ExceptionRequestFailed {
		try {
			addPanelToTop(new JPanelCompletion(this, IDPANELCOMPLETION, strTitle, imgicon));
		}// try
		catch (Exception exception) {
			Trace.logError(strings[6],strings[7] + strTitle);
			
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * public method to allow clients to add an interior page that will contain an instance of an InterfaceWizardPanel
	 * parameter 1: The title of this interior panel parameter 2 : a message that will be used as instructions in this interior
	 * panel parameter 3: an optional icon parameter 4: an object of type InterfaceWizardPanel, that will be the component
	 * that lives in this JPanelInterior Object container
	 */
	public void addInteriorPage(String strTitle, String strMessage, ImageIcon imgicon, InterfaceWizardPanel iwp)
			throws ExceptionAlreadyExists, ExceptionRequestFailed {
		try {
			JPanelInterior jp = new JPanelInterior();
			jp.setComponentPanel(strTitle, strMessage, imgicon, iwp);
			addPanelToTop(jp);
		}// try
		catch (Exception exception) {
			Trace.logError(strings[9],strings[8] + strTitle );
			
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Set the available wizard buttons BACK, NEXT and CANCEL
	 * 
	 */
	public void setWizardButtons(int nButtons) {
		try {
			setWizardButtons(nButtons, true);// asynchronous by default
		}// try
		catch (Exception ignore) {
			Trace.logError(strings[11],strings[10],ignore );
		}
	}

	public void setWizardButtons(int nButtons, boolean bAsynch) throws ExceptionRequestFailed {
		// call the runnable method
		ButtonStateUpdater updater = new ButtonStateUpdater(this, nButtons);

		try {
			if (bAsynch) {
				// put an event on the queue to be redrawn right away
				SwingUtilities.invokeLater(updater);

				// immediately return to UI
				if (shortCircuitFlag == 0)
					return;
			}// if
		}// try
		catch (Exception ignore) {
			throw ignore;
		}

		try {
			// otherwise, do it now, synchronously
			SwingUtilities.invokeAndWait(updater);
		}// try
		catch (Exception exception) {
			Trace.logError( strings[0],strings[1],exception );
			
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Wrapper method to allow setting of the default button in a JRootPane of any JDialog
	 * 
	 */
	public void setDefaultButton(int nButton) {
		// flags 2, 4 and 16 all select the Next/Finish button, 1 selects Back, 8 selects Cancel
		if ((nButton & 2) != 0) {
			getRootPane().setDefaultButton(jButtonNextFinDone);
			if (shortCircuitFlag == 0)
				return;
		}// if

		if ((nButton & 4) != 0) {
			getRootPane().setDefaultButton(jButtonNextFinDone);
			if (shortCircuitFlag == 0)
				return;
		}// if

		if ((nButton & 0x10) != 0) {
			getRootPane().setDefaultButton(jButtonNextFinDone);
			if (shortCircuitFlag == 0)
				return;
		}// if

		if ((nButton & 1) != 0) {
			getRootPane().setDefaultButton(jButtonBack);
			if (shortCircuitFlag == 0)
				return;
		}// if

		if ((nButton & 8) != 0) {
			getRootPane().setDefaultButton(jButtonCancel);
		}// if
	}

	/**
	 * Method to allow the setting of the default button by simply providing a JButton Object
	 * 
	 */
	public void setDefaultButton(JButton jbutton) {
		getRootPane().setDefaultButton(jbutton);
	}

	/**
	 * method to show one of the added pages parameter 1: ID the page key ID for this panel : a number originally given at panel
	 * creation time
	 */
	public void showPage(int ID) {
		Trace.logInfo(strings[47],strings[52] + ID );
		// convert an int to a String
		String strID = Integer.toString(ID);

		// remember the current page
		m_nCurrentPage = ID;

		Trace.logInfo(strings[54],strings[48]);

		Component[] components = jPanelWizardTop.getComponents();
		for (int x = 0; x < components.length; x++) {
			InterfaceWizardPanel iwp = (InterfaceWizardPanel) components[x];

			if (m_nCurrentPage == iwp.getID()) {
				Trace.logInfo(strings[49],strings[55]);
				// callback
				iwp.onSetActive();

				Trace.logInfo(strings[51],strings[50]);
				String strTitle = iwp.getTitle();
				// hand the title and page ID to the event dispatch thread
				SwingUtilities.invokeLater(new ShowPageTask(this, strTitle, strID));

				Trace.logInfo(strings[56],strings[53]);
				return;
			}// if
			if (shortCircuitFlag != 0)
				break;
		}// for
	}

	/**
	 * onNextAction method to be called by the Action listener for the Next or Finish action.
	 * 
	 */
	void onNextAction(ActionEvent actionevent) {
		FinishOrNextTask task = new FinishOrNextTask(this);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * onBackAction method to be called by the Action listener for the Back action.
	 * 
	 */
	void onBackAction(ActionEvent actionevent) {
		BackTask back = new BackTask(this);
		Thread thread = new Thread(back);
		thread.start();
	}

	/**
	 * onCancelAction method to be called by the Action listener for the Cancel action.
	 * 
	 */
	void onCancelAction(ActionEvent actionevent) {
		CloseWizardAction task = new CloseWizardAction(this);
		new Thread(task).start();

	}

	/**
	 * method to close this wizard
	 * 
	 */
	public void closeWizard(boolean bConfirmed) {
		// no wizard buttons
		setWizardButtons(0);

		// make cursor busy
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// record whether the wizard was canceled
		setCanceled(bConfirmed);

		// tell each of the component panels that we will be destroying them
		Component[] components = jPanelWizardTop.getComponents();
		for (int x = 0; x < components.length; x++) {
			InterfaceWizardPanel jp = (InterfaceWizardPanel) components[x];

			// callback for Component destruction
			jp.onDestroy();
			if (shortCircuitFlag != 0)
				break;
		}// for

		// restore default cursor
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// hide the dialog
		setVisible(false);
	}

	/**
	 * If the escape button is pressed at any time, then quit the JDialogWizard.
	 * 
	 */
	@Override
	public boolean doEscape() {
		// attempt to close all Panels, and the Dialog itself
		closeWizard(true);

		// success, and an override to prevent JDialog from closing again
		return true;
	}

	public synchronized boolean isCanceled() {
		return m_bCanceled;
	}

	private synchronized void setCanceled(boolean bCanceled) {
		m_bCanceled = bCanceled;
	}

	public int getPreviousPageID() {
		// extract the previous entry
		if (m_vPreviousPages.size() > 0) {

			Integer intObj = (Integer) m_vPreviousPages.elementAt(m_vPreviousPages.size() - 1);

			return intObj.intValue();
		}// if enough elements
		else
			return INVALID_PAGE_ID;
	}

	/**
	 * A simple handler for key pressed events that will cause the Wizard to close for certain key pressed events
	 * 
	 */
	void onKeyPressed(KeyEvent keyevent) {
		int nKeyCode = keyevent.getKeyCode();

		if ((keyevent.isControlDown() == false) && (keyevent.isAltDown() == false) && (keyevent.isShiftDown() == false)) {
			switch (nKeyCode) {
				case KeyEvent.VK_ESCAPE:// close the wizard
					new Thread(new CloseWizardTask(this)).start();
					break;

				default:
					if (shortCircuitFlag != 0)
						new Thread(new CloseWizardTask(this)).start();
					break;

			}// switch nKeyCode
		}// if no controls are present
	}// onKeyPressed

	/**
	 * Mutator method to change the cursor to a WAIT_CURSOR on the DispatchThread -- a callback for any caller
	 * 
	 */
	public void showBusyCursor() {
		SwingUtilities.invokeLater(new WaitCursorTask(this));
	}// showBusyCursor()

	/**
	 * Mutator method to change the cursor to a DEFAULT_CURSOR on the DispatchThread
	 * 
	 */
	public void showNormalCursor() {
		SwingUtilities.invokeLater(new DefaultCursorTask(this));
	}// showNormalCursor

	// ************************************
	// accessors for the helper classes in this package
	static int setButtonCount(final JDialogWizard wizard, final int nButtons) {
		wizard.m_nButtons = nButtons;
		return nButtons;
	}

	static int getCurrentPage(final JDialogWizard wizard) {
		return wizard.m_nCurrentPage;
	}

	static int getButtonCount(final JDialogWizard wizard) {
		return wizard.m_nButtons;
	}

	static Vector getPreviousPages(final JDialogWizard wizard) {
		return wizard.m_vPreviousPages;
	}

	private static char[] toXorChars(String s) {
		char[] p = s.toCharArray();
		if (p.length < 2) {
			p[0] ^= '5';
		}
		return p;
	}

	private static String decodeStrings(char[] p) {
		for (int i = 0, len = p.length; i < len; i++) {
			int m;
			switch (i % 5) {
				case 0:
					m = 'H';
					break;
				case 1:
					m = '3';
					break;
				case 2:
					m = '#';
					break;
				case 3:
					m = '\u001d';
					break;
				default:
					m = '5';
					break;
			}
			p[i] = (char) (p[i] ^ m);
		}
		return new String(p).intern();
	}
}// JDialogWizard
