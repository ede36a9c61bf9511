/*
 * Holds the static geometry and images for a bordered menu panel 216 pixels wide and for a label
 * bar built from left, middle and right images. setSprites must run first to load images and
 * sizes, and setPosition then records where the panel goes. paintFrame draws the panel only once
 * after each refreshLayout, because it clears needsRepaint. Every field is static, so all menus
 * share one position and one repaint flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MenuFrame
{

    public static int rowHeight;

    public static int width;

    public static int offsetX;

    private static int cornerWidth;

    private static int rightCapWidth;

    private static int tileWidth;

    public static int barHeight;

    public static int iconWidth;

    public static int iconHeight;

    public static int iconX;

    private static int markerHeight;

    public static int contentTop;

    private static Sprite tileSprite;

    private static Image middleImage;

    private static Image leftImage;
    private static Image rightImage;
    private static Image iconImage;
    private static Sprite markerSprite;
    public static boolean ready = false;

    private static boolean needsRepaint = true;

    private static int index = 0;

    private static int x = 0;

    public static int y = 0;

    private static int bodyHeight = 0;

    private static int tileCount = 0;

    private static int labelTextWidth = 0;
    private static int[] savedClip = new int[4];

    private static int labelX;
    private static int labelY;
    private static int labelRight = -1;

    private static int measuredWidth = 0;

    public static void setSprites(Sprite middleSprite, Image rowImage, Image cornerImage, Image capImage, Image selectionImage, Sprite arrowSprite)
    {
        ready = true;

        // Subtraction binds tighter than the shift, so this is (screenWidth - 216) / 2, for
        // example 12 on a 240-pixel screen.
        offsetX = MainCanvas.screenWidth - 216 >> 1;

        tileSprite = middleSprite;
        middleImage = rowImage;
        leftImage = cornerImage;
        rightImage = capImage;
        iconImage = selectionImage;
        markerSprite = arrowSprite;

        iconWidth = selectionImage.getWidth();
        iconHeight = selectionImage.getHeight();

        cornerWidth = cornerImage.getWidth();

        rightCapWidth = capImage.getWidth();

        tileWidth = rowImage.getWidth();

        barHeight = cornerImage.getHeight();

        rowHeight = 18;
        width = 216;
        markerHeight = markerSprite.getHeight();

        // Centres the selection icon within the panel width at the current x.
        iconX = x + (width - iconWidth >> 1);
    }

    public static void refreshLayout()
    {
        offsetX = MainCanvas.screenWidth - 216 >> 1;
        needsRepaint = true;
    }

    public static void paintFrame(Graphics g, boolean drawArrows, boolean drawUpArrow, boolean drawDownArrow)
    {
        ClipState.resetClip(g);
        // Skipped until refreshLayout sets needsRepaint again, so the border is drawn once and
        // later paints leave it as it is.
        if (!needsRepaint) {
            return;
        }
        g.setClip(x, y, width, rowHeight);

        tileSprite.setFrame(0);
        tileSprite.setPosition(x, y);
        tileSprite.paint(g);

        g.setClip(x, y + rowHeight, width, bodyHeight);
        tileSprite.setFrame(1);

        // Body rows are tiled until they cover bodyHeight, with the clip trimming the last one:
        // for bodyHeight 100 and rowHeight 18, rows 0 to 5 are drawn, covering 108 pixels.
        for (index = 0; index * rowHeight <= bodyHeight; index += 1) {
            tileSprite.setPosition(x, y + rowHeight + index * rowHeight);
            tileSprite.paint(g);
        }
        if (drawArrows)
        {
            // Frame 1 of the marker is used when the matching flag is true, frame 0 otherwise; the
            // markers sit just right of the icon at the top and bottom of the body.
            if (drawUpArrow) {
                markerSprite.setFrame(1);
            } else {
                markerSprite.setFrame(0);
            }
            markerSprite.setPosition(iconX + iconWidth + 1, y + rowHeight);
            markerSprite.paint(g);

            if (drawDownArrow) {
                markerSprite.setFrame(1);
            } else {
                markerSprite.setFrame(0);
            }
            markerSprite.setPosition(iconX + iconWidth + 1, y + rowHeight + bodyHeight - markerHeight);
            markerSprite.paint(g);
        }
        g.setClip(x, y + rowHeight + bodyHeight, width, rowHeight);
        tileSprite.setFrame(2);
        tileSprite.setPosition(x, y + rowHeight + bodyHeight);
        tileSprite.paint(g);
        needsRepaint = false;
        ClipState.restoreClip(g);
    }

    /**
     * Stores the shared panel position and body height and recentres the icon; ListMenu calls it
     * on every paint, so the last caller's values are the ones in effect.
     */
    public static void setPosition(int posX, int posY, int heightAbove)
    {
        x = posX;
        y = posY;
        bodyHeight = heightAbove;

        iconX = x + (width - iconWidth >> 1);
        MenuNavigator.refreshBounds();
    }

    public static void paintLabel(Graphics g, String text, TextRenderer textFont, int x, int y)
    {
        savedClip[0] = g.getClipX();
        savedClip[1] = g.getClipY();
        savedClip[2] = g.getClipWidth();
        savedClip[3] = g.getClipHeight();

        // Each piece is drawn under its own clip, so the middle tiles, which can overrun the text
        // width, never spill onto the caps; the caller's clip is saved first and restored at the
        // end.
        g.setClip(x, y, cornerWidth, barHeight);
        labelTextWidth = textFont.stringWidth(text);
        labelTextWidth += 12;

        // One tile more than fits covers the whole area: 62 pixels of text area with 16-pixel
        // tiles gives 4 tiles, or 64 pixels.
        tileCount = labelTextWidth / tileWidth + 1;

        g.drawImage(leftImage, x, y, 0);
        g.setClip(x + cornerWidth, y, labelTextWidth, barHeight);
        for (int i = 0; i < tileCount; i++) {
            g.drawImage(middleImage, x + cornerWidth + i * tileWidth, y, 0);
        }
        textFont.drawText(g, x + cornerWidth - 2 + 6, y + (barHeight - textFont.getHeight() >> 1), text);
        g.setClip(x + cornerWidth + labelTextWidth, y, rightCapWidth, barHeight);
        g.drawImage(rightImage, x + cornerWidth + labelTextWidth, y, 0);
        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        labelX = x;
        labelY = y;

        // This is a width measured from labelX, equal to what measureLabel returns for the same
        // text and font.
        labelRight = (cornerWidth + rightCapWidth + labelTextWidth);
    }

    public static int getLabelX()
    {
        return labelX;
    }

    public static int getLabelY()
    {
        return labelY;
    }

    public static int getLabelRight()
    {
        return labelRight;
    }

    /**
     * Returns the full width paintLabel would draw: the text width, 12 pixels of padding and both
     * end caps.
     */
    public static int measureLabel(String text, TextRenderer textFont)
    {
        measuredWidth = textFont.stringWidth(text);
        measuredWidth += 12;
        measuredWidth += cornerWidth + rightCapWidth;
        return measuredWidth;
    }

    public static int getBarHeight()
    {
        return barHeight;
    }

    public static void paintIcon(Graphics g, int x, int y)
    {
        g.drawImage(iconImage, x, y, 0);
    }
}
