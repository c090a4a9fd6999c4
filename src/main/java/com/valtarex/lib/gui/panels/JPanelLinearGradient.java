/*
 * Fills the whole panel with a diagonal gradient, from the background colour at the top-left
 * corner to the foreground colour at the bottom-right. The GradientPaint is rebuilt on every
 * paint, so it follows size and colour changes. Insets are not taken into account.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

///////////////////////////////////////////////////////////////////////////////////////////////////
// CLASS JPanelLinearGradient
///////////////////////////////////////////////////////////////////////////////////////////////////
public class JPanelLinearGradient extends JPanel
{
	private GradientPaint m_gradientpaint;
	
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2D = (Graphics2D)g;
     
        int nWidth = getWidth();
        int nHeight = getHeight();
        
        Color cLeft = this.getBackground();
        Color cRight = this.getForeground();
        
        m_gradientpaint = new GradientPaint(0, 0, cLeft, nWidth, nHeight, cRight);       
        
        g2D.setPaint(m_gradientpaint);
        g2D.fillRect(0, 0, nWidth, nHeight);
    }
}
