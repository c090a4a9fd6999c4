package com.valtarex.lib.gui.panels;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A row of toggle buttons (STYLE_BUTTON) or tabs (STYLE_TAB) in one ButtonGroup, so at most one is
 * selected. The constructor fixes the style.
 */
public class JPanelSelector extends JPanel implements InterfaceSelectorPanel, ActionListener
{
	public static final int STYLE_BUTTON = 1;
	public static final int STYLE_TAB = 2;
	
	private int m_nStyle = JPanelSelector.STYLE_BUTTON;
	
	private ButtonGroup m_buttongroup = new ButtonGroup();
	private GridBagLayout m_gridBagLayout = new GridBagLayout();
	
	private int m_nJustifyButtons = SwingConstants.EAST;

	
	/**
	 * Both constructors overwrite the text colours. In button style the tab colours keep these
	 * defaults, but nothing paints with them.
	 */
	Color m_colorNormalText = new Color (192, 192, 192);
	Color m_colorSelectedText = new Color (255, 255, 255);
	Color m_colorNormalTab = new Color (128, 0, 0);
	Color m_colorSelectedTab = new Color (220, 0, 0);
	Color m_colorTabHighlight = new Color (255, 0, 0);
	Color m_colorTabShadow = new Color (92, 0, 0);
	
	
	//Construct a Tab Panel.
	public JPanelSelector(int nJustifyTabs, Color colorNormalText, Color colorSelectedText, Color colorTabBackgroundNormal, Color colorTabBackgroundSelected, Color colorTabHighlight, Color colorTabShadow)
	{
		super();
		
		m_nStyle  = JPanelSelector.STYLE_TAB;
		
		//Store colors
		m_colorNormalText = colorNormalText;
		m_colorSelectedText = colorSelectedText;
		m_colorNormalTab = colorTabBackgroundNormal;
		m_colorSelectedTab = colorTabBackgroundSelected;
		m_colorTabHighlight = colorTabHighlight;
		m_colorTabShadow = colorTabShadow;
		
		//Store Justification
		m_nJustifyButtons = nJustifyTabs;
		
		// Not opaque, so whatever lies behind shows through. paintComponent draws only the tab
		// strip.
		setOpaque(false);
		
		//For Tab Panels, we have to use the grid bag layout.
		super.setLayout(m_gridBagLayout);	

	}

	//Construct a panel with buttons.
	public JPanelSelector(int nJustifyButtons, Color colorNormalText, Color colorSelectedText)
	{
		super();
		
		m_nStyle  = JPanelSelector.STYLE_BUTTON;
		
		//Store colors
		m_colorNormalText = colorNormalText;
		m_colorSelectedText = colorSelectedText;

		//Store justification
		m_nJustifyButtons = nJustifyButtons;

		setOpaque(false);
	
		//Even though we are not showing tabs, we have to use the grid bag layout.
		//Otherwise we wont be able to use the justification parameter
		super.setLayout(m_gridBagLayout);
	}


