package com.valtarex.lib.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 *
 * This class is used to communicate to a window manager
 * to complete some standard functionality.
 */
public interface InterfaceWindowManager
{

  /**
   * Inquires if a new size would be a reasonable size.
   * @param dim Dimension of the new object
   * @return Dimension suggested Dimension of a good size
   */
	Dimension inquireNewSize(Dimension dim);
  /**
   * Sets a new size.  Window Manager should try to not
   * make the window bigger.
   * @param dim Dimension of the new object
   */
	void setNewSize(Rectangle dim);

  /**
   * Brings to front windows that are in focus
   */
	void toFront();

  /**
   * Asks Window Manager to close the window.
   * @see javax.swing.WindowConstants
   * @return boolean True if the Window closed.
   */
	boolean closeWindow();
}
