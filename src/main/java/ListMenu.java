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

    private int iX;

    private int iY;

    private int lH;

    private boolean[] enabledElements;

    private boolean[] clippedElements;

    private int[] blinkWaitTime;

    private int iS;

    private int contentHeightFree;

    private int maxContentHeight;

    private int MH = 0;

    private int glitchMode;

    private int r;

    private int ytmp;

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

    public final void init(int posX, int availableHeight, int selectedOption, TextRenderer aFont, TextRenderer aDisabledFont, String[] list, String[] values, int style)
    {
        this.style = style;
        this.list = list;
        if (values != null)
        {
            this.values = values;
        }
        iS = this.list.length;
        clippedElements = new boolean[iS];
        maxContentHeight = availableHeight;
        contentHeightFree = maxContentHeight - (rowHeight << 1);
        lH = iS * iconHeight + (rowHeight << 1);
        height = iS * iconHeight;
        if (lH > maxContentHeight)
        {
            MH = 0;
            lH = maxContentHeight;
            height = contentHeightFree / iconHeight * iconHeight;
        }
        selectedElement = selectedOption;
        font = aFont;
        disabledFont = aDisabledFont;
        listSizes = new int[iS];
        valuesSizes = new int[iS];
        enabledElements = new boolean[iS];
        blinkWaitTime = new int[iS];
        iX = posX;
        lH = height + (rowHeight << 1);
        iY = MainCanvas.screenHeight - lH;
        contentTop = rowHeight;
        for (int i = 0; i < iS; i++)
        {
            listSizes[i] = aFont.stringWidth(this.list[i]);
            enabledElements[i] = true;
        }
        if (values != null)
        {
            for (int i = 0; i < iS; i++)
            {
                valuesSizes[i] = aFont.stringWidth(this.values[i]);
                enabledElements[i] = true;
            }
        }
        updateScroll();
        setPosition2(posX, iY, height);
    }

    public final int getOriginX()
    {
        return iX;
    }

    public final int getOriginY()
    {
        return iY;
    }

    public final int getHeight2()
    {
        return lH;
    }

    public final void setOrigin(int newX, int newY)
    {
        setPosition2(newX, newY, height);
        iX = newX;
        iY = newY;
    }

    private void updateScroll()
    {
        yCursor = iY + contentTop + selectedElement * iconHeight - MH;
        if (yCursor + iconHeight > iY + rowHeight + height) {
            MH += yCursor + iconHeight - (iY + rowHeight + height);
        }
        if (yCursor < iY + rowHeight) {
            MH -= iY + rowHeight - yCursor;
        }
        for (int i = 0; i < iS; i++) {
            if ((iY + contentTop + i * iconHeight - MH + iconHeight <= iY + rowHeight + height) && (iY + contentTop + i * iconHeight - MH + iconHeight > iY + rowHeight))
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

    public final void resetBlink()
    {
        blinkWaitTime = new int[iS];
    }

    public final void paint(Graphics g, boolean drawArrows)
    {
        if (!active) {
            return;
        }
        setPosition2(iX, iY, height);
        paintFrame(g, drawArrows, clippedElements[0], clippedElements[(iS - 1)]);

        g.setClip(iX, iY, width, height + (rowHeight << 1));

        yCursor = iY + contentTop + selectedElement * iconHeight - MH;

        if (glitchMode != 2) {
            paintIcon(g, iconX, yCursor);
        }
        if (glitchMode == 2)
        {
            r = RandomUtil.nextInt(10);

            g.setColor(3359846);
            for (int e = 0; e < r; e++) {
                ytmp = RandomUtil.nextInt(height - 1);

                if (ytmp % 2 == 0) {
                    ytmp--;
                }
                g.drawLine(iX + 11, iY + contentTop + ytmp, iX + width - 8, iY + contentTop + ytmp);
            }
            glitchMode = 3;

            MenuFrame.refreshLayout();
        }
        for (int e = 0; e < list.length; e++)
        {
            blinkWaitTime[e] += 1;
            if (((blinkWaitTime[e] <= 3) || (blinkWaitTime[e] > 5)) && ((blinkWaitTime[e] <= 8) || (blinkWaitTime[e] > 10)))
            {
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
                    if (style == 0)
                    {
                        if (enabledElements[e])
                        {
                            font.drawText(g, iconX + (iconWidth - listSizes[e] >> 1), iY - MH + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), list[e]);
                        }
                        else {
                            disabledFont.drawText(g, iconX + (iconWidth - listSizes[e] >> 1), iY - MH + contentTop + e * iconHeight + (iconHeight - disabledFont.getHeight() >> 1), list[e]);
                        }
                    }
                    else if (style == 1)
                    {
                        if (enabledElements[e])
                        {
                            font.drawText(g, iconX + 10, iY - MH + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), list[e]);

                            font.drawText(g, iconX + iconWidth - 10 - valuesSizes[e], iY - MH + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), values[e]);
                        }
                        else
                        {
                            disabledFont.drawText(g, iconX + 10, iY - MH + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), list[e]);

                            disabledFont.drawText(g, iconX + iconWidth - 10 - valuesSizes[e], iY - MH + contentTop + e * iconHeight + (iconHeight - font.getHeight() >> 1), values[e]);
                        }
                    }
                }
            }
        }
    }
}
