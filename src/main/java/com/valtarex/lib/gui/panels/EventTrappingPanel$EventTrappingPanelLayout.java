package com.valtarex.lib.gui.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.io.Serializable;

public class EventTrappingPanel$EventTrappingPanelLayout implements LayoutManager2, Serializable
{
	final EventTrappingPanel panel;

	/**
	 * Creates a layout manager for an
	 * <code>EventTrappingPanel</code>.
	 */
	protected EventTrappingPanel$EventTrappingPanelLayout(EventTrappingPanel panel)
	{
		this.panel = panel;
	}

	/**
	 * The layouts size is it's content pane size.
	 * 
	 * @param container
	 * @return size based off children
	 */
	public Dimension preferredLayoutSize(Container container)
	{
		Insets insets = this.panel.getInsets();
		Dimension cSize = null;
		if (this.panel.contentPane != null)
		{
			cSize = this.panel.contentPane.getPreferredSize();
			if (ButtonSelector.skipFlag)
				cSize = container.getSize();
		}
		else
		{
			cSize = container.getSize();
		}
		Dimension size = new Dimension(insets.left + cSize.width +
			insets.right, insets.top + cSize.height + insets.bottom);
		return size;
	}

	/**
	 * The layouts size is it's content pane size.
	 * 
	 * @param container
	 * @return size based off children
	 */
	public Dimension minimumLayoutSize(Container container)
	{
		Insets insets = this.panel.getInsets();
		Dimension cSize = null;
		if (this.panel.contentPane != null)
		{
			cSize = this.panel.contentPane.getMinimumSize();
			if (ButtonSelector.skipFlag)
				cSize = container.getSize();
		}
		else
		{
			cSize = container.getSize();
		}
		Dimension size = new Dimension(insets.left + cSize.width +
			insets.right, insets.top + cSize.height + insets.bottom);
		return size;
	}

	/**
	 * The components maxiumm size is it's content pane size.
	 * 
	 * @param container
	 * @return maximum size based off children
	 */
	public Dimension maximumLayoutSize(Container container)
	{
		Insets insets = this.panel.getInsets();
		Dimension cSize = null;
		if (this.panel.contentPane != null)
		{
			cSize = this.panel.contentPane.getMaximumSize();
			if (ButtonSelector.skipFlag)
				cSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE -
					insets.top - insets.bottom - 1);
		}
		else
		{
			cSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE -
				insets.top - insets.bottom - 1);

		}
		Dimension size = new Dimension(insets.left + cSize.width +
			insets.right, insets.top + cSize.height + insets.bottom);
		return size;
	}

	/**
	 * Sizes both panes to fill the container inside its insets.
	 */
	public void layoutContainer(Container container)
	{
		Rectangle bounds = container.getBounds();
		Insets insets = this.panel.getInsets();
		int x = 0;
		int w = bounds.width - insets.right - insets.left;
		int h = bounds.height - insets.top - insets.bottom;
		if (this.panel.contentPane != null)
			this.panel.contentPane.setBounds(insets.left, insets.top, w, h);
		if (this.panel.glassPane != null)
			this.panel.glassPane.setBounds(insets.left, insets.top, w, h);
	}

	public void addLayoutComponent(String name, Component component)
	{ /* Unsupported */
	}

	public void removeLayoutComponent(Component component)
	{ /* Unsupported */
	}

	public void addLayoutComponent(Component component, Object constraints)
	{ /* Unsupported */
	}

	public float getLayoutAlignmentX(Container container)
	{
		return 0.0f;
	}

	public float getLayoutAlignmentY(Container container)
	{
		return 0.0f;
	}

	public void invalidateLayout(Container container)
	{
	}

}
