package com.valtarex.lib.gui.components;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

// Manages a button that has been customized with task specific formatting.
public class JButtonTask extends JButton
{
    /**
     * Set by the mouse listener. While true, the icon is grayed, the text uses textHighlight and
     * each line is underlined.
     */
    private boolean m_bMouseOver = false;
    /**
     * Gap in pixels around the icon and the text.
     */
    private final int BUTTON_PAD = 2;
    /**
     * When set, these replace the computed sizes; null means compute them.
     */
    private Dimension m_dimPreferredSize = null;
    private Dimension m_dimMinimumSize = null;

    public JButtonTask()
    {
        super();

        // Create an anonymous mouse listener...
        this.addMouseListener( new MouseAdapter()
        {
            public void mouseEntered( MouseEvent e )
            {
                jButton1_mouseEntered( e );
            }

            public void mouseExited( MouseEvent e )
            {
                jButton1_mouseExited( e );
            }
        } );
    }

    /** Paints the background, the icon and the text lines of the button. While the
     * mouse hovers over the button, the icon is grayed and the text underlined. */
    protected void paintComponent( Graphics g )
    {
        FontMetrics fmTabText = getFontMetrics( getFont() );

        // Get the dimensions of the button...
        Dimension dimButton = this.getSize();

        // Fill in the background region...
        if( isContentAreaFilled() )
        {
            g.setColor( getBackground() );
            g.fillRect(0, 0, dimButton.width, dimButton.height);
        }

        // Draw the button icon, if an icon was specified...
        Icon iconThis = this.getIcon();

        // getDisabledIcon casts to ImageIcon, so a hovered button's icon must be an ImageIcon.
        if( m_bMouseOver && iconThis != null )
            iconThis = getDisabledIcon( iconThis );

        if ( iconThis != null )
        {
            int nIconX = BUTTON_PAD;
            // The icon is centered vertically, while the text starts at the top.
            int nIconY = ( dimButton.height - iconThis.getIconHeight() ) / 2;

            Rectangle rectDest = new Rectangle( nIconX, nIconY, iconThis.getIconWidth(), iconThis.getIconHeight() );

            iconThis.paintIcon(this, g, nIconX, nIconY );
        }

        // Set the color to use to fill in the button text...
        if( m_bMouseOver )
            g.setColor( UIManager.getColor("textHighlight"));
        else
            g.setColor( getForeground() );

        // Assemble the array of text lines for the button...
        String[] aszTextLines = getTextLines();

        // Draw the button text...
        int nTextX = BUTTON_PAD;
        int nTextY = 0;

        if ( iconThis!= null )
            nTextX += iconThis.getIconWidth() + BUTTON_PAD;

        for( int n = 0; n < aszTextLines.length; n++ )
        {
            String szLine = aszTextLines[ n ];

            // Each line's baseline moves down by the font's max ascent, so the first line sits at
            // y = max ascent.
            nTextY += fmTabText.getMaxAscent();

            g.drawString( szLine, nTextX, nTextY );

            // Draw the underline if the user is hovering the mouse over the button...
            if( m_bMouseOver )
            {
                Rectangle2D r2dText = fmTabText.getStringBounds( szLine, g );
                int nWidth = (int)r2dText.getWidth();

                g.drawLine( nTextX, nTextY + 1, nTextX + nWidth, nTextY + 1 );
            }
        }
    }

    /**
     * Only stores the size and triggers no revalidation. Passing null restores the computed size.
     */
    public void setPreferredSize(Dimension dim)
    {
        m_dimPreferredSize = dim;
    }

    public void setMinimumSize(Dimension dim)
    {
        m_dimMinimumSize = dim;
    }

    public Dimension getPreferredSize()
    {
        if (m_dimPreferredSize != null)
            return m_dimPreferredSize;

        FontMetrics fmTabText = getFontMetrics( getFont() );

        Graphics g = getGraphics();

        // Assemble the array of text lines for the button...
        String[] aszTextLines = getTextLines();

        // Each line gets ascent plus pad, plus one trailing pad. For example, 3 lines at ascent 12
        // give 3 * 14 + 2 = 44.
        int nTotalTextHeight = aszTextLines.length * ( fmTabText.getMaxAscent() + BUTTON_PAD ) + BUTTON_PAD;

        int nMaxTextWidth = 0;

        // Determine the max width need to contain the button text...
        for( int n = 0; n < aszTextLines.length; n++ )
        {
            Rectangle2D r2dText = fmTabText.getStringBounds( aszTextLines[ n ], g );
            if( (int)r2dText.getWidth() > nMaxTextWidth )
                nMaxTextWidth = (int)r2dText.getWidth();
        }

        if( g != null )
            g.dispose();

        nMaxTextWidth += BUTTON_PAD;

        // Calculate the size needed for the icon...
        int nIconWidth = 0;
        int nIconHeight = 0;

        Icon icon = this.getIcon();

        if ( icon != null )
        {
            nIconWidth = BUTTON_PAD + icon.getIconWidth() + BUTTON_PAD;
            nIconHeight = BUTTON_PAD + icon.getIconHeight() + BUTTON_PAD;
        }

        // The button is as tall as the taller of the icon and the text, and as wide
        // as both side by side...
        int nButtonHeight = Math.max( nIconHeight, nTotalTextHeight );
        // Icon and text sit side by side. For example, a 16-pixel icon (20 with pads) and 60-pixel
        // text (62 with pad) give 82.
        int nButtonWidth = nIconWidth + nMaxTextWidth;

        Dimension dim = new Dimension( nButtonWidth, nButtonHeight );

        return dim;
    }

    public Dimension getMinimumSize()
    {
        if (m_dimMinimumSize != null)
            return m_dimMinimumSize;

        // Fixed default regardless of the text or the icon.
        Dimension dim = new Dimension( 100, 50 );

        return dim;
    }

    // Returns an array of strings holding each line of text for the button...
    public String[] getTextLines()
    {
        // Gets the text for the button control...
        String szText = getText();

        // Parse it into lines based on the newline characters...
        StringTokenizer st = new StringTokenizer( szText, "\n" );

        // Empty lines are not tokens, so "a\n\nb" gives two lines and empty text gives an empty
        // array.
        int nTokens = st.countTokens();

        // If there are too many tokens, truncate the text to 3...
        if( nTokens > 3 )
            nTokens = 3;

        String[] aszText = new String[ nTokens ];

        for( int n = 0; n < nTokens; n++ )
        {
            // Add the token to the array...
            aszText[ n ] = st.nextToken();
        }

        return aszText;
    }

    void jButton1_mouseEntered( MouseEvent e )
    {
        m_bMouseOver = true;
        repaint();
    }

    void jButton1_mouseExited( MouseEvent e )
    {
        m_bMouseOver = false;
        repaint();
    }

    public Icon getDisabledIcon( Icon iconNormal )
    {
        ImageIcon iiThis = (ImageIcon)iconNormal;

        // Get an image to be used as the disabled icon. This method uses the
        // existing normal icon for the button, converting it to a gray-scale image...

        Image grayImage = GrayFilter.createDisabledImage( iiThis.getImage() );

        // Create a new ImageIcon with the new gray-scale image...
        ImageIcon iiDisabledIcon = new ImageIcon( grayImage );

        return iiDisabledIcon;
    }

    /** @override */
    public boolean isFocusTraversable()
    {
        // Keeps the button out of Tab traversal.
        return false;
    }
}
