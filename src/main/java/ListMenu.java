/*
 * Shows a vertical menu of text rows inside the shared MenuFrame border, anchored to the bottom of
 * the screen. init measures the strings, fits the list into the available height by whole rows and
 * places the frame. selectNext and selectPrevious move the selection, and updateScroll keeps it
 * visible while flagging rows outside the view. paint does nothing until activate; it then draws
 * the frame, the selection icon and the rows, with per-row blinking and an occasional glitch
 * frame.
 */
import javax.microedition.lcdui.Graphics;

public final class ListMenu extends MenuFrame
{

    private int style = 0;

    private boolean active = false;

    private int height = 0;

    private String[] list;

    public String[] values;

    private int[] listSizes;
    private int[] valuesSizes;
    private int selectedElement = 0;

    private TextRenderer font;
    private TextRenderer disabledFont;

    private int originX;

    private int originY;

    private int totalHeight;

    private boolean[] enabledElements;

    private boolean[] clippedElements;

    /**
     * Per-row paint counters: a row is skipped while its counter is 4-5 or 9-10, and once past 30
     * the counter returns to 11, so the blink does not repeat until resetBlink.
     */
    private int[] blinkWaitTime;

    private int itemCount;

    private int contentHeightFree;

    private int maxContentHeight;

    private int scrollOffset = 0;

    /**
     * Value 2 replaces the selection icon with random lines for one paint and then becomes 3;
     * value 1 hides the row that rolled it for that paint.
     */
    private int glitchMode;

    private int lineCount;

    private int lineY;

    private int yCursor;

    public final void activate()
    {
        if (!active)
        {
            active = true;
            refreshLayout();
        }
    }

    public final void deactivate()
    {
        active = false;
    }

    /**
     * values is only replaced when non-null, so a null keeps the previous array and leaves every
     * valuesSizes entry at 0. Every row starts enabled.
     */
    public final void init(int posX, int availableHeight, int selectedOption, TextRenderer aFont, TextRenderer aDisabledFont, String[] list, String[] values, int style)
    {
        this.style = style;
        this.list = list;
        if (values != null)
        {
            this.values = values;
        }
        itemCount = this.list.length;
        clippedElements = new boolean[itemCount];
        maxContentHeight = availableHeight;
        contentHeightFree = maxContentHeight - (rowHeight << 1);
        totalHeight = itemCount * iconHeight + (rowHeight << 1);
        height = itemCount * iconHeight;
        // Too tall, so the body is cut to whole rows. With rowHeight 18, iconHeight 20, 10 items
        // and availableHeight 150, the full size 236 exceeds 150, the free space is 114 and height
        // becomes 100, which shows five rows.
        if (totalHeight > maxContentHeight)
        {
            scrollOffset = 0;
            totalHeight = maxContentHeight;
            height = contentHeightFree / iconHeight * iconHeight;
        }
        selectedElement = selectedOption;
        font = aFont;
        disabledFont = aDisabledFont;
        listSizes = new int[itemCount];
        valuesSizes = new int[itemCount];
        enabledElements = new boolean[itemCount];
        blinkWaitTime = new int[itemCount];
        originX = posX;
        totalHeight = height + (rowHeight << 1);
        // The menu's bottom edge meets the screen's bottom; contentTop is a MenuFrame static, so
        // setting it here affects every menu.
        originY = MainCanvas.screenHeight - totalHeight;
        contentTop = rowHeight;
        for (int i = 0; i < itemCount; i++)
        {
            listSizes[i] = aFont.stringWidth(this.list[i]);
            enabledElements[i] = true;
        }
        if (values != null)
        {
            for (int i = 0; i < itemCount; i++)
            {
                valuesSizes[i] = aFont.stringWidth(this.values[i]);
                enabledElements[i] = true;
            }
        }
        updateScroll();
        setPosition(posX, originY, height);
    }

    public final int getOriginX()
    {
        return originX;
    }

    public final int getOriginY()
    {
        return originY;
    }

    public final int getTotalHeight()
    {
        return totalHeight;
    }

    public final void setOrigin(int newX, int newY)
    {
        setPosition(newX, newY, height);
        originX = newX;
        originY = newY;
    }

