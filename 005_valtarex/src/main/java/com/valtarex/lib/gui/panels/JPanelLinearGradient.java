/*
 * Fills the whole panel, ignoring border insets, with a diagonal gradient from the background
 * color at the top-left to the foreground color at the bottom-right.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class JPanelLinearGradient extends JPanel
{
	private GradientPaint m_gradientpaint;
	
	protected void paintComponent(Graphics g)
	{
		int width, height;
  		Graphics2D g2d;
 		Color colorstart, colorend;
 				 
 		g2d = (Graphics2D)g;
 		width = getWidth();
 		height = getHeight();
 		
 		colorstart = getBackground();
 		colorend = getForeground();
 
 		// Rebuilt on every paint, so the gradient follows size and color changes.
 		m_gradientpaint = new GradientPaint( 0, 0, colorstart, width, height, colorend  );
 			
 		g2d.setPaint( m_gradientpaint );
 	 	g2d.fillRect( 0, 0, width, height );  		
	}
}
