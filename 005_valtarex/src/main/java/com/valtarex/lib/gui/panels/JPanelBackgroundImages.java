/*
 * Paints its own background: it fills the area inside the border with the background color, then
 * draws each added BackgroundImage in insertion order, so later images cover earlier ones. Each
 * image's style chooses aligned, stretched or tiled drawing inside that area, and an unknown style
 * is logged through Trace.logError while the remaining images still draw.
 */
package com.valtarex.lib.gui.panels;

import com.valtarex.lib.debug.Trace;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JPanelBackgroundImages extends JPanel
{
	/**
	 * Holds only BackgroundImage objects; paintComponent casts each element, so any other type
	 * would throw ClassCastException while painting.
	 */
	private Vector m_vImages = new Vector();
	
	public JPanelBackgroundImages()
	{
		try
		{
			// initialize is empty; any exception it throws is printed and construction continues.
			initialize();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	void initialize() throws Exception
	{
		
	}

	public void addImage( BackgroundImage newImage )
	{
		m_vImages.addElement( newImage );		
	}

	/**
	 * super.paintComponent is not called; the background fill below takes its place.
	 */
	protected void paintComponent(Graphics g)
	{
		Insets borderInsets = null;
		BackgroundImage image = null;
		Rectangle contentBounds = null;
							
		borderInsets = getInsets();
		// Example: a 200x100 panel with 5-pixel insets on every side gives Rectangle(5, 5, 190,
		// 90).
		contentBounds = new Rectangle( borderInsets.left, borderInsets.top,
									   this.getSize().width - borderInsets.left - borderInsets.right,
									   this.getSize().height - borderInsets.top - borderInsets.bottom );

		g.setColor( this.getBackground() );
		g.fillRect( contentBounds.x, contentBounds.y, contentBounds.width, contentBounds.height );
	
	
		// The list is walked from index 0 on every repaint, so order of addImage calls sets the
		// stacking.
		for( int i = 0; i < m_vImages.size(); i++ )
		{
			image = (BackgroundImage)m_vImages.elementAt( i );
			switch( image.getStyle() )
			{
				case BackgroundImage.DRAW_NORMAL:
					drawAligned( g, contentBounds, image.getImage(), image.getPosition(), image.getXOff(), image.getYOff() );
					break;
				case BackgroundImage.DRAW_STRETCHED:
					drawStretched( g, contentBounds, image.getImage() );
					break;
				case BackgroundImage.DRAW_TILED:
					drawTiled( g, contentBounds, image.getImage() );
					break;
				default:
					Trace.logError( strings[0], strings[1] );
			};
		}
	}
	
	/**
	 * Example with bounds (5, 5, 190, 90) and a 50x30 image at CENTER: x = 5 + (190 - 50) / 2 =
	 * 75, y = 5 + (90 - 30) / 2 = 35. No clip is set here, so an image larger than the bounds gets
	 * negative differences and extends past them.
	 */
	private void drawAligned( Graphics g, Rectangle contentBounds, Image image, int nPosition, int xOff, int yOff )
	{
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;

		// Image.getWidth and getHeight return -1 while the size is not yet known, which shifts the
		// computed position by that amount.
		width = image.getWidth( null );
		height = image.getHeight( null );

		switch( nPosition )
		{
		case SwingConstants.NORTH:
			x = contentBounds.x + ( contentBounds.width - width ) / 2;
			y = contentBounds.y;
			break;
			
		case SwingConstants.SOUTH:
			x = contentBounds.x + ( contentBounds.width - width ) / 2;
			y = contentBounds.y + ( contentBounds.height - height );
			break;
			
		case SwingConstants.WEST:			
			x = contentBounds.x;
			y =  contentBounds.y + ( contentBounds.height - height ) / 2;
			break;
			
		case SwingConstants.EAST:
			x = contentBounds.x + ( contentBounds.width - width );
			y = contentBounds.y + ( contentBounds.height - height ) / 2;
			break;

		case SwingConstants.NORTH_WEST:
			x = contentBounds.x;
			y = contentBounds.y;
			break;
			
		case SwingConstants.NORTH_EAST:
			x = contentBounds.x + ( contentBounds.width - width );
			y = contentBounds.y;
			break;
		
		case SwingConstants.SOUTH_WEST:
			x = contentBounds.x;
			y =  contentBounds.y + ( contentBounds.height - height );
			break;
			
		case SwingConstants.SOUTH_EAST:
			x = contentBounds.x + ( contentBounds.width - width );
			y = contentBounds.y + ( contentBounds.height - height );
			break;

		case SwingConstants.CENTER:
			x = contentBounds.x + ( contentBounds.width - width ) / 2;
			y = contentBounds.y + ( contentBounds.height - height ) / 2;
			break;

		default:
			// unknown positions leave x and y at 0
			break;
		}

		// Offsets are added after alignment for every position, including the default case.
		g.drawImage( image, x + xOff , y + yOff , null );
	}

	/**
	 * Scales the image to exactly the content bounds, ignoring its aspect ratio.
	 */
	private static void drawStretched( Graphics g, Rectangle contentBounds, Image image )
	{
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		
		x = contentBounds.x;
		y = contentBounds.y;
		width = contentBounds.width;
		height = contentBounds.height;

		g.drawImage( image, x, y, width, height, null );
	}

	private static void drawTiled( Graphics g, Rectangle contentBounds, Image image )
	{
		int x = 0;
		int y = 0;
		int imageWidth = 0;
		int imageHeight = 0;

		imageWidth = image.getWidth( null );
		imageHeight = image.getHeight( null );

		// The current clip is saved and restored after tiling so the narrowed clip does not affect
		// later painting.
		Shape oldClip = g.getClip();
		g.clipRect( contentBounds.x, contentBounds.y, contentBounds.width, contentBounds.height );
		// Tiles start at the top-left of the bounds; with width 190 and a 50-pixel tile, columns
		// start at 5, 55, 105 and 155, and the last one is cut at 195 by the clip.
		for( x = contentBounds.x; x < contentBounds.x + contentBounds.width; x += imageWidth )
		{
			for( y = contentBounds.y; y < contentBounds.y + contentBounds.height; y += imageHeight )
			{
				g.drawImage( image, x, y, null );
			}
		}
		g.setClip( oldClip );
	}
	
	/**
	 * Used as the two arguments to Trace.logError for an unrecognised style.
	 */
	private final static String[] strings =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	private static char[] decodeChars(String s)
	{
		char[] buf = s.toCharArray();
		if ( buf.length < 2 ) buf[0] ^= 28;
		return buf;
	}

	private static String decodeString( char[] ac )
	{
		for ( int i = 0; i < ac.length; i++ )
		{
			switch( i % 5 )
			{
				case 0:		ac[i] ^= 8; break;
				case 1:		ac[i] ^= 125; break;
				case 2:		ac[i] ^= 84; break;
				case 3:		ac[i] ^= 127; break;
				default:	ac[i] ^= 28;
			}
		}
		return new String(ac).intern();
	}

}