    /**
     * Moves scrollOffset just enough to bring the selected row inside the body, from originY +
     * rowHeight down to that plus height. It then marks a row clipped unless its bottom edge lies
     * in that range. In the five-row example, selecting row 5 puts its bottom 20 pixels below the
     * body, so scrollOffset grows by 20 and row 0, whose bottom now equals the top edge, becomes
     * clipped.
     */
    private void updateScroll()
    {
        yCursor = originY + contentTop + selectedElement * iconHeight - scrollOffset;
        if (yCursor + iconHeight > originY + rowHeight + height) {
            scrollOffset += yCursor + iconHeight - (originY + rowHeight + height);
        }
        if (yCursor < originY + rowHeight) {
            scrollOffset -= originY + rowHeight - yCursor;
        }
        for (int i = 0; i < itemCount; i++) {
            if ((originY + contentTop + i * iconHeight - scrollOffset + iconHeight <= originY + rowHeight + height) && (originY + contentTop + i * iconHeight - scrollOffset + iconHeight > originY + rowHeight))
            {
                clippedElements[i] = false;
            }
            else {
                clippedElements[i] = true;
            }
        }
    }

    public final void enableItem(int aItem)
    {
        enabledElements[aItem] = true;
    }

    public final void disableItem(int aItem)
    {
        enabledElements[aItem] = false;
    }

    public final boolean isItemEnabled(int aItem)
    {
        return enabledElements[aItem];
    }

    public final int getSelected()
    {
        return selectedElement;
    }

    public final void selectNext()
    {
        if (selectedElement < list.length - 1)
        {
            selectedElement += 1;
            updateScroll();
        }
    }

    public final void selectPrevious()
    {
        if (selectedElement > 0)
        {
            selectedElement -= 1;
            updateScroll();
        }
    }

    /**
     * A fresh zeroed array restarts every row's blink sequence.
     */
    public final void resetBlink()
    {
        blinkWaitTime = new int[itemCount];
    }

    public final void paint(Graphics g, boolean drawArrows)
    {
        if (!active) {
            return;
        }
        // MenuFrame keeps a single shared position, so it is set again before the frame is drawn
        // for this menu; clipped first and last rows tell the frame which arrow frames to use.
        setPosition(originX, originY, height);
        paintFrame(g, drawArrows, clippedElements[0], clippedElements[(itemCount - 1)]);

        g.setClip(originX, originY, width, height + (rowHeight << 1));

        yCursor = originY + contentTop + selectedElement * iconHeight - scrollOffset;

        if (glitchMode != 2) {
            paintIcon(g, iconX, yCursor);
        }
        // Draws RandomUtil.nextInt(10) lines at odd offsets, moving even picks up one. It then
        // sets mode 3 so the glitch lasts one paint, and refreshLayout makes the frame repaint
        // next time.
        if (glitchMode == 2)
        {
            lineCount = RandomUtil.nextInt(10);

            g.setColor(3359846);
            for (int e = 0; e < lineCount; e++) {
                lineY = RandomUtil.nextInt(height - 1);

                if (lineY % 2 == 0) {
                    lineY--;
                }
                g.drawLine(originX + 11, originY + contentTop + lineY, originX + width - 8, originY + contentTop + lineY);
            }
            glitchMode = 3;

            MenuFrame.refreshLayout();
        }
        for (int e = 0; e < list.length; e++)
        {
            blinkWaitTime[e] += 1;
            if (((blinkWaitTime[e] <= 3) || (blinkWaitTime[e] > 5)) && ((blinkWaitTime[e] <= 8) || (blinkWaitTime[e] > 10)))
            {
                // Every 20 paints a row rerolls glitchMode; rows whose counters agree all roll in
                // the same paint, and only the last roll carries into the next paint.
                if (blinkWaitTime[e] > 30)
                {
                    blinkWaitTime[e] = 11;

                    glitchMode = RandomUtil.nextInt(17);
                    if (glitchMode == 1) {
                        continue;
                    }
                }
                if (!clippedElements[e])
                {
                    // Style 0 centres the label across the selection icon's width; style 1 puts
                    // the label 10 pixels in from the left and right-aligns the value 10 pixels
                    // from the right edge. Both centre the text vertically within its row.
                    if (style == 0)
                    {
                        if (enabledElements[e])
                        {
                            font.drawText(g, iconX + (iconWidth - listSizes[e] >> 1), originY - scrollOffset + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), list[e]);
                        }
                        else {
                            disabledFont.drawText(g, iconX + (iconWidth - listSizes[e] >> 1), originY - scrollOffset + contentTop + e * iconHeight + (iconHeight - disabledFont.getHeight() >> 1), list[e]);
                        }
                    }
                    else if (style == 1)
                    {
                        if (enabledElements[e])
                        {
                            font.drawText(g, iconX + 10, originY - scrollOffset + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), list[e]);

                            font.drawText(g, iconX + iconWidth - 10 - valuesSizes[e], originY - scrollOffset + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), values[e]);
                        }
                        else
                        {
                            disabledFont.drawText(g, iconX + 10, originY - scrollOffset + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), list[e]);

                            disabledFont.drawText(g, iconX + iconWidth - 10 - valuesSizes[e], originY - scrollOffset + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), values[e]);
                        }
                    }
                }
            }
        }
    }
}
