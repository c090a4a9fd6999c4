package com.valtarex.lib.gui.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel which has a nested layered pane and can optionally be set to disable
 * all keyboard and mouse events for its contents. The panel is similar to
 * JFrame and JDialog which have glass panes which can be used to
 * disable all child components.
 * <p>
 * A GlassPane of JPanel is created when the panel is constructed. The KeyListener and MouseListener
 * used to trap the events are EventTrappingKeyAdapter and EventTrappingMouseAdapter.
 */
public class EventTrappingPanel extends JPanel
{
	protected Container contentPane;
	protected JComponent glassPane;

	/**
	 * Creates a new trapping panel with a glass pane.
	 */
	public EventTrappingPanel()
	{
		this.setName(strings[2]);
		super.setLayout(new EventTrappingPanel$EventTrappingPanelLayout(this));
		this.setGlassPane(new JPanel());
		this.glassPane.setName(this.getName() + strings[3]);
		this.glassPane.setVisible(false);
		this.glassPane.setOpaque(false);
		this.glassPane.addMouseListener(new EventTrappingMouseAdapter(this));
		this.glassPane.addKeyListener(new EventTrappingKeyAdapter(this));
		if (this.contentPane == null)
			this.replaceContentPane(new JPanel());
	}

	/**
	 * Keeps the bounds no smaller than the minimum size.
	 */
	public void reshape(int x, int y, int width, int height)
	{
		Dimension preferred = this.getPreferredSize();
		Dimension minimum = this.getMinimumSize();
		width = (width > minimum.width) ? width : minimum.width;
		height = (height > minimum.height) ? height : minimum.height;
		super.reshape(x, y, width, height);
	}

	/**
	 * Replace existing content pane with passed container.
	 * 
	 * @param contentPane
	 *            the container that will be the pane for this panel.
	 * @exception NullPointerException
	 *                if contentPane is null.
	 */
	public void setContentPane(Container contentPane)
	{
		if (contentPane == null)
			throw new NullPointerException(strings[1]);
		if (this.contentPane == contentPane)
			return;
		this.replaceContentPane(contentPane);
	}

	/**
	 * Actually replace content pane.
	 *
	 * @param contentPane the contentPane to replace
	 */
	private void replaceContentPane(Container contentPane)
	{
		if (this.contentPane != null)
			super.remove(this.contentPane);
		this.contentPane = contentPane;
		super.add(this.contentPane, -1);
	}

	/**
	 * Get the content pane, creating an empty one if none is set.
	 * 
	 * @return the content pane
	 */
	public Container getContentPane()
	{
		if (contentPane == null)
			this.replaceContentPane(new JPanel());
		return this.contentPane;
	}

	/**
	 * Replace the glass pane and add it at the top of the z-order.
	 * 
	 * @param glassPane
	 *            the component that will be added to this panel.
	 * @exception NullPointerException
	 *                if glassPane is null.
	 */
	public void setGlassPane(JComponent glassPane)
	{
		if (glassPane == null)
			throw new NullPointerException(strings[0]);
		boolean wasPainted = false;
		if ((this.glassPane != null) &&
			(this.glassPane.getParent() == this))
			super.remove(this.glassPane);
		this.glassPane = glassPane;
		super.add(this.glassPane, 0);
		if (wasPainted)
			repaint();
	}

	/**
	 * Get existing glass pane, if it exists.
	 * 
	 * @return the glass pane
	 */
	public JComponent getGlassPane()
	{
		return this.glassPane;
	}

	/**
	 * Public interface to intercept events for this component and
	 * children.
	 */
	public void enableEventTrapping()
	{
		this.glassPane.setVisible(true);
	}

	/**
	 * Public interface to stop intercepting events for this
	 * component and children.
	 */
	public void disableEventTrapping()
	{
		this.glassPane.setVisible(false);
	}

	/**
	 * Adds component to panel and makes sure glass pane is on top.
	 * 
	 * @param component
	 *            the component that will be added to this panel.
	 * @exception NullPointerException
	 *                if component is null.
	 */
	protected void addImpl(Component component, Object constraints, int index)
	{
		super.addImpl(component, constraints, index);
		if ((this.glassPane != null) &&
			(this.glassPane.getParent() == this) &&
			(this.getComponent(0) != this.glassPane))
			this.add(this.glassPane, 0);
	}

	/**
	 * Add passed component to the content pane with default constraints.
	 * 
	 * @param component
	 *            the component that will be added to the content pane.
	 * @exception NullPointerException
	 *                if component is null.
	 */
	public Component add(Component component)
	{
		return this.getContentPane().add(component);
	}

	/**
	 * Add passed component to the content pane at the specified index.
	 * 
	 * @param component
	 *            the component that will be added to the content pane.
	 * @exception NullPointerException
	 *                if component is null.
	 */
	public Component add(Component component, int index)
	{
		return this.getContentPane().add(component, index);
	}

	/**
	 * Add passed component to the content pane at the specified constraints.
	 * 
	 * @param component
	 *            the component that will be added to the content pane.
	 * @exception NullPointerException
	 *                if component is null.
	 */
	public void add(Component component, Object constraints)
	{
		this.getContentPane().add(component, constraints);
	}

	/**
	 * Add passed component to the content pane with at the specified
	 * constraints.
	 * 
	 * @param component
	 *            the component that will be added to the content pane.
	 * @param constraints
	 * @param index
	 */
	public void add(Component component, Object constraints, int index)
	{
		this.getContentPane().add(component, constraints, index);
	}

	/**
	 * Add passed layout to content pane.
	 * 
	 * @param manager
	 */
	public void setLayout(LayoutManager manager)
	{
		this.getContentPane().setLayout(manager);
	}

	private final static String[] strings =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	private static char[] decodeChars(String s)
	{
		char[] buf = s.toCharArray();
		if ( buf.length == 1 ) buf[0] ^= 78;
		return buf;
	}

	private static String decodeString( char[] ac )
	{
		for ( int i = 0; i < ac.length; i++ )
		{
			switch( i % 5 )
			{
				case 0:		ac[i] ^= 111; break;
				case 1:		ac[i] ^= 8; break;
				case 2:		ac[i] ^= 52; break;
				case 3:		ac[i] ^= 44; break;
				default:	ac[i] ^= 78;
			}
		}
		return new String(ac).intern();
	}

}
