/*
 * Paints a tab as a fixed-height 33-pixel strip in three parts: an 18-pixel left cap, a variable
 * middle that carries the label, and an 18-pixel right cap. paintComponent splits the bounds, then
 * fills the middle, draws the label, and picks one hand-drawn cap shape per side from this tab's
 * selection state and that of the neighbour set through setNextPrev. Every shape uses the same row
 * bands: 0–1 highlight, 2–18 body, 19 shadow, 20–29 the selected-tab colour, and 30–32 a
 * normal-tab strip. This makes adjacent tabs join seamlessly. Branches also read the inherited
 * skipFlag and the static JDialogCentered.sharedFlag.
 */
package com.valtarex.lib.gui.panels;

import com.valtarex.lib.gui.dialogs.JDialogCentered;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A tab button that draws its own outline from six colours. Its caps are shaped to fit against the
 * tabs beside it.
 */
public class TabSelector extends ButtonSelector {

    /**
     * Neighbouring tabs used to choose the cap shapes; null means this tab is at that end of the
     * row.
     */
    private TabSelector m_tabPrev = null;
    private TabSelector m_tabNext = null;

    /**
     * Default colours, replaced in every case by the only constructor.
     */
    Color m_colorNormalText = new Color(192, 192, 192);
    Color m_colorSelectedText = new Color(255, 255, 255);
    Color m_colorNormalTab = new Color(128, 0, 0);
    Color m_colorSelectedTab = new Color(220, 0, 0);
    Color m_colorTabHighlight = new Color(255, 0, 0);
    Color m_colorTabShadow = new Color(92, 0, 0);

    /**
     * Takes the position and label for ButtonSelector plus the six colours used by every paint
     * routine below.
     */
    TabSelector(
        int pos, String label, Color colorNormalText, Color colorSelectedText, Color colorNormalTab,
        Color colorSelectedTab, Color colorTabHighlight, Color colorTabShadow) {
        super(pos, label);
        m_colorNormalText = colorNormalText;
        m_colorSelectedText = colorSelectedText;
        m_colorNormalTab = colorNormalTab;
        m_colorSelectedTab = colorSelectedTab;
        m_colorTabHighlight = colorTabHighlight;
        m_colorTabShadow = colorTabShadow;
    }

    /**
     * Must be called before painting for the caps to match their neighbours; until then both stay
     * null and the tab draws as a lone tab with end caps.
     */
    public void setNextPrev(TabSelector tabPrev, TabSelector tabNext) {
        m_tabPrev = tabPrev;
        m_tabNext = tabNext;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Only the size is used, so rectFull starts at 0,0; all pieces are 33 tall whatever the
        // real height is.
        Dimension d = getSize();
        Rectangle rectFull = new Rectangle(d);
        Rectangle rectLeft = new Rectangle(rectFull.x, rectFull.y, 18, 33);
        Rectangle rectRight =
            new Rectangle(rectFull.x + rectFull.width - 18, rectFull.y, 18, 33);
        // The middle gets whatever is left after both 18-pixel caps, e.g. width 86 leaves 50;
        // below 36 the width goes negative and nothing is filled.
        Rectangle rectMiddle =
            new Rectangle(
                rectFull.x + 18, rectFull.y, (rectFull.width - 18) - 18, 33);
        // The middle is filled before the label so the text lands on top of the fill; the caps use
        // rectangles that do not overlap the middle.
        drawMiddle(g, rectMiddle);
        drawTabLabel(g, rectMiddle);
        drawTabLeftSide(g, rectLeft);
        drawTabRightSide(g, rectRight);
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is text width plus 46 (23 + 5 + 18), e.g. a 40-pixel label asks for 86×33; height
        // is fixed to match the drawn shapes.
        FontMetrics fontm = getFontMetrics(getFont());
        Graphics g = getGraphics();
        Rectangle2D r2d = fontm.getStringBounds(getText(), g);
        // getGraphics returns null while the component is not displayable, so there is only
        // something to dispose once it is shown.
        if (g != null) {
            g.dispose();
        }
        Dimension dim =
            new Dimension(23 + (int) r2d.getWidth() + 5 + 18, 33);
        return dim;
    }

    @Override
    public Dimension getMinimumSize() {
        // 59 wide leaves a 23-pixel middle between the two 18-pixel caps.
        return new Dimension(59, 33);
    }

