/*
 * Shows an undecorated window holding a single centred image, for display while an application
 * starts. The constructor builds a white panel with a label carrying the icon and packs the window
 * to fit it. setVisible then centres the window on the screen before showing it.
 */
package com.valtarex.lib.gui.panels;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.awt.BorderLayout;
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

public class JWindowSplash extends JWindow
{
	JPanel jPanelSplash = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabelSplash = new JLabel();
	
	/**
	 * Loaded from a classpath resource next to this class before the constructor body runs, and
	 * kept when a null icon is passed.
	 */
	ImageIcon m_iiSplash = new ImageIcon(JWindowSplash.class.getResource("splashdefault.jpg"));
	
	public JWindowSplash(ImageIcon iiSplash) throws ExceptionConstructorFailed
	{
		if (iiSplash != null)
			m_iiSplash = iiSplash;
		
		try
		{
			jbInit();
			// pack() sizes the window to the label, and the centring in setVisible relies on that
			// size.
			pack();
		}
		catch(Exception ex)
		{
			Trace.logError("Splash", "Unable to create splash", ex);
			// Any failure during setup is logged and reported as ExceptionConstructorFailed, so
			// the caller receives no splash object.
			throw new ExceptionConstructorFailed();
		}
	}
	
	private void jbInit() throws Exception
	{
		jPanelSplash.setLayout(gridBagLayout1);
		jLabelSplash.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelSplash.setHorizontalTextPosition(SwingConstants.CENTER);

		jLabelSplash.setIcon(m_iiSplash);
		jPanelSplash.setBackground(Color.white);
		this.getContentPane().add(jPanelSplash, BorderLayout.CENTER);
		jPanelSplash.add(jLabelSplash,  new GridBagConstraints(0, 0, 1, 1, .5, .5,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	
	public void setVisible(boolean bShow)
	{
		// Center the window on the screen before showing it.
		if (bShow)
		{
			Dimension dSize = this.getSize();
			Toolkit toolkit = Toolkit. getDefaultToolkit();
			Dimension scrnSize = toolkit.getScreenSize();
			// For example, a 1920x1080 screen and a 600x400 window give the location (660, 340).
			this.setLocation((scrnSize.width-dSize.width) / 2, (scrnSize.height-dSize.height) / 2);
		}
		
		super.setVisible(bShow);			
	}
	

	
	
	//Unit Test
	public static void main(String[] aszArgs)
	{
		// Manual check: shows the test splash for eight seconds, disposes of it, then opens a
		// 500x300 frame centred the same way.
		Toolkit toolkit = Toolkit. getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();

		JFrame frameTest = new JFrame("Test Frame");
		frameTest.setLocation((scrnSize.width-500) / 2, (scrnSize.height-300) / 2);
		frameTest.setSize(500, 300);

		ImageIcon iiTestSplash = new ImageIcon(JWindowSplash.class.getResource("testsplash.jpg")); 


		//Test the window itself
		try
		{
			JWindowSplash splash = new JWindowSplash(iiTestSplash);
				splash.setVisible(true);

				//Sleep for a while
				try
				{
					Thread.sleep(8000);
				}
				catch (Exception e)
				{}

				splash.setVisible(false);
				splash.dispose();
		}
		catch (ExceptionConstructorFailed ex)
		{
			Trace.logError("Splash", "Unit Test Failed", ex);
		}


		//Now show the fake main panel (splash would remain up if we werent doing a unit test)
		frameTest.setVisible(true);


	}	
}
