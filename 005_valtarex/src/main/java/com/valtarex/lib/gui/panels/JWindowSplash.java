package com.valtarex.lib.gui.panels;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 *  Show splash image
 */
public class JWindowSplash extends JWindow {
  JPanel jPanelSplash = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabelSplash = new JLabel();
  ImageIcon m_iiSplash = new ImageIcon(JWindowSplash.class.getResource(
      strings[1]));

  /**
   *  Constructor
   *
   * @param icon splash image, or null to keep the default image
   */
  public JWindowSplash(ImageIcon icon) throws ExceptionConstructorFailed {
    /*  set the specified image */
    if (icon != null)
      m_iiSplash = icon;

    /*  now initialize the layout */
    try {
      /*  set the layout of all panels */
      initLayout();

      /*  pack the frame after changing the layout */
      pack();
    } catch (Exception e) {
      /*  trace it, then fail the construction */
      Trace.logError(strings[2], strings[0], e);
      throw new ExceptionConstructorFailed();
    }
  }

  /**
   *  Initialize the layout of the panel
   *
   * @exception java.lang.Exception
   */
  private void initLayout() throws Exception {
    /*  add the layout manager to the panel */
    jPanelSplash.setLayout(gridBagLayout1);

    /*  center the icon */
    jLabelSplash.setHorizontalAlignment(SwingConstants.CENTER);
    jLabelSplash.setHorizontalTextPosition(SwingConstants.CENTER);

    /*  set the icon on the label */
    jLabelSplash.setIcon(m_iiSplash);

    /*  paint the panel white */
    jPanelSplash.setBackground(Color.white);

    /*  add the panels and panes to the content pane */
    this.getContentPane().add(jPanelSplash, strings[3]);

    /*  add the label to the panel */
    jPanelSplash.add(jLabelSplash, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   *  Display the splash screen
   *
   * @param b
   */
  @Override
  public void setVisible(boolean b) {
    /*  if we're about to show the window,  */
    if (b) {
      /*  get our size */
      Dimension size = getSize();

      /*  get the screen size */
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

      /*  position the window in the center of the screen */
      setLocation((screen.width - size.width) / 2,
        (screen.height - size.height) / 2);
    }

    super.setVisible(b);
  }

  /**
   *  Show the splash window, then a test frame
   *
   * @param args
   */
  public static void main(String[] args) {
    /*  get the screen size */
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    /*  create the test frame */
    JFrame f = new JFrame(strings[5]);

    /*  position the frame in the center of the screen */
    f.setLocation((screen.width - 500) / 2, (screen.height - 300) / 2);
    f.setSize(500, 300);

    /*  create the icon we'll use as the splash image */
    ImageIcon aboutImage = new ImageIcon(JWindowSplash.class.getResource(
      strings[4]));

    try {
      /*  now create the splash window and show the splash screen */
      JWindowSplash jws = new JWindowSplash(aboutImage);

      /*  show the splash window */
      jws.setVisible(true);

      /*  sleep for a few seconds */
      try {
        Thread.sleep(8000);
      } catch (Exception e) {
      }

      /*  put away the splash screen */
      jws.setVisible(false);
      jws.dispose();
    } catch (ExceptionConstructorFailed ecf) {
      /*  trace the error */
      Trace.logError(strings[6], strings[7], ecf);
    }

    /*  show the test frame */
    f.setVisible(true);
  }

  private static char[] xorToChars(String text) {
    char key = 0;
    char[] data = text.toCharArray();

    if (text.length() < 2) {
      data[key] ^= 0x48;
    }
    return data;
  }

  private static String xorToString(char[] data) {
    for (int i = 0, s = data.length; i < s; ++i) {
      int key = 0;

      switch (i % 5) {
      case 0:
        key = 0x5F;
        break;
      case 1:
        key = 0x3E;
        break;
      case 2:
        key = 0x25;
        break;
      case 3:
        key = 0x51;
        break;
      case 4:
        key = 0x48;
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
                                          xorToString(xorToChars("")), 
                                          xorToString(xorToChars("")), 
                                          };
}
