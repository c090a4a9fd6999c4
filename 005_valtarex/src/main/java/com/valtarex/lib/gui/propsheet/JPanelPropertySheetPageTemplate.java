package com.valtarex.lib.gui.propsheet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 *  Small ADT to simplify implementation of a property sheet. The developer simply derives
 *  from this class and implements as much of the virtual functions as required.
 */
public class JPanelPropertySheetPageTemplate
  extends JPanel
  implements InterfacePropertySheetPanel {
  JPanel panelComponents = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  protected JDialogPropertySheet m_jdps;
  private boolean m_bDatabaseModified = false;
  private boolean m_bChangesPending = false;
  private boolean m_bInitialized = false;
  public static final String CNAME = xorToString(xorToChars(
    ""));

  /**
   *  Constructor - pass in a reference to the
   *  owning property sheet.
   *
   * @param jdps
   */
  public JPanelPropertySheetPageTemplate(JDialogPropertySheet jdps)
    throws ExceptionConstructorFailed {
    /*  verify that the sheet reference is not null */
    if (jdps == null) {
      Trace.logError(strings[2], strings[3]);
      throw new ExceptionConstructorFailed();
    }

    /*  set up the layout */
    try {
      initLayout();
    } catch (Exception e) {
      /*  mayhem has erupted */
      Trace.logError(strings[5], strings[4]);
      throw new ExceptionConstructorFailed();
    }

    /*  save the property sheet reference */
    m_jdps = jdps;
  }

  /**
   *  Initialize the layout of the panel.
   *
   * @exception Exception
   */
  void initLayout() throws Exception {
    panelComponents.setLayout(gridBagLayout1);
    this.setLayout(gridBagLayout2);

    /*  add the components panel */
    this.add(panelComponents, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   *  Initialize the components on the panel.
   *
   * @return boolean indicating success of the initialization
   */
  @Override
  public boolean onInit() {
    return true;
  }

  /**
   *  Called when the page is being made visible.
   */
  @Override
  public void onSetActive() {
    /*  this section intentionally left blank */
  }

  /**
   *  Called when OK is clicked for a property sheet.
   *
   * @return true if the contents of the panel were processed correctly,
   * false if they were in error
   */
  @Override
  public boolean onOk() {
    /*  only save changes if we are OK */
    return saveChanges();
  }

  /**
   *  Save any pending changes; the template has none
   *
   * @return boolean indicating success of the save
   */
  private boolean saveChanges() {
    /*  assume success at this point */
    boolean bRetval = true;
    return bRetval;
  }

  /**
   *  Called when the dialog is being destroyed.
   */
  @Override
  public void onDestroy() {
    /*  this page has nothing to revert */
  }

  /**
   *  Handle the APPLY button the property sheet
   *
   * @return boolean indicating success of the save
   */
  @Override
  public boolean onApply() {
    /*  save the changes */
    return saveChanges();
  }

  /**
   *  Handle the HELP button on the property sheet - display the appropriate help message
   *  for the user.
   */
  @Override
  public void onHelp() {
    /*  this section intentionally left blank */
  }

  /**
   *  Is the property page in a valid state?
   *
   * @return true if page valid, false if page invalid
   */
  @Override
  public boolean isPageValid() {
    /*  assume everything is cool */
    return true;
  }

  /**
   *  Accessor function of a property sheet page name for the tab label (if there is any) or
   *  the selector (if one is used)
   *
   * @return the title of the page
   */
  @Override
  public String getTitle() {
    /*  return the name of the page */
    return res.getString(strings[1]);
  }

  /**
   *  Accessor function of a property sheet page tooltip for the tab label (if there is any) or
   *  the selector (if one is used)
   *
   * @return the tooltip of the page
   */
  @Override
  public String getTooltip() {
    /*  return the tooltip of the page */
    return res.getString(strings[0]);
  }

  /**
   *  Returns the small icon; the template has none
   */
  @Override
  public ImageIcon getIcon() {
    /*  return the small icon */
    return null;
  }

  static ResourceManager res = ResourceManager.getManager(xorToString(xorToChars(
    "")));

  private static char[] xorToChars(String text) {
    char key = 0;
    char[] data = text.toCharArray();

    if (text.length() < 2) {
      data[key] ^= 0x24;
    }
    return data;
  }

  private static String xorToString(char[] data) {
    for (int i = 0, s = data.length; i < s; ++i) {
      int key = 0;

      switch (i % 5) {
      case 0:
        key = 0x7E;
        break;
      case 1:
        key = 0x22;
        break;
      case 2:
        key = 0x58;
        break;
      case 3:
        key = 0x38;
        break;
      case 4:
        key = 0x24;
        break;
      }

      data[i] ^= key;
    }
    return (new String(data)).intern();
  }

  private static final String[] strings = {
                                          xorToString(xorToChars("")), 
                                          xorToString(xorToChars("")), 
                                          xorToString(xorToChars("")), 
                                          xorToString(xorToChars("")), 
                                          xorToString(xorToChars("")), 
                                          xorToString(xorToChars("")), 
                                          };
}
