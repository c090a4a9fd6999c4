/*
 * Value holder describing one image for JPanelBackgroundImages: its drawing style, an alignment
 * position and pixel offsets that paintComponent reads back. Nothing is changed after
 * construction.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Image;

import javax.swing.ImageIcon;

public class BackgroundImage
{
	/**
	 * Style codes matched in JPanelBackgroundImages.paintComponent; any other value is logged
	 * there and the image is not drawn.
	 */
	public static final int DRAW_NORMAL = 1;
	public static final int DRAW_STRETCHED = 2;
	public static final int DRAW_TILED = 3;

	private Image image;
	private int style;
	private int position;
	
	private int xOff;
	private int yOff;

	/**
	 * A null ImageIcon throws NullPointerException at getImage. pos is compared with
	 * SwingConstants values, and the offsets are only used for DRAW_NORMAL.
	 */
	public BackgroundImage( ImageIcon image, int type, int pos, int xOff, int yOff )
	{
		this.image = image.getImage();
		style = type;
		this.position = pos;
		
		this.xOff = xOff;
		this.yOff = yOff;
	}

	public BackgroundImage( ImageIcon image, int type, int pos )
	{
		this.image = image.getImage();
		style = type;
		this.position = pos;
		
		this.xOff = 0;
		this.yOff = 0;
	}

	public Image getImage()
	{
		return image;
	}
	
	public int getStyle()
	{
		return style;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public int getXOff()
	{
		return xOff;
	}
	
	public int getYOff()
	{
		return yOff;
	}
	
}
