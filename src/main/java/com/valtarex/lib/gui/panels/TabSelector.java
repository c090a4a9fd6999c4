/*
 * Paints one tab of a tab strip as three parts: an 18-pixel left cap, a stretchable middle strip
 * that carries the centred label, and an 18-pixel right cap. paintComponent splits the component's
 * width into these three rectangles and passes each one to a drawing method. The caps choose among
 * hand-placed pixel shapes based on whether this tab is selected and, where a neighbour is linked
 * through setNextPrev, whether that neighbour is selected. Every shape paints inside the same
 * 33-row band and ends with rows 30-32 in the normal tab color. Until setNextPrev is called, both
 * links are null and each cap is drawn as an outer edge.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

//-----------------------------------------------------------------------
//  This object is designed to display a tab.  The left side, the middle
//  and the right side of the tab are drawn separately.
//-----------------------------------------------------------------------
public class TabSelector extends ButtonSelector
{
   /**
    * Links to the adjacent tabs, read only while painting the caps. A null link makes that cap
    * draw as the outer end of the strip.
    */
   private TabSelector m_tabPrev = null;
   private TabSelector m_tabNext = null;

   //-----------------------------------------------------------------------
   private final static int TAB_SIDE_WIDTH = 18;
   /**
    * Every drawing method hard-codes pixel offsets and widths that assume an 18-pixel side and
    * rows 0 to 32. Changing either constant alone resizes the layout rectangles but not the
    * painted shapes.
    */
   private final static int TAB_HEIGHT = 33;
   private final static int HORZ_TEXT_PAD = 5;
   
   /**
    * These initial colors never reach the screen, because the only constructor shown replaces all
    * six before the object can paint.
    */
   Color m_colorNormalText = new Color(0xc0, 0xc0, 0xc0);
   Color m_colorSelectedText = new Color(0xff, 0xff, 0xff);

   /**
    * The selected-tab color is also used for rows 20-29 under unselected tabs, so it serves as a
    * background band as well as a fill.
    */
   Color m_colorNormalTab = new Color(0x80, 0x00, 0x00);
   Color m_colorSelectedTab = new Color(0xdc, 0x00, 0x00);
   Color m_colorTabHighlight = new Color(0xff, 0x00, 0x00);
   Color m_colorTabShadow = new Color(0x5c, 0x00, 0x00);

   //-----------------------------------------------------------------------
   TabSelector(int nID, String szText, 
      Color colorNormalText,
      Color colorSelectedText,
      Color colorTabBackgroundNormal,
      Color colorTabBackgroundSelected,
      Color colorTabHighlight,
      Color colorTabShadow)
   {
      super(nID, szText);

      // The six colors are stored as given, and the drawing methods read them on every paint.
      m_colorNormalText = colorNormalText;
      m_colorSelectedText = colorSelectedText;

      m_colorNormalTab = colorTabBackgroundNormal;
      m_colorSelectedTab = colorTabBackgroundSelected;
      m_colorTabHighlight = colorTabHighlight;
      m_colorTabShadow = colorTabShadow;
   }

   //-----------------------------------------------------------------------
   public void setNextPrev(TabSelector tabPrev, TabSelector tabNext)
   {
      // Only the references are stored. A neighbour's isSelected() is read each time this tab
      // paints, so a change in the neighbour's selection shows on this tab's caps only after this
      // tab repaints.
      m_tabPrev = tabPrev;
      m_tabNext = tabNext;
   }

   //-----------------------------------------------------------------------
   @Override
   protected void paintComponent( Graphics g )
   {
      // The layout assumes the component's own origin, so every rectangle starts at x = 0 and y =
      // 0 and uses the full width.
      Dimension dimPanel = getSize();
      Rectangle rectPanel  = new Rectangle(dimPanel);

      // For a width of 100, the left cap covers x 0-17, the middle starts at x 18 with width 64,
      // and the right cap starts at x 82.
      Rectangle rLeftSide = new Rectangle( rectPanel.x, rectPanel.y, TAB_SIDE_WIDTH, TAB_HEIGHT );
      Rectangle rRightSide = new Rectangle( rectPanel.x + rectPanel.width - TAB_SIDE_WIDTH, rectPanel.y,
                  TAB_SIDE_WIDTH, TAB_HEIGHT );
      // The middle width is width minus 36. Below 36 pixels it goes negative and the two caps
      // overlap.
      Rectangle rMiddle = new Rectangle( rectPanel.x + TAB_SIDE_WIDTH, rectPanel.y, rectPanel.width - TAB_SIDE_WIDTH - TAB_SIDE_WIDTH, TAB_HEIGHT );

      // The text is drawn after the middle so it sits on top of the filled strip. The caps come
      // last; their order matters only when the caps overlap at small widths.
      drawMiddle( g, rMiddle );
      drawText( g, rMiddle );
      drawTabLeftSide( g, rLeftSide );
      drawTabRightSide( g, rRightSide );

   }

   //-----------------------------------------------------------------------
   @Override
   public Dimension getPreferredSize()
   {
      // The preferred width is both sides, both paddings and the text width. For example, a
      // 40-pixel label gives 18+5+40+5+18 = 86. The height is always TAB_HEIGHT.
      FontMetrics fmTabText = getFontMetrics( getFont() );
      Graphics g = getGraphics();
      String szText = getText();

      // getGraphics() can return null when no Graphics is available. That null is passed on to
      // getStringBounds, and only the dispose below is guarded against it.
      Rectangle2D r2dText = fmTabText.getStringBounds( szText, g );
      if( g != null )
         g.dispose();
      // The fractional text width is truncated by the int cast, so the padding can lose part of a
      // pixel.
      Dimension dim = new Dimension( ( TAB_SIDE_WIDTH + HORZ_TEXT_PAD ) +
                  (int)r2dText.getWidth() +
                  HORZ_TEXT_PAD + TAB_SIDE_WIDTH,
                  TAB_HEIGHT );

      return dim;
   }

   //-----------------------------------------------------------------------
   @Override
   public Dimension getMinimumSize()
   {
      // The minimum width is fixed and does not depend on the text. At 59 it exceeds the 36 pixels
      // the two caps need, which leaves a middle of 23 pixels.
      Dimension dim = new Dimension( 59, TAB_HEIGHT );
      return dim;
   }

   //-----------------------------------------------------------------------
   private void drawText( Graphics g, Rectangle rMiddle )
   {
      FontMetrics fmTabText = getFontMetrics( getFont() );
      Rectangle paintIconR = new Rectangle();
      Rectangle paintTextR = new Rectangle();

      // With no icon and a gap of 0, this centres the label inside rMiddle, writes the text bounds
      // into paintTextR and returns the string to draw. That string may be shortened when the
      // label is wider than the middle.
      String szClippedText = SwingUtilities.layoutCompoundLabel(
           fmTabText,
           getText(),
           null,
           SwingConstants.BOTTOM,
           SwingConstants.CENTER,
           SwingConstants.CENTER,
           SwingConstants.CENTER,
           rMiddle,
           paintIconR,
           paintTextR,
           0 );

      // Only the text color depends on selection; the font and position are the same in both
      // states.
      if( isSelected() )
         g.setColor( m_colorSelectedText );
      else
         g.setColor( m_colorNormalText );

      // The text is drawn at the top-left corner of the rectangle computed above, using the
      // clipped string rather than getText().
      g.drawString( szClippedText, paintTextR.x, paintTextR.y );

   }

   //-----------------------------------------------------------------------
   public void drawMiddle( Graphics g, Rectangle r )
   {
      // Selected: rows 0-29 use the selected color and rows 30-32 the normal color. Unselected:
      // rows 0-1 highlight, 2-18 normal, 19 shadow, 20-29 selected color, 30-32 normal. The cap
      // shapes repeat these bands so that the edges meet the middle strip.
      if( isSelected() )
      {
         g.setColor( m_colorSelectedTab );
         g.fillRect( r.x + 0, r.y + 0, r.width, 30 );

         g.setColor( m_colorNormalTab );
         g.fillRect( r.x + 0, r.y + 30, r.width, 3 );
      }
      else
      {
         // The unselected layout paints all 33 rows, the same as the selected one, so no part of
         // the middle is left unpainted in either state.
         g.setColor( m_colorTabHighlight );
         g.fillRect( r.x + 0, r.y + 0, r.width, 2 );

         g.setColor( m_colorNormalTab );
         g.fillRect( r.x + 0, r.y + 2, r.width, 17 );
         g.fillRect( r.x + 0, r.y + 30, r.width, 3 );

         g.setColor( m_colorTabShadow );
         g.fillRect( r.x + 0, r.y + 19, r.width, 1 );

         g.setColor( m_colorSelectedTab );
         g.fillRect( r.x + 0, r.y + 20, r.width, 10 );
      }
   }

   //-----------------------------------------------------------------------
   public void drawTabLeftSide( Graphics g, Rectangle rLeftSide )
   {
      // Without a previous tab, only this tab's state matters. With one, a selected tab always
      // uses the same shape whatever the previous tab's state, and an unselected tab checks
      // whether the previous tab is selected.
      if( m_tabPrev == null )
      {
         if( isSelected() )
            drawLeftSide_S( g, rLeftSide );
         else
            drawLeftSide_N( g, rLeftSide );
      }
      else
      {
         // see if this tab is selected or not.
         if( isSelected() )
         {
            // my tab is selected
            drawLeftSideNS( g, rLeftSide );
         }
         else
         {
            // my tab is NOT selected
            if( m_tabPrev.isSelected() )
               drawLeftSideSN( g, rLeftSide );
            else
               drawLeftSideNN( g, rLeftSide );
         }
      }
   }

   //-----------------------------------------------------------------------
   public void drawTabRightSide( Graphics g, Rectangle rRightSide )
   {
      // The right cap mirrors the left cap's choice. A selected tab ignores the next tab's state,
      // while an unselected tab checks whether the next tab is selected.
      if( m_tabNext == null )
      {
         if( isSelected() )
            drawRightSideS_( g, rRightSide );
         else
            drawRightSideN_( g, rRightSide );
      }
      else
      {
         // see if this tab is selected or not.
         if( isSelected() )
         {
            // my tab is selected
            drawRightSideSN( g, rRightSide );
         }
         else
         {
            // my tab is NOT selected
            if( m_tabNext.isSelected() )
               drawRightSideNS( g, rRightSide );
            else 
               drawRightSideNN( g, rRightSide );
         }
      }
   }

   //-----------------------------------------------------------------------
   public void drawRightSideS_( Graphics g, Rectangle r )
   {
      // The selected color fills columns whose tops step down from row 0 at x 0 to row 19 at x
      // 14-17. All of them end at row 29, so the outer edge slopes and the bottom stays flat.
      g.setColor( m_colorSelectedTab );             // Tab background...
      g.fillRect( r.x + 0, r.y + 0, 2, 30 );           
      g.fillRect( r.x + 2, r.y + 1, 2, 29 );
      g.fillRect( r.x + 4, r.y + 2, 2, 28 );
      g.fillRect( r.x + 6, r.y + 3, 1, 27 );
      g.fillRect( r.x + 7, r.y + 4, 1, 26 );
      g.fillRect( r.x + 8, r.y + 5, 1, 25 );
      g.fillRect( r.x + 9, r.y + 7, 1, 23 );
      g.fillRect( r.x + 10, r.y + 9, 1, 21 );
      g.fillRect( r.x + 11, r.y + 11, 1, 19 );
      g.fillRect( r.x + 12, r.y + 14, 1, 16 );
      g.fillRect( r.x + 13, r.y + 17, 1, 13 );
      g.fillRect( r.x + 14, r.y + 19, 4, 11 );

      // Rows 30-32 use the normal color in every shape, giving the tab row a continuous base
      // strip.
      g.setColor( m_colorNormalTab );             // Bottom part of Tab background...
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

      g.setColor( m_colorTabShadow );             // This is the section of 
      g.fillRect( r.x + 15, r.y + 19, 3, 1 );   // the normal tab that casts the shadow.
   }

   //-----------------------------------------------------------------------
   public void drawRightSideSN( Graphics g, Rectangle r )
   {
      // The columns stay at full height up to x 7, then their tops step down to row 11 at x 17.
      // The upper-right corner (x 12-17 near the top) is left unpainted.
      g.setColor( m_colorSelectedTab );
      g.fillRect( r.x + 0, r.y + 0, 8, 30 );
      g.fillRect( r.x + 8, r.y + 1, 2, 29 );
      g.fillRect( r.x + 10, r.y + 2, 2, 28 );
      g.fillRect( r.x + 12, r.y + 3, 1, 27 );
      g.fillRect( r.x + 13, r.y + 4, 1, 26 );
      g.fillRect( r.x + 14, r.y + 5, 1, 25 );
      g.fillRect( r.x + 15, r.y + 6, 1, 24 );
      g.fillRect( r.x + 16, r.y + 8, 1, 22 );
      g.fillRect( r.x + 17, r.y + 11, 1, 19 );

      g.setColor( m_colorNormalTab );             // Bottom part of Tab background...
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

   }

   //-----------------------------------------------------------------------
   public void drawRightSideNS( Graphics g, Rectangle r )
   {
      // Used when this tab is unselected and the next tab is selected. The middle's bands continue
      // here, and the selected-color columns at x 16-17 rising to row 14 begin the next tab's
      // raised slope.
      g.setColor( m_colorSelectedTab );
      g.fillRect( r.x + 0, r.y + 20, 18, 10 );
      g.fillRect( r.x + 16, r.y + 18, 1, 2 );
      g.fillRect( r.x + 17, r.y + 14, 1, 6 );

      // The highlight covers x 0-5 on row 0 and x 0-6 on row 1, stopping where the normal-color
      // pixels round the top corner.
      g.setColor( m_colorTabHighlight );             // Top part of Tab background... 
      g.fillRect( r.x + 0, r.y + 0, 6, 1 );
      g.fillRect( r.x + 0, r.y + 1, 7, 1 );
      
      g.setColor( m_colorNormalTab );             // Bottom part of Tab background...
      g.fillRect( r.x + 0, r.y + 2, 12, 17 );
      g.fillRect( r.x + 6, r.y + 0, 2, 1 );
      g.fillRect( r.x + 7, r.y + 1, 3, 1 );
      g.fillRect( r.x + 12, r.y + 3, 1, 16 );
      g.fillRect( r.x + 13, r.y + 4, 1, 15 );
      g.fillRect( r.x + 14, r.y + 5, 1, 14 );
      g.fillRect( r.x + 15, r.y + 6, 1, 12 );
      g.fillRect( r.x + 16, r.y + 8, 1, 7 );
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

      g.setColor( m_colorTabShadow );             // This is the section of 
      // The shadow runs along row 19 and then climbs the curve at x 15-17, separating the normal
      // fill from the selected area to its right.
      g.fillRect( r.x + 0, r.y + 19, 16, 1 );   // the normal tab that casts the shadow.
      g.fillRect( r.x + 15, r.y + 18, 1, 2 );   
      g.fillRect( r.x + 16, r.y + 15, 1, 3 );   
      g.fillRect( r.x + 17, r.y + 11, 1, 4 );   
   }

   //-----------------------------------------------------------------------
   public void drawRightSideNN( Graphics g, Rectangle r )
   {
      // Both this tab and the next are unselected, so the bands simply continue across, with a
      // rounded top-right corner made by columns at x 11-17 whose tops fall from row 1 to row 11.
      g.setColor( m_colorSelectedTab );
      g.fillRect( r.x + 0, r.y + 20, 18, 10 );

      g.setColor( m_colorTabHighlight );             // Top part of Tab background... 
      g.fillRect( r.x + 0, r.y + 0, 9, 2 );
      g.fillRect( r.x + 9, r.y + 1, 2, 1 );
      
      g.setColor( m_colorNormalTab );             // Bottom part of Tab background...
      g.fillRect( r.x + 0, r.y + 2, 11, 17 );
      g.fillRect( r.x + 11, r.y + 1, 1, 18 );
      g.fillRect( r.x + 12, r.y + 2, 1, 17 );
      g.fillRect( r.x + 13, r.y + 4, 1, 15 );
      g.fillRect( r.x + 14, r.y + 5, 1, 14 );
      g.fillRect( r.x + 15, r.y + 6, 1, 13 );
      g.fillRect( r.x + 16, r.y + 8, 1, 11 );
      g.fillRect( r.x + 17, r.y + 11, 1, 8 );
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

      g.setColor( m_colorTabShadow );             // This is the section of 
      g.fillRect( r.x + 0, r.y + 19, 18, 1 );   // the normal tab that casts the shadow.
   }

   //-----------------------------------------------------------------------
   public void drawRightSideN_( Graphics g, Rectangle r )
   {
      // Outer right edge of an unselected tab. The normal-color columns step down from row 0 at x
      // 1 to row 17 at x 13, and above row 19 columns x 14-17 are left unpainted.
      g.setColor( m_colorSelectedTab );
      g.fillRect( r.x + 0, r.y + 20, 18, 10 );

      g.setColor( m_colorTabHighlight );             // Top part of Tab background... 
      g.fillRect( r.x + 0, r.y + 0, 1, 2 );
      
      g.setColor( m_colorNormalTab );             // Bottom part of Tab background...
      g.fillRect( r.x + 0, r.y + 2, 1, 17 );
      g.fillRect( r.x + 1, r.y + 0, 1, 19 );
      g.fillRect( r.x + 2, r.y + 1, 2, 18 );
      g.fillRect( r.x + 4, r.y + 2, 2, 17 );
      g.fillRect( r.x + 6, r.y + 3, 1, 16 );
      g.fillRect( r.x + 7, r.y + 4, 1, 15 );
      g.fillRect( r.x + 8, r.y + 5, 1, 14 );
      g.fillRect( r.x + 9, r.y + 7, 1, 12 );
      g.fillRect( r.x + 10, r.y + 9, 1, 10 );
      g.fillRect( r.x + 11, r.y + 11, 1, 8 );
      g.fillRect( r.x + 12, r.y + 14, 1, 5 );
      g.fillRect( r.x + 13, r.y + 17, 1, 2 );
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

      g.setColor( m_colorTabShadow );             // This is the section of 
      g.fillRect( r.x + 0, r.y + 19, 18, 1 );   // the normal tab that casts the shadow.
   }

   //-----------------------------------------------------------------------
   public void drawLeftSide_S( Graphics g, Rectangle r )
   {
      // Mirrors drawRightSideS_. The selected-color rows widen as they go down, from x 16-17 on
      // row 0 to x 3-17 on row 19, then span the full 18 pixels on rows 20-29.
      g.setColor( m_colorSelectedTab );             // Tab background...
      g.fillRect( r.x + 0, r.y + 20, 18, 10 );
      g.fillRect( r.x + 3, r.y + 19, 15, 1 );
      g.fillRect( r.x + 4, r.y + 17, 14, 2 );
      g.fillRect( r.x + 5, r.y + 14, 13, 3 );
      g.fillRect( r.x + 6, r.y + 11, 12, 3 );
      g.fillRect( r.x + 7, r.y + 9, 11, 2 );
      g.fillRect( r.x + 8, r.y + 7, 10, 2 );
      g.fillRect( r.x + 9, r.y + 5, 9, 2 );
      g.fillRect( r.x + 10, r.y + 4, 8, 1 );
      g.fillRect( r.x + 11, r.y + 3, 7, 1 );
      g.fillRect( r.x + 12, r.y + 2, 6, 1 );
      g.fillRect( r.x + 14, r.y + 1, 4, 1 );
      g.fillRect( r.x + 16, r.y + 0, 2, 1 );

      g.setColor( m_colorNormalTab );             // Bottom part of Tab background...
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

      // Only x 0-2 of row 19 take the shadow, where the sloped edge leaves room beside the
      // selected fill.
      g.setColor( m_colorTabShadow );             // This is the section of 
      g.fillRect( r.x + 0, r.y + 19, 3, 1 );   // the normal tab that casts the shadow.
   }

   //-----------------------------------------------------------------------
   public void drawLeftSideSN( Graphics g, Rectangle r )
   {
      // Used when this tab is unselected and the previous tab is selected. Selected-color columns
      // at x 0-2 start at rows 14, 17 and 19, continuing the previous tab's falling slope into the
      // lower band.
      g.setColor( m_colorSelectedTab );
      g.fillRect( r.x + 0, r.y + 14, 1, 16 );
      g.fillRect( r.x + 1, r.y + 17, 1, 13 );
      g.fillRect( r.x + 2, r.y + 19, 1, 11 );
      g.fillRect( r.x + 3, r.y + 20, 15, 10 );
      
      // The highlight traces a diagonal from (2, 9) up to the top rows at x 13-17, forming the
      // rounded top-left outline.
      g.setColor( m_colorTabHighlight );
      g.fillRect( r.x + 2, r.y + 9, 1, 1 );
      g.fillRect( r.x + 3, r.y + 7, 1, 2 );
      g.fillRect( r.x + 4, r.y + 5, 1, 3 );
      g.fillRect( r.x + 5, r.y + 4, 1, 3 );
      g.fillRect( r.x + 6, r.y + 3, 1, 3 );
      g.fillRect( r.x + 7, r.y + 3, 1, 2 );
      g.fillRect( r.x + 8, r.y + 2, 2, 2 );
      g.fillRect( r.x + 10, r.y + 1, 4, 2 );
      g.fillRect( r.x + 13, r.y + 0, 5, 2 );
      
      // The normal fill occupies the area under the highlight diagonal down to row 18, with column
      // tops matching the diagonal one step lower.
      g.setColor( m_colorNormalTab );
      g.fillRect( r.x + 1, r.y + 12, 1, 2 );
      g.fillRect( r.x + 2, r.y + 10, 1, 7 );
      g.fillRect( r.x + 3, r.y + 9, 1, 10 );
      g.fillRect( r.x + 4, r.y + 8, 1, 11 );
      g.fillRect( r.x + 5, r.y + 7, 1, 12 );
      g.fillRect( r.x + 6, r.y + 6, 1, 13 );
      g.fillRect( r.x + 7, r.y + 5, 1, 14 );
      g.fillRect( r.x + 8, r.y + 4, 2, 15 );
      g.fillRect( r.x + 10, r.y + 3, 4, 16 );
      g.fillRect( r.x + 14, r.y + 2, 4, 17 );
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

      // The shadow pixels outline the boundary between the normal fill and the selected slope on
      // its left, then row 19 from x 3 to x 17.
      g.setColor( m_colorTabShadow );
      g.fillRect( r.x + 0, r.y + 13, 1, 1 );
      g.fillRect( r.x + 1, r.y + 11, 1, 1 );
      g.fillRect( r.x + 1, r.y + 14, 1, 3 );
      g.fillRect( r.x + 2, r.y + 17, 1, 2 );
      g.fillRect( r.x + 3, r.y + 19, 15, 1 );
   }

   //-----------------------------------------------------------------------
   public void drawLeftSideNS( Graphics g, Rectangle r )
   {
      // The selected fill rises from row 11 at x 0 to row 0 from x 9 on. All columns end at row
      // 29, giving this selected tab a sloped left edge.
      g.setColor( m_colorSelectedTab );
      g.fillRect( r.x + 0, r.y + 11, 1, 19 );
      g.fillRect( r.x + 1, r.y + 8, 1, 22 );
      g.fillRect( r.x + 2, r.y + 5, 1, 25 );
      g.fillRect( r.x + 3, r.y + 4, 1, 26 );
      g.fillRect( r.x + 4, r.y + 3, 1, 27 );
      g.fillRect( r.x + 5, r.y + 2, 1, 28 );
      g.fillRect( r.x + 6, r.y + 1, 3, 29 );
      g.fillRect( r.x + 9, r.y + 0, 9, 30 );

      g.setColor( m_colorNormalTab );
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

      // A single shadow pixel sits just above the top of the first selected column.
      g.setColor( m_colorTabShadow );
      g.fillRect( r.x + 0, r.y + 10, 1, 1 );
   }

   //-----------------------------------------------------------------------
   public void drawLeftSideNN( Graphics g, Rectangle r )
   {
      // Both this tab and the previous one are unselected. The shape matches drawLeftSideSN,
      // except that rows 20-29 use the selected color across all 18 pixels and x 0-1 gain
      // normal-color pixels instead of the selected slope.
      g.setColor( m_colorSelectedTab );
      g.fillRect( r.x + 0, r.y + 20, 18, 10 );

      g.setColor( m_colorTabHighlight );
      g.fillRect( r.x + 2, r.y + 9, 1, 1 );
      g.fillRect( r.x + 3, r.y + 7, 1, 2 );
      g.fillRect( r.x + 4, r.y + 5, 1, 3 );
      g.fillRect( r.x + 5, r.y + 4, 1, 3 );
      g.fillRect( r.x + 6, r.y + 3, 1, 3 );
      g.fillRect( r.x + 7, r.y + 3, 1, 2 );
      g.fillRect( r.x + 8, r.y + 2, 2, 2 );
      g.fillRect( r.x + 10, r.y + 1, 4, 2 );
      g.fillRect( r.x + 13, r.y + 0, 5, 2 );

      // These two fills cover the lower-left pixels that drawLeftSideSN paints in the selected
      // color, so the normal fill reaches the cap's left edge.
      g.setColor( m_colorNormalTab );
      g.fillRect( r.x + 0, r.y + 14, 1, 5 );
      g.fillRect( r.x + 1, r.y + 17, 1, 2 );
      
      g.fillRect( r.x + 1, r.y + 12, 1, 2 );
      g.fillRect( r.x + 2, r.y + 10, 1, 7 );
      g.fillRect( r.x + 3, r.y + 9, 1, 10 );
      g.fillRect( r.x + 4, r.y + 8, 1, 11 );
      g.fillRect( r.x + 5, r.y + 7, 1, 12 );
      g.fillRect( r.x + 6, r.y + 6, 1, 13 );
      g.fillRect( r.x + 7, r.y + 5, 1, 14 );
      g.fillRect( r.x + 8, r.y + 4, 2, 15 );
      g.fillRect( r.x + 10, r.y + 3, 4, 16 );
      g.fillRect( r.x + 14, r.y + 2, 4, 17 );
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

      g.setColor( m_colorTabShadow );             // This is the section of 
      g.fillRect( r.x + 0, r.y + 13, 1, 1 );   // the normal tab that casts the shadow.
      g.fillRect( r.x + 1, r.y + 11, 1, 1 );   
      g.fillRect( r.x + 1, r.y + 14, 1, 3 );   
      g.fillRect( r.x + 2, r.y + 17, 1, 2 );   
      g.fillRect( r.x + 0, r.y + 19, 18, 1 );   
   }

   //-----------------------------------------------------------------------
   public void drawLeftSide_N( Graphics g, Rectangle r )
   {
      // Outer left edge of an unselected tab. Rows 20-29 span the full width in the selected
      // color, and above row 19 the shape stays right of the diagonal, leaving x 0-3 unpainted.
      g.setColor( m_colorSelectedTab );             // Tab background...
      g.fillRect( r.x + 0, r.y + 20, 18, 10 );

      // The highlight runs from (4, 17) up to rows 0-1 at x 16-17, one or two pixels thick,
      // outlining the sloped edge.
      g.setColor( m_colorTabHighlight );             // Top part of Tab background... 
      g.fillRect( r.x + 4, r.y + 17, 1, 2 );
      g.fillRect( r.x + 5, r.y + 14, 1, 3 );
      g.fillRect( r.x + 6, r.y + 11, 1, 3 );
      g.fillRect( r.x + 7, r.y + 9, 1, 2 );
      g.fillRect( r.x + 8, r.y + 7, 1, 2 );
      g.fillRect( r.x + 9, r.y + 5, 1, 3 );
      g.fillRect( r.x + 10, r.y + 4, 1, 2 );
      g.fillRect( r.x + 11, r.y + 3, 1, 2 );
      g.fillRect( r.x + 12, r.y + 2, 2, 2 );
      g.fillRect( r.x + 14, r.y + 1, 2, 2 );
      g.fillRect( r.x + 16, r.y + 0, 2, 2 );

      // Each normal-color column starts just below the highlight and ends at row 18, so the fill
      // meets the shadow row drawn next.
      g.setColor( m_colorNormalTab );             // Bottom part of Tab background...
      g.fillRect( r.x + 5, r.y + 17, 1, 2 );
      g.fillRect( r.x + 6, r.y + 14, 1, 5 );
      g.fillRect( r.x + 7, r.y + 11, 1, 8 );
      g.fillRect( r.x + 8, r.y + 9, 1, 10 );
      g.fillRect( r.x + 9, r.y + 8, 1, 11 );
      g.fillRect( r.x + 10, r.y + 6, 1, 13 );
      g.fillRect( r.x + 11, r.y + 5, 1, 14 );
      g.fillRect( r.x + 12, r.y + 4, 2, 15 );
      g.fillRect( r.x + 14, r.y + 3, 2, 16 );
      g.fillRect( r.x + 16, r.y + 2, 2, 17 );
      g.fillRect( r.x + 0, r.y + 30, 18, 3 );

      g.setColor( m_colorTabShadow );             // This is the section of 
      g.fillRect( r.x + 0, r.y + 19, 18, 1 );   // the normal tab that casts the shadow.
   }
}