    private void drawTabLabel(Graphics g, Rectangle rectMiddle) {
        FontMetrics fm = getFontMetrics(getFont());
        Rectangle rectIcon = new Rectangle();
        Rectangle rectText = new Rectangle();
        String text = getText();
        // Centres the text across the middle and aligns it to the bottom, returning the string
        // shortened with an ellipsis if it is too wide, and fills rectText with its box.
        text =
            SwingUtilities.layoutCompoundLabel(
                fm, text, null, SwingConstants.BOTTOM, SwingConstants.CENTER,
                SwingConstants.CENTER, SwingConstants.CENTER, rectMiddle, rectIcon, rectText, 0);
        // Selected tabs use the bright text colour unless skipFlag is set, in which case they fall
        // back to the normal colour.
        if (isSelected()) {
            g.setColor(m_colorSelectedText);
            if (skipFlag) {
                g.setColor(m_colorNormalText);
            }
        } else {
            g.setColor(m_colorNormalText);
        }
        // drawString takes a baseline, so the glyphs end at rectText.y and rise above it; e.g. a
        // 16-pixel font gives rectText.y 17, putting the text over the raised rows above the
        // shadow at 19.
        g.drawString(text, rectText.x, rectText.y);
    }

    /**
     * A selected tab is one solid block in rows 0–29. An unselected one shows highlight, body and
     * shadow on top with the selected colour in rows 20–29. Both end in the 3-pixel strip at
     * 30–32.
     */
    public void drawMiddle(Graphics g, Rectangle rectangle) {
        if (isSelected()) {
            g.setColor(m_colorSelectedTab);
            g.fillRect(rectangle.x + 0, rectangle.y + 0, rectangle.width, 30);
            g.setColor(m_colorNormalTab);
            g.fillRect(rectangle.x + 0, rectangle.y + 30, rectangle.width, 3);
            // With skipFlag set, the selected fill is then overpainted by the unselected pattern
            // below.
            if (!skipFlag) {
                return;
            }
        }
        g.setColor(m_colorTabHighlight);
        g.fillRect(rectangle.x + 0, rectangle.y + 0, rectangle.width, 2);
        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 2, rectangle.width, 17);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, rectangle.width, 3);
        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 0, rectangle.y + 19, rectangle.width, 1);
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 20, rectangle.width, 10);
    }

    /**
     * Picks a left cap: no previous tab gives the row-start shapes; otherwise this tab selected,
     * then previous selected, then neither. skipFlag is read once up front because drawLeftSideNN
     * can change it. When it was set, each drawn shape falls through and the next one paints over
     * it.
     */
    public void drawTabLeftSide(Graphics g, Rectangle rectangle) {
        boolean tempSkipFlag = skipFlag;
        // With no previous tab, the _S or _N shapes are used; the underscore stands for the
        // missing neighbour.
        if (m_tabPrev == null) {
            if (isSelected()) {
                drawLeftSide_S(g, rectangle);
                if (!tempSkipFlag) {
                    return;
                }
            }
            drawLeftSide_N(g, rectangle);
            return;
        }
        // In these names the first letter is the tab on the left and the second the tab on the
        // right, so NS means this tab is the selected right-hand one.
        if (isSelected()) {
            drawLeftSideNS(g, rectangle);
            if (!tempSkipFlag) {
                return;
            }
        }
        // The previous tab is selected, so this cap tucks its raised top under that tab's slope.
        if (m_tabPrev.isSelected()) {
            drawLeftSideSN(g, rectangle);
            if (!tempSkipFlag) {
                return;
            }
        }
        drawLeftSideNN(g, rectangle);
    }

    /**
     * Mirrors drawTabLeftSide for the right edge, using this tab then the next one to pick S_/N_,
     * SN, NS or NN.
     */
    public void drawTabRightSide(Graphics g, Rectangle rectangle) {
        boolean tempSkipFlag = skipFlag;
        // No next tab means this is the last tab, drawn with a closing slope.
        if (m_tabNext == null) {
            if (isSelected()) {
                drawRightSideS_(g, rectangle);
                if (!tempSkipFlag) {
                    return;
                }
            }
            drawRightSideN_(g, rectangle);
            return;
        }
        if (isSelected()) {
            drawRightSideSN(g, rectangle);
            if (!tempSkipFlag) {
                return;
            }
        }
        if (m_tabNext.isSelected()) {
            drawRightSideNS(g, rectangle);
            if (!tempSkipFlag) {
                return;
            }
        }
        drawRightSideNN(g, rectangle);
    }

    /**
     * Closing slope of a selected last tab. The columns get shorter from the top as x grows, and
     * the right 4 pixels keep only rows 19–29 with a shadow pixel run at row 19.
     */
    public void drawRightSideS_(Graphics g, Rectangle rectangle) {
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 0, 2, 30);
        g.fillRect(rectangle.x + 2, rectangle.y + 1, 2, 29);
        g.fillRect(rectangle.x + 4, rectangle.y + 2, 2, 28);
        g.fillRect(rectangle.x + 6, rectangle.y + 3, 1, 27);
        g.fillRect(rectangle.x + 7, rectangle.y + 4, 1, 26);
        g.fillRect(rectangle.x + 8, rectangle.y + 5, 1, 25);
        g.fillRect(rectangle.x + 9, rectangle.y + 7, 1, 23);
        g.fillRect(rectangle.x + 10, rectangle.y + 9, 1, 21);
        g.fillRect(rectangle.x + 11, rectangle.y + 11, 1, 19);
        g.fillRect(rectangle.x + 12, rectangle.y + 14, 1, 16);
        g.fillRect(rectangle.x + 13, rectangle.y + 17, 1, 13);
        g.fillRect(rectangle.x + 14, rectangle.y + 19, 4, 11);
        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);
        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 15, rectangle.y + 19, 3, 1);
    }

    /**
     * This selected tab's slope on the right side. The next tab is unselected, so the selected
     * colour reaches all the way to x 17 as rows 11–29.
     */
    public void drawRightSideSN(Graphics g, Rectangle rectangle) {
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 0, 8, 30);
        g.fillRect(rectangle.x + 8, rectangle.y + 1, 2, 29);
        g.fillRect(rectangle.x + 10, rectangle.y + 2, 2, 28);
        g.fillRect(rectangle.x + 12, rectangle.y + 3, 1, 27);
        g.fillRect(rectangle.x + 13, rectangle.y + 4, 1, 26);
        g.fillRect(rectangle.x + 14, rectangle.y + 5, 1, 25);
        g.fillRect(rectangle.x + 15, rectangle.y + 6, 1, 24);
        g.fillRect(rectangle.x + 16, rectangle.y + 8, 1, 22);
        g.fillRect(rectangle.x + 17, rectangle.y + 11, 1, 19);
        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);
    }

    /**
     * This tab is unselected but the next one is. The body narrows to x 16 and shadow pixels trace
     * the edge where the next tab's slope begins. Rows 20–29 stay in the selected colour to join
     * it.
     */
    public void drawRightSideNS(Graphics g, Rectangle rectangle) {
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 20, 18, 10);
        g.fillRect(rectangle.x + 16, rectangle.y + 18, 1, 2);
        g.fillRect(rectangle.x + 17, rectangle.y + 14, 1, 6);

        g.setColor(m_colorTabHighlight);
        g.fillRect(rectangle.x + 0, rectangle.y + 0, 6, 1);
        g.fillRect(rectangle.x + 0, rectangle.y + 1, 7, 1);

        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 2, 12, 17);
        g.fillRect(rectangle.x + 6, rectangle.y + 0, 2, 1);
        g.fillRect(rectangle.x + 7, rectangle.y + 1, 3, 1);        
        g.fillRect(rectangle.x + 12, rectangle.y + 3, 1, 16);
        g.fillRect(rectangle.x + 13, rectangle.y + 4, 1, 15);
        g.fillRect(rectangle.x + 14, rectangle.y + 5, 1, 14);
        g.fillRect(rectangle.x + 15, rectangle.y + 6, 1, 12);
        g.fillRect(rectangle.x + 16, rectangle.y + 8, 1, 7);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);

        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 0, rectangle.y + 19, 16, 1);
        g.fillRect(rectangle.x + 15, rectangle.y + 18, 1, 2);
        g.fillRect(rectangle.x + 16, rectangle.y + 15, 1, 3);
        g.fillRect(rectangle.x + 17, rectangle.y + 11, 1, 4);
    }

    /**
     * Neither this tab nor the next is selected. The body slopes down to x 17 with a full shadow
     * line at row 19.
     */
    public void drawRightSideNN(Graphics g, Rectangle rectangle) {
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 20, 18, 10);
        g.setColor(m_colorTabHighlight);
        g.fillRect(rectangle.x + 0, rectangle.y + 0, 9, 2);
        g.fillRect(rectangle.x + 9, rectangle.y + 1, 2, 1);
        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 2, 11, 17);
        g.fillRect(rectangle.x + 11, rectangle.y + 1, 1, 18);
        g.fillRect(rectangle.x + 12, rectangle.y + 2, 1, 17);
        g.fillRect(rectangle.x + 13, rectangle.y + 4, 1, 15);
        g.fillRect(rectangle.x + 14, rectangle.y + 5, 1, 14);
        g.fillRect(rectangle.x + 15, rectangle.y + 6, 1, 13);
        g.fillRect(rectangle.x + 16, rectangle.y + 8, 1, 11);
        g.fillRect(rectangle.x + 17, rectangle.y + 11, 1, 8);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);
        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 0, rectangle.y + 19, 18, 1);
    }

    /**
     * Closing slope of an unselected last tab. The body columns shorten toward x 13, while rows
     * 20–29 still run the full 18 pixels.
     */
    public void drawRightSideN_(Graphics g, Rectangle rectangle) {
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 20, 18, 10);

        g.setColor(m_colorTabHighlight);
        g.fillRect(rectangle.x + 0, rectangle.y + 0, 1, 2);

        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 2, 1, 17);
        g.fillRect(rectangle.x + 1, rectangle.y + 0, 1, 19);
        g.fillRect(rectangle.x + 2, rectangle.y + 1, 2, 18);
        g.fillRect(rectangle.x + 4, rectangle.y + 2, 2, 17);
        g.fillRect(rectangle.x + 6, rectangle.y + 3, 1, 16);
        g.fillRect(rectangle.x + 7, rectangle.y + 4, 1, 15);
        g.fillRect(rectangle.x + 8, rectangle.y + 5, 1, 14);
        g.fillRect(rectangle.x + 9, rectangle.y + 7, 1, 12);
        g.fillRect(rectangle.x + 10, rectangle.y + 9, 1, 10);
        g.fillRect(rectangle.x + 11, rectangle.y + 11, 1, 8);
        g.fillRect(rectangle.x + 12, rectangle.y + 14, 1, 5);
        g.fillRect(rectangle.x + 13, rectangle.y + 17, 1, 2);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);

        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 0, rectangle.y + 19, 18, 1);
    }

    /**
     * Opening slope of a selected first tab. Each row starts further right higher up, from x 3 at
     * row 19 to x 16 at row 0, leaving the corner empty.
     */
    public void drawLeftSide_S(Graphics g, Rectangle rectangle) {
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 20, 18, 10);
        g.fillRect(rectangle.x + 3, rectangle.y + 19, 15, 1);
        g.fillRect(rectangle.x + 4, rectangle.y + 17, 14, 2);
        g.fillRect(rectangle.x + 5, rectangle.y + 14, 13, 3);
        g.fillRect(rectangle.x + 6, rectangle.y + 11, 12, 3);
        g.fillRect(rectangle.x + 7, rectangle.y + 9, 11, 2);
        g.fillRect(rectangle.x + 8, rectangle.y + 7, 10, 2);
        g.fillRect(rectangle.x + 9, rectangle.y + 5, 9, 2);
        g.fillRect(rectangle.x + 10, rectangle.y + 4, 8, 1);
        g.fillRect(rectangle.x + 11, rectangle.y + 3, 7, 1);
        g.fillRect(rectangle.x + 12, rectangle.y + 2, 6, 1);
        g.fillRect(rectangle.x + 14, rectangle.y + 1, 4, 1);
        g.fillRect(rectangle.x + 16, rectangle.y + 0, 2, 1);
        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);
        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 0, rectangle.y + 19, 3, 1);
    }

    /**
     * The previous tab is selected and this one is not. The selected colour wraps down the left at
     * x 0–2, and the body with its highlight starts behind it.
     */
    public void drawLeftSideSN(Graphics g, Rectangle rectangle) {
        boolean tempSkipFlag = skipFlag;
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 14, 1, 16);
        g.fillRect(rectangle.x + 1, rectangle.y + 17, 1, 13);
        g.fillRect(rectangle.x + 2, rectangle.y + 19, 1, 11);
        g.fillRect(rectangle.x + 3, rectangle.y + 20, 15, 10);
        g.setColor(m_colorTabHighlight);
        g.fillRect(rectangle.x + 2, rectangle.y + 9, 1, 1);
        g.fillRect(rectangle.x + 3, rectangle.y + 7, 1, 2);
        g.fillRect(rectangle.x + 4, rectangle.y + 5, 1, 3);
        g.fillRect(rectangle.x + 5, rectangle.y + 4, 1, 3);
        g.fillRect(rectangle.x + 6, rectangle.y + 3, 1, 3);
        g.fillRect(rectangle.x + 7, rectangle.y + 3, 1, 2);
        g.fillRect(rectangle.x + 8, rectangle.y + 2, 2, 2);
        g.fillRect(rectangle.x + 10, rectangle.y + 1, 4, 2);
        g.fillRect(rectangle.x + 13, rectangle.y + 0, 5, 2);
        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 1, rectangle.y + 12, 1, 2);
        g.fillRect(rectangle.x + 2, rectangle.y + 10, 1, 7);
        g.fillRect(rectangle.x + 3, rectangle.y + 9, 1, 10);
        g.fillRect(rectangle.x + 4, rectangle.y + 8, 1, 11);
        g.fillRect(rectangle.x + 5, rectangle.y + 7, 1, 12);
        g.fillRect(rectangle.x + 6, rectangle.y + 6, 1, 13);
        g.fillRect(rectangle.x + 7, rectangle.y + 5, 1, 14);
        g.fillRect(rectangle.x + 8, rectangle.y + 4, 2, 15);
        g.fillRect(rectangle.x + 10, rectangle.y + 3, 4, 16);
        g.fillRect(rectangle.x + 14, rectangle.y + 2, 4, 17);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);
        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 0, rectangle.y + 13, 1, 1);
        g.fillRect(rectangle.x + 1, rectangle.y + 11, 1, 1);
        g.fillRect(rectangle.x + 1, rectangle.y + 14, 1, 3);
        g.fillRect(rectangle.x + 2, rectangle.y + 17, 1, 2);
        g.fillRect(rectangle.x + 3, rectangle.y + 19, 15, 1);
        // When skipFlag was set at entry, drawing this shape also increments the static counter on
        // JDialogCentered.
        if (tempSkipFlag) {
            JDialogCentered.sharedFlag++;
        }
    }

    /**
     * This tab is selected and the previous one is not. It fills a rising slope in the selected
     * colour from x 0 at row 11 to a full column at x 9.
     */
    public void drawLeftSideNS(Graphics g, Rectangle rectangle) {
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 11, 1, 19);
        g.fillRect(rectangle.x + 1, rectangle.y + 8, 1, 22);
        g.fillRect(rectangle.x + 2, rectangle.y + 5, 1, 25);
        g.fillRect(rectangle.x + 3, rectangle.y + 4, 1, 26);
        g.fillRect(rectangle.x + 4, rectangle.y + 3, 1, 27);
        g.fillRect(rectangle.x + 5, rectangle.y + 2, 1, 28);
        g.fillRect(rectangle.x + 6, rectangle.y + 1, 3, 29);
        g.fillRect(rectangle.x + 9, rectangle.y + 0, 9, 30);
        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);
        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 0, rectangle.y + 10, 1, 1);
    }

    /**
     * Neither tab is selected. Highlight and body rise diagonally from the lower left, over a
     * shadow line at row 19.
     */
    public void drawLeftSideNN(Graphics g, Rectangle rectangle) {
        boolean tempSkipFlag = skipFlag;
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 20, 18, 10);
        g.setColor(m_colorTabHighlight);
        g.fillRect(rectangle.x + 2, rectangle.y + 9, 1, 1);
        g.fillRect(rectangle.x + 3, rectangle.y + 7, 1, 2);
        g.fillRect(rectangle.x + 4, rectangle.y + 5, 1, 3);
        g.fillRect(rectangle.x + 5, rectangle.y + 4, 1, 3);
        g.fillRect(rectangle.x + 6, rectangle.y + 3, 1, 3);
        g.fillRect(rectangle.x + 7, rectangle.y + 3, 1, 2);
        g.fillRect(rectangle.x + 8, rectangle.y + 2, 2, 2);
        g.fillRect(rectangle.x + 10, rectangle.y + 1, 4, 2);
        g.fillRect(rectangle.x + 13, rectangle.y + 0, 5, 2);
        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 14, 1, 5);
        g.fillRect(rectangle.x + 1, rectangle.y + 17, 1, 2);
        g.fillRect(rectangle.x + 1, rectangle.y + 12, 1, 2);
        g.fillRect(rectangle.x + 2, rectangle.y + 10, 1, 7);
        g.fillRect(rectangle.x + 3, rectangle.y + 9, 1, 10);
        g.fillRect(rectangle.x + 4, rectangle.y + 8, 1, 11);
        g.fillRect(rectangle.x + 5, rectangle.y + 7, 1, 12);
        g.fillRect(rectangle.x + 6, rectangle.y + 6, 1, 13);
        g.fillRect(rectangle.x + 7, rectangle.y + 5, 1, 14);
        g.fillRect(rectangle.x + 8, rectangle.y + 4, 2, 15);
        g.fillRect(rectangle.x + 10, rectangle.y + 3, 4, 16);
        g.fillRect(rectangle.x + 14, rectangle.y + 2, 4, 17);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);
        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 0, rectangle.y + 13, 1, 1);
        g.fillRect(rectangle.x + 1, rectangle.y + 11, 1, 1);
        g.fillRect(rectangle.x + 1, rectangle.y + 14, 1, 3);
        g.fillRect(rectangle.x + 2, rectangle.y + 17, 1, 2);
        g.fillRect(rectangle.x + 0, rectangle.y + 19, 18, 1);
        // Once the shared counter on JDialogCentered is non-zero, each call flips skipFlag
        // relative to its value at entry.
        if (JDialogCentered.sharedFlag != 0) {
            skipFlag = !tempSkipFlag;
        }
    }

    /**
     * Opening slope of an unselected first tab. A diagonal highlight runs from x 4 at row 17 to x
     * 16 at row 0, with the body filling in to its right.
     */
    public void drawLeftSide_N(Graphics g, Rectangle rectangle) {
        g.setColor(m_colorSelectedTab);
        g.fillRect(rectangle.x + 0, rectangle.y + 20, 18, 10);
        g.setColor(m_colorTabHighlight);
        g.fillRect(rectangle.x + 4, rectangle.y + 17, 1, 2);
        g.fillRect(rectangle.x + 5, rectangle.y + 14, 1, 3);
        g.fillRect(rectangle.x + 6, rectangle.y + 11, 1, 3);
        g.fillRect(rectangle.x + 7, rectangle.y + 9, 1, 2);
        g.fillRect(rectangle.x + 8, rectangle.y + 7, 1, 2);
        g.fillRect(rectangle.x + 9, rectangle.y + 5, 1, 3);
        g.fillRect(rectangle.x + 10, rectangle.y + 4, 1, 2);
        g.fillRect(rectangle.x + 11, rectangle.y + 3, 1, 2);
        g.fillRect(rectangle.x + 12, rectangle.y + 2, 2, 2);
        g.fillRect(rectangle.x + 14, rectangle.y + 1, 2, 2);
        g.fillRect(rectangle.x + 16, rectangle.y + 0, 2, 2);
        g.setColor(m_colorNormalTab);
        g.fillRect(rectangle.x + 5, rectangle.y + 17, 1, 2);
        g.fillRect(rectangle.x + 6, rectangle.y + 14, 1, 5);
        g.fillRect(rectangle.x + 7, rectangle.y + 11, 1, 8);
        g.fillRect(rectangle.x + 8, rectangle.y + 9, 1, 10);
        g.fillRect(rectangle.x + 9, rectangle.y + 8, 1, 11);
        g.fillRect(rectangle.x + 10, rectangle.y + 6, 1, 13);
        g.fillRect(rectangle.x + 11, rectangle.y + 5, 1, 14);
        g.fillRect(rectangle.x + 12, rectangle.y + 4, 2, 15);
        g.fillRect(rectangle.x + 14, rectangle.y + 3, 2, 16);
        g.fillRect(rectangle.x + 16, rectangle.y + 2, 2, 17);
        g.fillRect(rectangle.x + 0, rectangle.y + 30, 18, 3);
        g.setColor(m_colorTabShadow);
        g.fillRect(rectangle.x + 0, rectangle.y + 19, 18, 1);
    }
}
