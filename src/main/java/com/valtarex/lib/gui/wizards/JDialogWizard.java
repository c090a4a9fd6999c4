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
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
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
 * This class abstracts a wizard dialog. The basic wizard is created by
 * specifying Welcome, Interior, and completion pages. Alternatively,
 * you can programatically create a wizard using InterfaceWizardPanels.
 *
 * Button bits used by setWizardButtons and setDefaultButton:
 * 1=Back, 2=Next, 4=Finish, 8=Cancel, 0x10=Done, 0=none.
 */
public class JDialogWizard extends JDialogCentered
{
    public static final String CNAME = "JDialogWizard";
    static ResourceManager res=ResourceManager.getManager("com.valtarex.lib.gui.wizards.Res");

    /** Wizard panel - sits on the dialog and contains all other components. */
    JPanel jpanelWizard = new JPanel();

    /** Wizard buttons panel - holds the buttons at the bottom of the dialog. */
    JPanel jPanelWizardButtons = new JPanel();

    /** Layout of the main wizard panel. */
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    /** Back button - allows the user to move to the previous page. */
    JButton jButtonBack = new JButton();

    /** Next/Finish button - allows the user to move to the next page or to
     * finish the wizard. */
    JButton jButtonNextFinDone = new JButton();

    /** Cancel button allows the user to cancel the wizard. */
    JButton jButtonCancel = new JButton();

    /** Button layout. */
    GridBagLayout gridBagLayout3 = new GridBagLayout();

    /** Panel that has interchangable pages added. */
    JPanel jPanelWizardTop = new JPanel();

    /** Interchangable page layout. */
    CardLayout cardLayout1 = new CardLayout();

    /** Lowered panel that separates the page from the buttons. */
    JPanel jPanelDivider = new JPanel();

    public final static int INVALID_PAGE_ID=-1;

    /** Bits mask to show what buttons are enabled */
    private int m_nButtons=2;

    /** The currently displayed page */
    private int m_nCurrentPage=INVALID_PAGE_ID;

    /** Hashtable containing the page data.
     * Not used or managed by the JDialogWizard class,
     * provided for use by the client
     */
    private Hashtable m_hashtable=new Hashtable();

    /** IDs of the pages visited before the current page, most recent last */
    private Vector m_vPreviousPages=new Vector();
    /** Default Constructor (Modal) */
    public JDialogWizard() throws ExceptionConstructorFailed
    {
        this((java.awt.Frame)null,
            true);
    }

    /** Constructor (Modal)
     * @param frame the parent frame
     */
    public JDialogWizard(Frame frame) throws ExceptionConstructorFailed
    {
        this(frame,
            true);
    }

    /**
     * Constructor - sets up the wizard
     * @param frame the parent frame
     * @param modal the dialog type, true=Modal
     */
    private JDialogWizard(Frame frame, boolean modal) throws ExceptionConstructorFailed
    {
        super(frame, "", modal);

        try
        {
            jbInit();
            pack();
            setResizable(false);
            ButtonPanel.equalize(jPanelWizardButtons);
            // equalize may change the button sizes, so the dialog is packed again to fit the new
            // sizes.
            pack(); //Pack again in case button sizes changed
        }
        catch(Exception ex)
        {
            // Any failure while building the dialog is reported to the user and logged, then
            // surfaced as ExceptionConstructorFailed.
            Message.show(frame, res.getString("JDialogWizard_Unable_to_display_the"));
            Trace.logError("Wizard", "Unable to initialize wizard");
            throw new ExceptionConstructorFailed();
        }
    }

