/*
 * Paints a panel as a background-colour fill followed by a stack of BackgroundImage layers.
 * addImage appends to a vector, and paintComponent walks it in insertion order, so later layers
 * paint over earlier ones. Each layer is sent by its style to a normal, stretched or tiled drawing
 * helper. All drawing is placed against the area inside the border insets.
 */
package com.valtarex.lib.gui.panels;

import com.valtarex.lib.debug.Trace;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

///////////////////////////////////////////////////////////////////////////////////////////////////
// CLASS JPanelBackgroundImages
///////////////////////////////////////////////////////////////////////////////////////////////////
public class JPanelBackgroundImages extends JPanel
{
	/**
	 * Layers in the order they were added; this class never removes any.
	 */
	private Vector m_vImages;
	
	public JPanelBackgroundImages()
	{
		m_vImages = new Vector();
		
		try 
		{
			jbInit();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	//Component initialization
	void jbInit() throws Exception  
	{

	}


	public void addImage(BackgroundImage bi)
	{
		m_vImages.addElement(bi);
	}
	
	
	
    protected void paintComponent(Graphics g)
    {
    	Insets insets = getInsets();
		Dimension dimPanel = getSize();

		//Fill the entire panel with the background color
		g.setColor(getBackground());
		// The area inside the insets. For example, a 200x100 panel with 5-pixel insets gives x=5,
		// y=5 and 190x90, and every helper draws against this rectangle.
		Rectangle rect = new Rectangle(insets.left, insets.top, dimPanel.width - insets.left - insets.right, dimPanel.height - insets.top - insets.bottom);
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
		
		
		//Display the background images;
		for (int n = 0; n < m_vImages.size(); n++)
		{
			BackgroundImage ii = (BackgroundImage)m_vImages.elementAt(n);
			
			switch (ii.getStyle())
			{
				case BackgroundImage.DRAW_NORMAL:
					drawNormalImage(g, rect, ii.getImage(), ii.getPosition(), ii.getXOff(), ii.getYOff());
					break;
				case BackgroundImage.DRAW_STRETCHED:
					JPanelBackgroundImages.drawStretchedImage(g, rect, ii.getImage());
					break;
				case BackgroundImage.DRAW_TILED:
					JPanelBackgroundImages.drawTiledImage(g, rect, ii.getImage());
					break;
				default:
					// An unknown style is logged and skipped on each repaint, and the remaining
					// layers are still drawn.
					Trace.logError("JPanelBackgroundImages", "Invalid Image Style");
					break;
			}
		}	
	}
	
		
	private void drawNormalImage(Graphics g, Rectangle rect, Image image, int nPosition, int nXOff, int nYOff)
	{
		int nPosX = 0;
		int nPosY = 0;
		
		int nImageWidth = image.getWidth(null);
		int nImageHeight = image.getHeight(null);
		
		// A position outside the nine compass values leaves both coordinates at 0, which is the
		// panel origin rather than rect, before the offsets apply.
		switch (nPosition)
		{
			case SwingConstants.CENTER:
				// Worked case: rect.x 5, width 190 and an image 50 wide give 5 + 140/2 = 75. An
				// image wider than rect gives a negative term, so it overhangs both sides equally.
				nPosX = rect.x + (rect.width - nImageWidth) / 2;
				nPosY = rect.y + (rect.height - nImageHeight) / 2;
				break;

			case SwingConstants.NORTH:
				nPosX = rect.x + (rect.width - nImageWidth) / 2;
				nPosY = rect.y;
				break;

			case SwingConstants.NORTH_EAST:
				nPosX = rect.x + (rect.width - nImageWidth);
				nPosY = rect.y;
				break;

			case SwingConstants.EAST:
				nPosX = rect.x + (rect.width - nImageWidth);
				nPosY = rect.y + (rect.height - nImageHeight) / 2;
				break;

			case SwingConstants.SOUTH_EAST:
				nPosX = rect.x + (rect.width - nImageWidth);
				nPosY = rect.y + (rect.height - nImageHeight);
				break;
					
			case SwingConstants.SOUTH:
				nPosX = rect.x + (rect.width - nImageWidth) / 2;
				nPosY = rect.y + (rect.height - nImageHeight);
				break;

			case SwingConstants.SOUTH_WEST:
				nPosX = rect.x;
				nPosY = rect.y + (rect.height - nImageHeight);
				break;
					
			case SwingConstants.WEST:
				nPosX = rect.x;
				nPosY = rect.y + (rect.height - nImageHeight) / 2;
				break;
					
			case SwingConstants.NORTH_WEST:
				nPosX = rect.x;
				nPosY = rect.y;
				break;
			}

		// Offsets are applied after alignment, so they nudge the image away from its anchored
		// spot.
		nPosX += nXOff;
		nPosY += nYOff;
		
		//Draw the image in the specified position
		g.drawImage(image, nPosX, nPosY, null);
	}
	
	
	/**
	 * The whole image is scaled to rect, without keeping its aspect ratio.
	 */
	private static void drawStretchedImage(Graphics g, Rectangle rect, Image image)
	{
		//Draw the image stretched to the size of the rectangle
		g.drawImage(image, rect.x, rect.y, rect.width, rect.height, null);		
	}
	
	
	private static void drawTiledImage(Graphics g, Rectangle rect, Image image)
	{
		int w = image.getWidth(null);
		int h = image.getHeight(null);

		//An image without a known size cannot be tiled
		if (w <= 0 || h <= 0)
			return;

		//Draw the image tiled to the size of the rectangle
		
		//First clip to prevent overlapping the borders that have been defined in rect.
		Shape oldClip = g.getClip();
		// clipRect intersects with the existing clip, so partial tiles at the right and bottom
		// edges are cut at rect. The saved clip is restored afterwards so later layers are not
		// confined.
		g.clipRect(rect.x, rect.y, rect.width, rect.height);
		
		// Tiles start at rect's top-left corner. For example, width 190 with 50-pixel tiles draws
		// at x 5, 55, 105 and 155, and the last one is clipped.
		for (int x = rect.x; x < rect.x + rect.width; x += w)
		{ 
			for (int y = rect.y; y < rect.y + rect.height; y += h)
				g.drawImage(image, x, y, null);
		}
		g.setClip(oldClip);
	}
}
