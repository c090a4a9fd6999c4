/*
 * Holds one image layer for JPanelBackgroundImages: a drawing style, a SwingConstants compass
 * position and pixel offsets. All are fixed at construction and read back through getters.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Image;

import javax.swing.ImageIcon;

public class BackgroundImage
{
	public final static int DRAW_NORMAL = 1;
	public final static int DRAW_STRETCHED = 2;
	public final static int DRAW_TILED = 3;
	
	private int m_nStyle;
	
	/**
	 * A compass value that only the DRAW_NORMAL style uses; the offsets below are added after that
	 * placement.
	 */
	private int m_nPosition;
	private Image m_image;
	
	private int m_nXOff;
	private int m_nYOff;

	public BackgroundImage(ImageIcon image, int nStyle, int nPosition)
	{
		m_image = image.getImage();
		m_nStyle = nStyle;
		m_nPosition = nPosition;
		m_nXOff = 0;
		m_nYOff = 0;
	}		

	public BackgroundImage(ImageIcon image, int nStyle, int nPosition, int xOff, int yOff)
	{
		m_image = image.getImage();
		m_nStyle = nStyle;
		m_nPosition = nPosition;
		m_nXOff = xOff;
		m_nYOff = yOff;
	}		

	public Image getImage(){return m_image;}
	public int getStyle() {return m_nStyle;}
	public int getPosition() {return m_nPosition;}
	public int getXOff() {return m_nXOff;}
	public int getYOff() {return m_nYOff;}
}