    /**
     * Lays out the page panel, the divider and the Back, Next/Finish and Cancel buttons
     */
    void jbInit() throws Exception
    {
        jpanelWizard.setLayout(gridBagLayout1);
        jPanelWizardButtons.setLayout(gridBagLayout3);
        jButtonBack.setMnemonic(res.getString("JDialogWizard_Back_Mnemonic").charAt(0));
        jButtonBack.setText(res.getString("JDialogWizard_Back"));
        jButtonBack.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                jButtonBack_actionPerformed(e);
            }});
        jButtonNextFinDone.setText(res.getString("JDialogWizard_Next"));
        jButtonNextFinDone.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                jButtonNextFinDone_actionPerformed(e);
            }});
        jButtonCancel.setText(res.getString("JDialogWizard_Cancel"));
        jButtonCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                jButtonCancel_actionPerformed(e);
            }});
        jPanelWizardTop.setLayout(cardLayout1);
        jPanelDivider.setBorder(BorderFactory.createEtchedBorder());
        // The divider is fixed at 2 pixels high and is stretched horizontally by its HORIZONTAL
        // fill.
        jPanelDivider.setMaximumSize(new Dimension(32767, 2));
        jPanelDivider.setMinimumSize(new Dimension(14, 2));
        jPanelDivider.setPreferredSize(new Dimension(14, 2));
        addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                jpanelWizard_keyPressed(e);
            }});
        getContentPane().add(jpanelWizard);
        // Back takes all the spare width (weightx 0.5) and is anchored east. This keeps the three
        // buttons grouped at the right edge.
        jPanelWizardButtons.add(jButtonBack, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
        jPanelWizardButtons.add(jButtonNextFinDone, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 11, 0), 0, 0));
        jPanelWizardButtons.add(jButtonCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 5, 11, 11), 7, 0));
        jpanelWizard.add(jPanelDivider, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The page area is in row 0 and is the only row that grows. The divider and the buttons
        // sit below it in rows 1 and 2.
        jpanelWizard.add(jPanelWizardTop, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jpanelWizard.add(jPanelWizardButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public static void main(String args[])
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        Trace.startLogging(null);
        int WELCOME_PAGE=1;
        int PAGE_2=2;
        int FINISH_PAGE=3;
        try
        {
            JFrame jframeTest=new JFrame("Test");
            jframeTest.setBounds(50,50,500,400);
            jframeTest.setVisible(true);

            JDialogWizard dlgWizard=new JDialogWizard(jframeTest);
            ImageIcon imageWelcome=new ImageIcon(JDialogWizard.class.getResource("welcome.gif"));
            dlgWizard.addWelcomePage(WELCOME_PAGE, PAGE_2, "Welcome Title Test", "Welcome to the Test Wizard This is a really long welcome", "This wizard helps you test the wizard.  This is a really long introduction text for someone who really goes crazy.", imageWelcome);
            JPanelWizardTemplate panelPage1=new JPanelWizardTemplate(dlgWizard, PAGE_2, "Page 2 Title");
            dlgWizard.addInteriorPage("Test Header Title","Test Header Message",null, panelPage1);
            dlgWizard.putValue("FinishStatus", "You have successfully completed the test wizard with this long status message.");
            dlgWizard.putValue("FinishClose", "To close the test wizard press Finish.");
            // 25 is 0x10|8|1, which enables Done, Cancel and Back on the completion page.
            dlgWizard.putValue("FinishButtons", new Integer(25));
            dlgWizard.putValue("FinishHeader", "The New Appliance Wizard was unsuccessful");
            dlgWizard.putValue("FinishExclamation", new Boolean(true));
            String[] data=new String[]{"Unit1 was successfully updated","Unit2 failed to updated, Reason: The unit was having a really really bad day","three","four","five","six","seven","eight","nine","ten","eleven"};
            JList jlistResults=new JList(data);
            dlgWizard.putValue("FinishComponent", jlistResults);
            dlgWizard.addCompletionPage(FINISH_PAGE, "Finish Title Test", imageWelcome);
            dlgWizard.pack();
            dlgWizard.setVisible(true);
        }
        catch(Exception ex)
        {
            Trace.logError("DialogWizard", "Unit Test Error");
        }
        // The dialog is modal, so this line is reached only after the wizard has been closed.
        System.exit(0);
    }

    /**
     * Adds a key/value pair to the internal data hash table. The data hashtable
     * is not used by the wizard or manipulated.  It's provided for the program
     * to store its state data.
     * @param key key the hashtable entry.
     * @param value value of the hashtable entry.
     * @return previous value of the key. null if no previous key exists
     */
    public Object putValue(Object key, Object value)
    {
        // Hashtable rejects null keys and values with a NullPointerException. Use removeValue to
        // clear an entry.
        return(m_hashtable.put(key, value));
    }
    public Object removeValue(Object key)
    {
        return(m_hashtable.remove(key));
    }
    /**
     * Gets the value of a key from internal data hashtable.
     * @param key The key whose value is to be returned.
     * @return The value of the key, or null if no record exists for the key.
     */
    public Object getValue(Object key)
    {
        return(m_hashtable.get(key));
    }

    /**
     * Overrides the dialog's setVisible method. Centers the dialog over its
     * parent before it is shown.
     * @param b set to true to display the dialog.
     */
    public void setVisible(boolean b)
    {
        if(b)
        {
            //Position window to center of the parent window
            Rectangle rectParent=getParent().getBounds();
            Rectangle rectThis=getBounds();
            // The dialog is centered on the parent. A negative result is clamped to 0 so the
            // dialog is never placed above or left of the screen origin. For example, a 500-wide
            // parent at x=50 with a 600-wide dialog gives 0 instead of 0.
            int nXLocation=rectParent.x + (rectParent.width-rectThis.width)/2;
            int nYLocation=rectParent.y + (rectParent.height-rectThis.height)/2;
            setLocation((nXLocation>0)?nXLocation:0,(nYLocation>0)?nYLocation:0);
        }
        super.setVisible(b);
    }

    /** Adds a Panel that implements the InterfaceWizardPanel into the dialog for
     * display at a later time. The panels must implement InterfaceWizardPanel
     * @param iwpWizPanel The panel to add to the wizard
     */
    private void addPage(InterfaceWizardPanel iwpWizPanel)
    {
        // A page must be both a JPanel and an InterfaceWizardPanel. Its card name is taken from
        // getID when the page is added, so the ID must not change later.
        JPanel panel=(JPanel)iwpWizPanel;
        String szPageName=Integer.toString(iwpWizPanel.getID());
        jPanelWizardTop.add(szPageName,panel);
    }

    /** Automatically creates and adds a welcome page to the wizard.
     * @param nID A unique welcome page identifier supplied by the dialog
     * @param nNextID the page ID the wizard will move to if next is pressed
     * @param szTitle the title of the wizard
     * @param szWelcomeMsg the main welcome page message
     * @param szIntroMsg the introduction message for the wizard
     * @param image an image to display on the right side of the page. null
     * to not display any image
     */
    public void addWelcomePage(int nID, int nNextID, String szTitle, String szWelcomeMsg,
        String szIntroMsg, ImageIcon image) throws ExceptionRequestFailed
    {
        try
        {
            JPanelWelcome panelWelcome=new JPanelWelcome(this, nID, nNextID, szTitle,
                szWelcomeMsg, szIntroMsg, image);
            addPage(panelWelcome);
            // Adding the welcome page also shows it at once, which calls its onSetActive. Failures
            // from either step are reported as ExceptionRequestFailed.
            showPage(nID);
        }
        catch(Exception ex)
        {
            Trace.logError("Wizard", "Failed to add welcome page " +szTitle);
            throw new ExceptionRequestFailed();
        }
    }

    /** Adds an already created completion page to the wizard.
     * @param panelCompletion the completion page to add
     */
    public void addCompletionPage(JPanelCompletion panelCompletion) throws ExceptionRequestFailed
    {
        try
        {
            addPage(panelCompletion);
        }
        catch(Exception ex)
        {
            Trace.logError("Wizard", "Failed to add completion page ");
            throw new ExceptionRequestFailed();
        }
    }

    public void addCompletionPage(int nID, String szTitle, ImageIcon image) throws ExceptionRequestFailed
    {
        try
        {
            JPanelCompletion panelCompletion=new JPanelCompletion(this, nID, szTitle, image);
            addPage(panelCompletion);
        }
        catch(Exception ex)
        {
            Trace.logError("Wizard", "Failed to add completion page " +szTitle);
            throw new ExceptionRequestFailed();
        }
    }

    /** Automatically create and add an interior page to the wizard.
     * @param szHeaderTitle the page header title
     * @param szHeaderMessage text message displayed in the page header
     * @param imageHeader the header image. Set to null if no image is to be displayed
     * @param iwpWizPanel the contents to be added as a child panel to the wizard page.
     * This panel must implement InterfaceWizardPanel.
     */
    public void addInteriorPage(String szHeaderTitle, String szHeaderMessage, ImageIcon imageHeader,
        InterfaceWizardPanel iwpWizPanel) throws ExceptionAlreadyExists, ExceptionRequestFailed
    {
        try
        {
            JPanelInterior panelInterior=new JPanelInterior();
            panelInterior.setComponentPanel(szHeaderTitle, szHeaderMessage, imageHeader,
                iwpWizPanel);
            addPage(panelInterior);
        }
        catch(Exception ex)
        {
            Trace.logError("Wizard", "Failed to add interior page " +szHeaderTitle);
            throw new ExceptionRequestFailed();
        }
    }

    /** Configure the buttons (BACK,NEXT,FINISH,CANCEL,DONE)
     * @param nNewButtons the logical-OR of the button bits to enable:
     * 1=Back, 2=Next, 4=Finish, 8=Cancel, 0x10=Done
     */
    public void setWizardButtons(int nNewButtons)
    {
        try
        {
            // This queues the update and returns at once, so the ExceptionRequestFailed path of
            // invokeAndWait cannot be reached from here.
            setWizardButtons(nNewButtons, true);
        }
        catch (Exception e)
        {
            Trace.logError("Wizard", "Unable to update the buttons", e);
        }
    }

    /** Configure the buttons (BACK,NEXT,FINISH,CANCEL,DONE)
     * @param nNewButtons the logical-OR of the button bits to enable:
     * 1=Back, 2=Next, 4=Finish, 8=Cancel, 0x10=Done
     * @param bInvokeLater If set to true, the update is queued on the event
     * dispatch thread and this method returns at once.
     * If set to false, this method waits until the event dispatch thread
     * has processed the update.
     */
    public void setWizardButtons(int nNewButtons, boolean bInvokeLater) throws ExceptionRequestFailed
    {
        final int nButtons=nNewButtons;
        Runnable updateButtons=new Runnable(){public void run(){
            // A mask with Next, Finish and Done all set is rejected and leaves both the buttons
            // and m_nButtons unchanged. Any two of them together is accepted, and the label then
            // follows the priority Next, Finish, Done. For example, 6 (Next|Finish) shows an
            // enabled Next.
            if( ((nButtons&2)!=0) &&
                ((nButtons&4)!=0) &&
                ((nButtons&0x10)!=0)
                )
            {
                Trace.logError("JWizard", "Invalid Argument to setWizardButtons call");
                return;
            }
            // m_nButtons is written here on the event dispatch thread. A worker thread that reads
            // it right after a queued call may still see the previous mask.
            m_nButtons=nButtons;
            if( (nButtons&1)!=0)
            {
                jButtonBack.setEnabled(true);
            }
            else
            {
                jButtonBack.setEnabled(false);
            }
            if( (nButtons&8)!=0)
            {
                jButtonCancel.setEnabled(true);
            }
            else
            {
                jButtonCancel.setEnabled(false);
            }
            if( (nButtons&2)!=0)
            {
                jButtonNextFinDone.setEnabled(true);
                jButtonNextFinDone.setText(res.getString("JDialogWizard_Next"));
                jButtonNextFinDone.setMnemonic(res.getString("JDialogWizard_Next_Mnemonic").charAt(0));
            }
            else if( (nButtons&4)!=0)
            {
                jButtonNextFinDone.setEnabled(true);
                jButtonNextFinDone.setText(res.getString("JDialogWizard_Finish"));
                jButtonNextFinDone.setMnemonic(res.getString("JDialogWizard_Finish_Mnemonic").charAt(0));
            }
            else if( (nButtons&0x10)!=0 )
            {
                jButtonNextFinDone.setEnabled(true);
                jButtonNextFinDone.setText(res.getString("JDialogWizard_Done"));
                jButtonNextFinDone.setMnemonic(res.getString("JDialogWizard_Done_Mnemonic").charAt(0));
            }
            else
            {
                jButtonNextFinDone.setEnabled(false);
                jButtonNextFinDone.setText(res.getString("JDialogWizard_Next"));
                jButtonNextFinDone.setMnemonic(res.getString("JDialogWizard_Next_Mnemonic").charAt(0));
            }
        }};
        if(bInvokeLater)
        {
            SwingUtilities.invokeLater(updateButtons);
        }
        else
        {
            try
            {
                // This must not be called with bInvokeLater false from the event dispatch thread.
                // Swing throws an Error in that case, and the catch below does not handle it.
                SwingUtilities.invokeAndWait(updateButtons);
            }
            catch (Exception e)
            {
                Trace.logError("Wizard", "Unable to update the buttons", e);
                throw new ExceptionRequestFailed();
            }
        }
    }

    public void setDefaultButton(int nButton)
    {
        // Next, Finish and Done share one button, so any of those bits selects it. Back is chosen
        // only without them, and Cancel only when no other known bit is set. A mask with none of
        // these bits leaves the default button unchanged.
        if( (nButton&2)!=0)
        {
            getRootPane().setDefaultButton(jButtonNextFinDone);
        }
        else if( (nButton&4)!=0)
        {
            getRootPane().setDefaultButton(jButtonNextFinDone);
        }
        else if( (nButton&0x10)!=0)
        {
            getRootPane().setDefaultButton(jButtonNextFinDone);
        }
        else if( (nButton&1)!=0)
        {
            getRootPane().setDefaultButton(jButtonBack);
        }
        else if( (nButton&8)!=0)
        {
            getRootPane().setDefaultButton(jButtonCancel);
        }
    }
    public void setDefaultButton(JButton buttonDefault)
    {
        getRootPane().setDefaultButton(buttonDefault);
    }

    /**
     * Shows the wizard page with the given ID.
     * @param nPageID ID of the page to display.
     */
    public void showPage(int nPageID)
    {
        Trace.logInfo("Wizard:showPage","Show Page " +nPageID);
        final String szPageName=Integer.toString(nPageID);
        // The current page ID is recorded before the lookup. If no page has this ID, it stays
        // recorded while the old card remains on screen.
        m_nCurrentPage=nPageID;
        Trace.logInfo("Wizard:showPage","Finding Page");
        Component[] pages=jPanelWizardTop.getComponents();
        for(int nPage=0;nPage<pages.length;nPage++)
        {
            // Every child of jPanelWizardTop must implement InterfaceWizardPanel. Any other
            // component makes this cast throw.
            InterfaceWizardPanel iwpWizPanel=
                (InterfaceWizardPanel)pages[nPage];
            if(m_nCurrentPage==iwpWizPanel.getID())
            {
                Trace.logInfo("Wizard:showPage","Found Page, calling Page's onSetActive");
                // onSetActive runs on the calling thread, which is often a worker thread from the
                // button handlers. Only the title change and the card switch are queued to the
                // event dispatch thread.
                iwpWizPanel.onSetActive();
                Trace.logInfo("Wizard:showPage","Page's onSetActive completed");
                final String szTitle=iwpWizPanel.getTitle();
                SwingUtilities.invokeLater(new Runnable(){public void run() {
                    Trace.logInfo("Wizard:showPage:invokeLater","Setting Title");
                    setTitle(szTitle);
                    Trace.logInfo("Wizard:showPage:invokeLater","Showing new page");
                    CardLayout layout=((CardLayout)jPanelWizardTop.getLayout());
                    // The card name is the page ID as a decimal string, the same name addPage
                    // used. For example, page 3 is shown as card "3".
                    layout.show(jPanelWizardTop, szPageName);
                    Trace.logInfo("Wizard:showPage:invokeLater","Page shown");
                }});
                Trace.logInfo("Wizard:showPage","showPage done");
                break;
            }
        }
    }

    /**
     * Event handler that responds to the next/finish button hit by the user
     * calls the current page's onNext/onFinish method
     * @param e the event
     */
    void jButtonNextFinDone_actionPerformed(ActionEvent e)
    {
        Thread threadNext = new Thread(new Runnable(){public void run(){
            jPanelWizardTop.grabFocus();
            Component[] pages=jPanelWizardTop.getComponents();
            for(int nPage=0;nPage<pages.length;nPage++)
            {
                InterfaceWizardPanel iwpWizPanel=(InterfaceWizardPanel)pages[nPage];
                if(m_nCurrentPage==iwpWizPanel.getID())
                {
                    String szText=jButtonNextFinDone.getText();
                    // Finish versus Next is decided by the button's current label, which
                    // setWizardButtons sets from the mask. Finish and Done both call onFinish;
                    // every other label calls onNext.
                    if(szText.equalsIgnoreCase(res.getString("JDialogWizard_Finish"))
                        || szText.equalsIgnoreCase(res.getString("JDialogWizard_Done")))
                    {
                        // The mask is saved before the buttons are cleared and put back after
                        // onFinish. The page runs on this worker thread, not the event dispatch
                        // thread, while the buttons stay disabled.
                        int nOldState=m_nButtons;
                        setWizardButtons(0);
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        Trace.logInfo("Wizard:onFinish","Calling page onFinish");
                        boolean bClose=iwpWizPanel.onFinish();
                        Trace.logInfo("Wizard:onFinish","onFinish returned page " +new Boolean(bClose).toString());
                        // This restore is queued after any setWizardButtons call made inside
                        // onFinish, so it overrides that call.
                        setWizardButtons(nOldState);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        // If onFinish returns false, the wizard stays open with the saved buttons
                        // back in place. If it returns true, the wizard closes as not canceled.
                        if(bClose)
                        {
                            closeWizard(false);
                        }
                    }
                    else
                    {
                        Trace.logInfo("Wizard:onNext","Disable Buttons (Old=" +m_nButtons +")");
                        int nOldState=m_nButtons;
                        setWizardButtons(0);
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        Trace.logInfo("Wizard:onNext","Calling current page onNext");
                        int nNextPage=iwpWizPanel.onNext();
                        Trace.logInfo("Wizard:onNext","onNext returned page " +nNextPage);
                        Trace.logInfo("Wizard:onNext","Re-enable Buttons (Old=" +nOldState +")");
                        // This restore is queued after any setWizardButtons call the page makes
                        // inside onNext, so it overrides that call. The onSetActive call in
                        // showPage runs afterwards, so button changes made there take effect.
                        setWizardButtons(nOldState);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        // When onNext returns -1 (INVALID_PAGE_ID) or the current page's ID, the
                        // wizard stays on the current page and nothing is pushed onto the history.
                        if(nNextPage!=-1 && nNextPage!=m_nCurrentPage)
                        {
                            // The page being left is pushed so that getPreviousPageID can report
                            // it after the move.
                            m_vPreviousPages.addElement(new Integer(m_nCurrentPage));
                            Trace.logInfo("Wizard:onNext","Showing Next Page " +nNextPage);
                            showPage(nNextPage);
                        }
                        else
                        {
                            Trace.logInfo("Wizard:onNext","Next Page " +nNextPage +" is same or invalid. Ignoring");
                        }
                    }
                    Trace.logInfo("Wizard:onNext","Done");
                    return;
                }
            }
            // This is reached only when no page has m_nCurrentPage as its ID. In that case no page
            // handler is called and the buttons are not touched.
            Trace.logError("Wizard:onNext","Error - Current Page not found ="+m_nCurrentPage);
        }});//End Thread
        threadNext.start();
    }

    /**
     * Event handler that responds to the back button hit by the user
     * calls the current page's onBack method and displays the previous page returned.
     * @param e the event
     */
    void jButtonBack_actionPerformed(ActionEvent e)
    {
        Thread threadBack=new Thread(new Runnable(){public void run(){
            jPanelWizardTop.grabFocus();
            Component[] pages=jPanelWizardTop.getComponents();
            for(int nPage=0;nPage<pages.length;nPage++)
            {
                InterfaceWizardPanel iwpWizPanel=
                    (InterfaceWizardPanel)pages[nPage];
                if(m_nCurrentPage==iwpWizPanel.getID())
                {
                    int nOldState=m_nButtons;
                    // The buttons are cleared here and restored in this handler only when the
                    // wizard stays on the current page. Otherwise, whatever mask the pages set
                    // afterwards, for example in onSetActive, decides what is enabled.
                    setWizardButtons(0);
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    Trace.logInfo("Wizard","Calling page onBack");
                    int nPreviousPage=iwpWizPanel.onBack();
                    Trace.logInfo("Wizard","onBack returned page " +nPreviousPage);
                    if(nPreviousPage!=-1 && nPreviousPage!=m_nCurrentPage)
                    {
                        // The top of the history is popped whichever page onBack returned, so the
                        // history is not matched against the page that is shown. An empty history
                        // is left as it is.
                        if(m_vPreviousPages.size()>0)
                        {
                            m_vPreviousPages.removeElementAt(m_vPreviousPages.size()-1);
                        }
                        Trace.logInfo("Wizard","Showing Previous Page " +nPreviousPage);
                        showPage(nPreviousPage);
                    }
                    else
                    {
                        Trace.logInfo("Wizard","Previous Page " +nPreviousPage +" is same or invalid. Ignoring");
                        setWizardButtons(nOldState);
                    }
                    Trace.logInfo("Wizard","Re-enable Buttons (Old=" +nOldState +")");
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    break;
                }
            }
        }});
        threadBack.start();
    }

    /** Event handler that responds to the cancel button hit by the user
     * calls closeWizard
     * @param e the event
     */
    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        // Cancel closes on its own thread for the same reason as Escape, and marks the wizard as
        // canceled.
        Thread threadClose=new Thread(new Runnable(){public void run(){
            closeWizard(true);
        }});
        threadClose.start();
    }

    /**
     * Closes the Wizard, calling the onDestroy method of all registered pages in
     * the JPanelWizardTop panel
     * @param bCanceled set this to true if the wizard was canceled
     */
    public void closeWizard(boolean bCanceled)
    {
        // closeWizard is usually reached from a worker thread. The button clear is queued, while
        // the cursor and visibility changes run on the calling thread.
        setWizardButtons(0);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The cancel state is set before any onDestroy runs, so pages can read isCanceled while
        // they are torn down.
        setCanceled(bCanceled);
        Component[] pages=jPanelWizardTop.getComponents();
        for(int nPage=0;nPage<pages.length;nPage++)
        {
            InterfaceWizardPanel iwpWizPanel=
                (InterfaceWizardPanel)pages[nPage];
            // onDestroy is called on every added page, in the order the pages were added, not only
            // on the pages that were visited.
            iwpWizPanel.onDestroy();
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        setVisible(false);
    }

    /** Handle the escape key being pressed
     *  @return true if the key should be consumed
    */
    public boolean doEscape()
    {
        // Returning true tells the caller that Escape has been consumed.
        closeWizard(true);
        return(true);
    }

    //
    //  Canceled: variable and accessor methods
    //
    private boolean m_bCanceled=false;

    /** Accesor that reflects the cancel state of the dialog at time of close */
    public synchronized boolean isCanceled()
    {
        return(m_bCanceled);
    }

    /** Accesor used to set the current cancel state */
    private synchronized void setCanceled(boolean bCanceled)
    {
        m_bCanceled=bCanceled;
    }

    public int getPreviousPageID()
    {
        // This returns the page most recently left through Next, or INVALID_PAGE_ID when the
        // history is empty.
        if(m_vPreviousPages.size()>0)
        {
            Integer integerPrev=(Integer)m_vPreviousPages.elementAt(m_vPreviousPages.size()-1);
            return(((Integer)integerPrev).intValue());
        }
        return(INVALID_PAGE_ID);
    }

    /**
     * Event handler that closes the wizard as canceled when escape is
     * pressed without the control, alt or shift key held down.
     * @param e the event
     */
    void jpanelWizard_keyPressed(KeyEvent e)
    {
        int nKeyCode=e.getKeyCode();
        // Only a plain Escape closes the wizard. Escape with Ctrl, Alt or Shift held is ignored.
        if (e.isControlDown() || e.isAltDown() || e.isShiftDown())
            return;
        switch(nKeyCode)
        {
            case KeyEvent.VK_ESCAPE:
                // The wizard is closed on a new thread so that the onDestroy handlers do not block
                // the event dispatch thread.
                Thread threadClose=new Thread(new Runnable(){public void run(){
                    closeWizard(true);
                }});
                threadClose.start();
                break;
            default:
                break;
        }
    }

    public void showBusyCursor()
    {
        // The cursor change is queued on the event dispatch thread, so this can be called from any
        // thread.
        SwingUtilities.invokeLater(new Runnable(){public void run() {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }});
    }

    public void showNormalCursor()
    {
        SwingUtilities.invokeLater(new Runnable(){public void run() {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }});
    }
}