	/**
	 * IDs are not checked for uniqueness; lookups stop at the first match in group order. Tabs
	 * ignore the icons, and also notify this panel so it repaints.
	 */
	public void addSelector(int nID, ImageIcon iiNormal, ImageIcon iiSelected, String szText, ActionListener al)
	{
		if (m_nStyle == JPanelSelector.STYLE_BUTTON)
		{
			ButtonSelector button = new ButtonSelector(nID, szText);
			button.addActionListener(al);
			button.setIcon(iiNormal);
			button.setSelectedIcon(iiSelected);
			button.setPressedIcon(iiSelected);
			button.setBorderPainted(false);
			button.setFocusPainted(false);
			button.setContentAreaFilled(false);
			button.setMargin(new Insets(15, 15, 15, 15));
			Border empty = BorderFactory.createEmptyBorder();
			button.setBorder(empty);
			button.setCursor(new Cursor(Cursor.HAND_CURSOR));
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setForeground(m_colorNormalText);
			
			this.add(button);
			m_buttongroup.add(button);	
		}
		
		if (m_nStyle == JPanelSelector.STYLE_TAB)
		{
			TabSelector button = new TabSelector(nID, szText, m_colorNormalText, m_colorSelectedText, m_colorNormalTab, m_colorSelectedTab, m_colorTabHighlight, m_colorTabShadow);
			button.addActionListener(al);
			button.addActionListener(this);
			button.setBorderPainted(false);
			button.setFocusPainted(false);
			button.setContentAreaFilled(false);
			Border empty = BorderFactory.createEmptyBorder();
			button.setBorder(empty);
			button.setCursor(new Cursor(Cursor.HAND_CURSOR));
			this.add(button);
			m_buttongroup.add(button);	
		}

		// Neighbour links and grid constraints are recomputed for every child after each add.
		updateButtonPositionInfo();
	}


	
	/**
	 * Text must be non-empty. Only ButtonSelector elements can match; others fail the cast and are
	 * skipped. Throws ExceptionInvalidArgument when no ID matches.
	 */
	public void setSelectorText(final int nID, final String szText) throws ExceptionInvalidArgument
	{
		if ((szText == null) || (szText.length() == 0))
			throw new ExceptionInvalidArgument();

		Enumeration e = m_buttongroup.getElements();

		while (e.hasMoreElements())
		{
			try
			{
				final ButtonSelector sb = (ButtonSelector) e.nextElement();

				if (sb.getID() == nID)
				{
					// Swing components are changed on the event dispatch thread. From any other
					// thread the update is queued and may land after this method returns.
					if (SwingUtilities.isEventDispatchThread())
						sb.setText(szText);
					else
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								sb.setText(szText);
							}
						});
					}
					return;
				}
			}
			catch (Exception exception)
			{
			}

		}

		throw new ExceptionInvalidArgument();
	}



	/**
	 * Button style paints nothing here. Tab style paints fixed rows whatever the panel height: a
	 * shadow line at y 19, the selected colour at 20–29 and the normal colour at 30–32.
	 */
	protected void paintComponent(Graphics g)
    {
		if (m_nStyle == JPanelSelector.STYLE_TAB)
		{
			//Draw the little strip of rectangles under the tabs
			Dimension dimPanel = getSize();
			Rectangle r = new Rectangle(dimPanel);

			//Paint the bottom 2 lines of 3D effect
			g.setColor(m_colorSelectedTab);
			g.fillRect(r.x + 0, r.y + 20, r.width, 10);

			g.setColor(m_colorNormalTab);
			g.fillRect(r.x + 0, r.y + 30, r.width, 3);

			g.setColor(m_colorTabShadow);
			g.fillRect(r.x + 0, r.y + 19, r.width, 1);
		}
    }


	/**
	 * Ignored so the GridBagLayout that updateButtonPositionInfo casts to cannot be replaced. The
	 * constructors call super.setLayout for that reason.
	 */
	public void setLayout(LayoutManager mgr)
	{
		//Our tab panel layout can't be changed.
	}


	//Update each button's previous and next button pointers, in addition to justifying the panel according to m_nJustifyButtons.
	public void updateButtonPositionInfo()
	{
		//Get the list of controls on this panel.  Should all be tab buttons.
		Component[] aComponents = getComponents();

		//Pass 1: Set the previous and next button for each button
		for (int n = 0; n < aComponents.length; n++)
		{
			// Every child and its neighbours must be TabSelector, or the failed cast skips that
			// child's links. The first tab gets no previous, the last no next.
			if (m_nStyle == JPanelSelector.STYLE_TAB)
			{
				try 
				{
					TabSelector tab = (TabSelector)(aComponents[n]);

					//Previous button pointer
					TabSelector tabPrev = null;
					if (n >= 1)
						tabPrev = (TabSelector)(aComponents[n - 1]);

					//Next button pointer
					TabSelector tabNext = null;
					if (n < aComponents.length - 1)
						tabNext = (TabSelector)(aComponents[n + 1]);

					tab.setNextPrev(tabPrev, tabNext);
				}
				catch (Exception e)
				{
				}
			}
		}



		//Pass 2:  Justify the overall panel.
		try 
		{
			// With CENTER no constraints are set, every weight stays zero and GridBagLayout
			// centres the row.
			if (m_nJustifyButtons != SwingConstants.CENTER)
			{
				//Give only the pad button extra horizontal weight, all others 0.
				int nPadButton = 0;
				// For EAST the first button takes all spare width, anchored east, pushing the row
				// right. Any other value gives it to the last button, anchored west. For example,
				// three buttons justified WEST give pad index 2.
				if (m_nJustifyButtons == SwingConstants.EAST)
					nPadButton  = 0;
				else
					nPadButton = aComponents.length - 1;

				GridBagLayout gbl = (GridBagLayout)(this.getLayout());

				//Anchor = EAST for right justification, WEST otherwise.
				int nAnchor = m_nJustifyButtons == SwingConstants.EAST ? GridBagConstraints.EAST : GridBagConstraints.WEST;

				// Buttons get 7 px on each side, 14 px between neighbours; tabs touch.
				int nHorzInset = 0;
				if (m_nStyle == JPanelSelector.STYLE_BUTTON)
					nHorzInset = 7;

				for (int n = 0; n < aComponents.length; n++)
				{
					GridBagConstraints gbc;
					if (n == nPadButton)
						gbc = new GridBagConstraints(n, 0, 1, 1, .5, 0, nAnchor, GridBagConstraints.NONE, new Insets(0, nHorzInset, 0, nHorzInset), 0, 0);
					else
						gbc = new GridBagConstraints(n, 0, 1, 1, 0, 0, nAnchor, GridBagConstraints.NONE, new Insets(0, nHorzInset, 0, nHorzInset), 0, 0);

					gbl.setConstraints(aComponents[n], gbc);
				}
			}
		}			
		catch (Exception e)
		{
		}




	}


	/**
	 * The group starts with nothing selected, so this throws until a selection is made. Only
	 * ButtonSelector elements are considered.
	 */
	public int getSelection()  throws ExceptionNoValue
	{
		Enumeration e = m_buttongroup.getElements();
		
		while(e.hasMoreElements())
		{
			try
			{
				ButtonSelector sb = (ButtonSelector)e.nextElement();
				if (sb.isSelected())
					return sb.getID();
			}
			catch (Exception exception)
			{
			}
		}
		
		throw new ExceptionNoValue();		
	}
	
	public void setSelected(int nID)  throws ExceptionInvalidArgument
	{
		Enumeration e = m_buttongroup.getElements();
		
		while(e.hasMoreElements())
		{
			try
			{
				ButtonSelector sb = (ButtonSelector)e.nextElement();
				if (sb.getID() == nID)
				{
					// doClick selects the button and fires its action listeners, just as a user
					// click would.
					sb.doClick();
					return;
				}
			}
			catch (Exception exception)
			{
			}
		}
		
		throw new ExceptionInvalidArgument();		
		
	}

	//Event handler for when a tab is selected or unselected
	public void actionPerformed(ActionEvent e)
	{
		//Tell everything to repaint itself
		this.repaint();
	}

}
