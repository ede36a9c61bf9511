import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ShopPanel
{
    //images
    //main panel frame
    private static Image topFrame;
    private static Image midFrame;
    private static Image botFrame;
    //panel tile, repeated into the buffers
    private static Image tileImg;
    //background graphics
    private static Image bg;
    private static Image buffU;
    private static Image buffL;
    private static Image lock;
    //pip sprite
    private static Sprite ps;

    //widths
    private static int frameWidth;
    private static int imgw;
    private static int panelWidth;
    private static int tileHeight;
    private static int tileWidth;
    private static int halfTileWidth;

    //heights of the opened upper and lower panel parts
    private static int midX;
    private static int midY;

    private static int slideX = 0;
    private static int topMoveY = 0;
    public static int panelMargin = 26;

    private static int halfImgWidth;
    private static int halfImgHeight;
    private static int pipHeight;
    private static int pipWidth;

    //visibility flags
    private static boolean si = false;
    private static boolean sI = false;
    private static boolean cC = false;

    //0 - full panel slide
    //1 - panel open/hide
    //2 - steady state
    //3 - partial hide
    private static int state = -1;
    private static int subState = 0;

    private static int targetX;
    private static int baseY;
    private static int lateX;
    private static int selectedItem;

    //pixels of the six item images
    private static int[] ref3, ref4, ref5, grenade, rollBuf0, rollBuf1;
    private static int pixelCount;
    private static int spWidth;
    private static int ranck;

    private static TextRenderer tr;

    public static int sheetWidth = 0;

    private static boolean er = false;
    private static boolean bC = false;
    private static boolean pr = false;
    private static boolean bL = false;

    //frame counters
    private static int cF = 0;
    private static int glitchFrames = 0;
    private static int rollChoice = 0;
    private static int glitchMode = 0;

    //clipping array
    private static int[] savedClip = new int[4];

    private static int selectedStat = 0;
    private static int pipX = 0;
    private static int pipRx = 0;
    private static int pipY = 0;

    private static String priceString = "";

    //horizontal shifts of the item rows while glitching
    private static int[] rowOffsets;
    private static int rowRoll;

    public static final void init(int yCoord, Image imageA, Image imageB, Image imageC, Image panelTile, Image boxTile,
            Image itemSheet, Image lockImage, TextRenderer renderer, Sprite pipSprite, int screenWidth, int unused)
    {
        //loads frame images
        topFrame = Image.createImage(imageA, 0, 0, 228, 46, 0);
        midFrame = Image.createImage(imageA, 0, 46, 228, 52, 0);
        botFrame = Image.createImage(imageA, 0, 98, 228, 16, 0);
        sheetWidth = imageA.getWidth();
        tr = renderer;
        spWidth = itemSheet.getWidth();

        //the item sheet holds six images stacked vertically
        ranck = itemSheet.getHeight() / 6;
        rowOffsets = new int[ranck];
        pixelCount = ranck * spWidth;

        ref3 = new int[pixelCount];
        ref4 = new int[pixelCount];
        ref5 = new int[pixelCount];
        grenade = new int[pixelCount];
        rollBuf0 = new int[pixelCount];
        rollBuf1 = new int[pixelCount];

        tileImg = panelTile;
        bg = boxTile;
        lock = lockImage;
        ps = pipSprite;
        pipHeight = pipSprite.getHeight();
        pipWidth = ps.getWidth();

        itemSheet.getRGB(ref3, 0, spWidth, 0, 0, spWidth, ranck);
        itemSheet.getRGB(ref4, 0, spWidth, 0, 1 * ranck, spWidth, ranck);
        itemSheet.getRGB(ref5, 0, spWidth, 0, 2 * ranck, spWidth, ranck);
        itemSheet.getRGB(grenade, 0, spWidth, 0, 3 * ranck, spWidth, ranck);
        itemSheet.getRGB(rollBuf0, 0, spWidth, 0, 4 * ranck, spWidth, ranck);
        itemSheet.getRGB(rollBuf1, 0, spWidth, 0, 5 * ranck, spWidth, ranck);

        targetX = screenWidth >> 1;// half the screenwidth
        baseY = yCoord;

        halfTileWidth = (tileWidth = panelTile.getWidth()) >> 1;
        imgw = (frameWidth = imageA.getWidth()) >> 1;
        tileHeight = panelTile.getHeight();
        panelWidth = panelTile.getWidth();
        halfImgWidth = spWidth >> 1;
        halfImgHeight = ranck >> 1;

        lateX = -frameWidth;
        slideX = -frameWidth;
        midX = 0;
        midY = 0;
        selectedItem = 0;

        Graphics g2 = (buffU = Image.createImage(panelWidth, 84)).getGraphics();
        int i = 0;

        while(i < 42)
        {
            g2.drawImage(tileImg, 0, i++ * tileHeight, 0);
        }

        Graphics g3 = (buffL = Image.createImage(panelWidth, 30)).getGraphics();

        i = 0;
        while(i < 15)
        {
            g3.drawImage(tileImg, 0, i++ * tileHeight, 0);
        }

        System.gc();
    }

    public static final boolean isVisibleNotOpening()
    {
        if(si && !sI)
        {
            return true;
        }
        return false;
    }

    public static final boolean isVisible()
    {
        if(si && sI || si && !sI)
        {
            return true;
        }
        return false;
    }

    public static final int getSelectedItem()
    {
        return selectedItem;
    }

    public static final int getSelectedIndex()
    {
        return selectedStat;
    }

    public static final void open()
    {
        sI = true;
        cC = false;
        si = true;

        bC = false;

        state = 0;
    }

    public static final void close()
    {
        er = false;

        cC = true;
        sI = false;
        si = true;
        state = 1;
    }

    public static final boolean isHidden()
    {
        if(!si)
        {
            return true;
        }
        return false;
    }

    public static final void selectItem(int b, int d1)
    {
        er = true;
        sI = false;
        cC = true;
        state = 1;
        subState = 0;

        if(d1 == -1)
        {
            return;
        }

        selectedItem = d1;
        if(d1 >= 6)
        {
            selectedItem = 5;
        }

        if(d1 < 0)
        {
            selectedItem = 0;
        }
    }

    public static final void selectSlot(int a)
    {
        er = true;
        selectedStat = a;
        sI = false;
        cC = true;
        state = 3;
    }

    public static final void update()
    {
        if(!si)
        {
            return;
        }

        switch(state)
        {
        case 0:
            if(sI)
            {
                if(slideX != targetX - imgw)
                {
                    if(!bC)
                    {
                        if(slideX + 22 < targetX - imgw)
                        {
                            slideX += 22;
                        }
                        else
                        {
                            slideX = targetX - imgw + 10;
                        }
                    }
                    //bounces back after overshooting the target
                    else
                    {
                        slideX -= 5;
                    }

                    if(slideX > targetX - imgw)
                    {
                        bC = true;
                    }
                }
                else
                {
                    state = 1;
                }
            }
            else if(cC)
            {
                slideX -= 30;
                if(slideX <= lateX)
                {
                    state = 2;
                    si = false;
                }
            }
            break;

        case 1:
            if(sI)
            {
                if(midX < 84)
                {
                    midX += 14;
                }
                else
                {
                    midX = 84;
                }
                if(midY < 30)
                {
                    midY += 14;
                }
                if(midY > 30)
                {
                    midY = 30;
                }
                if(midX == 84 && midY == 30)
                {
                    state = 2;

                    MenuNavigator.refreshBounds();
                }
            }
            else if(cC)
            {
                midX -= 14;
                if(midX <= 0)
                {
                    midX = 0;
                }
                midY -= 14;
                if(midY <= 0)
                {
                    midY = 0;
                }
                if(midX == 0 && midY == 0)
                {
                    if(!er)
                    {
                        state = 0;
                    }
                    else
                    {
                        state = 1;
                        sI = true;
                    }
                }
            }
            topMoveY = baseY - panelMargin - midX - 10 - 36;
            break;

        case 2:
            cF++;
            if(cF > 3 && cF <= 5)
            {
                bL = true;
            }
            else
            {
                bL = false;
            }

            if(cF > 30)
            {
                cF = 6;
                rollChoice = RandomUtil.nextInt(6);

                switch(rollChoice)
                {
                case 2:
                    bL = true;
                    break;

                case 3:
                    glitchMode = RandomUtil.nextInt(2);
                    pr = true;
                }
            }

            if(glitchFrames >= 3)
            {
                pr = false;
                glitchFrames = 0;
            }

            break;

        case 3:
            if(sI)
            {
                if(midY < 30)
                {
                    midY += 14;
                }
                if(midY > 30)
                {
                    midY = 30;
                }
                if(midY == 30)
                {
                    state = 2;
                    MenuNavigator.refreshBounds();
                }
            }
            else if(cC)
            {
                midY -= 14;
                if(midY <= 0)
                {
                    midY = 0;
                }
                if(midY == 0)
                {
                    if(!er)
                    {
                        state = 0;
                    }
                    else
                    {
                        state = 1;
                        sI = true;
                    }
                }
            }
            topMoveY = baseY - panelMargin - midX - 10 - 36;
            break;
        }
    }

    private static final void drawPanel(int x, int y, int upper, int lower, Graphics g)
    {
        g.drawImage(topFrame, x, y - panelMargin - 46 - upper, 0);
        g.drawImage(midFrame, x, y - panelMargin, 0);
        g.drawImage(botFrame, x, y + panelMargin + lower, 0);

        g.setClip(x + 14, y - panelMargin - upper, tileWidth, upper);
        //first part of panel box
        g.drawImage(buffU, x + 14, y - panelMargin - 84, 0);

        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setFrame(0);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setPosition(x + 14 + 7 - 3, y - panelMargin - 42);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].paint(g);

        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setFrame(1);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setPosition(x + 14 +
               buffU.getWidth() - 5 - 3, y - panelMargin - 42);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].paint(g);
        g.setClip(x + 14, y + panelMargin, tileWidth, lower);

        g.drawImage(buffL, x + 14, y + panelMargin, 0);

        g.setClip(x, y, buffU.getWidth(), lower + (panelMargin << 1));

        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setFrame(3);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setPosition(x + 14 + (buffU.getWidth() >> 1) - 3, y + (panelMargin >> 1));
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].paint(g);

        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setFrame(2);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setPosition(x + 14 + (buffU.getWidth() >> 1) - 3, y + panelMargin + lower + 5);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].paint(g);
    }

    public static int getSlideX()
    {
        return slideX;
    }

    public static int getTopY()
    {
        return baseY - panelMargin - midX;
    }

    public static int getOpenHeight()
    {
        return midX;
    }

    public static int getBaseY()
    {
        return baseY;
    }

    public static int getStatIndex()
    {
        return selectedStat;
    }

    public static final void paint4(Graphics g)
    {
        if(!si)
        {
            return;
        }

        savedClip[0] = g.getClipX();
        savedClip[1] = g.getClipY();
        savedClip[2] = g.getClipWidth();
        savedClip[3] = g.getClipHeight();

        switch(state)
        {
        case 0:
            g.drawImage(topFrame, slideX, baseY - 46 - panelMargin, 0);
            g.drawImage(midFrame, slideX, baseY - panelMargin, 0);
            g.drawImage(botFrame, slideX, baseY + panelMargin, 0);
            break;

        case 1:
            Hud.markDirty();
            drawPanel(slideX, baseY, midX, midY, g);

            cF = 0;
            break;

        case 2:
            sI = false;
            cC = false;

            drawPanel(slideX, baseY, midX, midY, g);

            //blink frame: the contents are skipped
            if(bL)
            {
                bL = false;
                break;
            }

            switch(subState)
            {
            case 0:
                g.setClip(slideX + 14, topMoveY + 46, tileWidth, 84);
                g.drawImage(bg, slideX + 176, topMoveY + 47, 0);

                if(!Upgrades.isUnlocked(selectedItem))
                {
                    g.drawImage(lock, slideX + 176 - lock.getWidth(), topMoveY + 47, 0);
                }

                if(!pr)
                {
                    switch(selectedItem)
                    {
                    case 0:
                        g.drawRGB(ref3, 0, spWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, spWidth, ranck, true);
                        break;

                    case 1:
                        g.drawRGB(ref4, 0, spWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, spWidth, ranck, true);
                        break;

                    case 2:
                        g.drawRGB(ref5, 0, spWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, spWidth, ranck, true);
                        break;

                    case 3:
                        g.drawRGB(grenade, 0, spWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, spWidth, ranck, true);
                        break;

                    case 4:
                        g.drawRGB(rollBuf0, 0, spWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, spWidth, ranck, true);
                        break;

                    case 5:
                        g.drawRGB(rollBuf1, 0, spWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, spWidth, ranck, true);
                        break;
                    }
                }
                else
                {
                    switch(selectedItem)
                    {
                    case 0:
                        drawRandomGun(g, ref3, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 1:
                        drawRandomGun(g, ref4, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 2:
                        drawRandomGun(g, ref5, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 3:
                        drawRandomGun(g, grenade, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 4:
                        drawRandomGun(g, rollBuf0, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 5:
                        drawRandomGun(g, rollBuf1, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;
                    }
                    glitchFrames++;
                }

                g.setClip(slideX + 14, baseY + panelMargin, tileWidth, midY);
                pipX = slideX + 14 + halfTileWidth - 70;
                pipRx = slideX + 14 + halfTileWidth + 70;
                pipY = baseY + panelMargin + (midY >> 1);

                if(Upgrades.isUnlocked(selectedItem))
                {
                    tr.drawText(g, pipX, pipY + 1, Upgrades.priceLabel);

                    switch(selectedItem)
                    {
                    case 0:
                        if(selectedStat >= Upgrades.weaponMaxLevels.length)
                        {
                            selectedStat = 0;
                        }
                        if(selectedStat < 0)
                        {
                            selectedStat = Upgrades.weaponMaxLevels.length - 1;
                        }

                        switch(selectedStat)
                        {
                        case 0:
                            drawStatRow(g, Upgrades.damageLabel, Upgrades.weaponMaxLevels, selectedStat, Upgrades.weaponLevels);
                            break;

                        case 1:
                            drawStatRow(g, Upgrades.rangeLabel, Upgrades.weaponMaxLevels, selectedStat, Upgrades.weaponLevels);
                            break;

                        case 2:
                            drawStatRow(g, Upgrades.speedLabel, Upgrades.weaponMaxLevels, selectedStat, Upgrades.weaponLevels);
                            break;

                        case 3:
                            drawStatRow(g, Upgrades.coolingLabel, Upgrades.weaponMaxLevels, selectedStat, Upgrades.weaponLevels);
                            break;
                        }
                        priceString = Upgrades.weaponCosts[selectedStat] + ",-";
                        break;

                    case 1:
                        if(selectedStat >= Upgrades.modMaxLevels.length)
                        {
                            selectedStat = 0;
                        }
                        if(selectedStat < 0)
                        {
                            selectedStat = Upgrades.modMaxLevels.length - 1;
                        }

                        switch(selectedStat)
                        {
                        case 0:
                            drawStatRow(g, Upgrades.damageLabel, Upgrades.modMaxLevels, selectedStat, Upgrades.modLevels);
                            break;

                        case 1:
                            drawStatRow(g, Upgrades.splashDamageLabel, Upgrades.modMaxLevels, selectedStat, Upgrades.modLevels);
                            break;

                        case 2:
                            drawStatRow(g, Upgrades.splashRangeLabel, Upgrades.modMaxLevels, selectedStat, Upgrades.modLevels);
                            break;

                        case 3:
                            drawStatRow(g, Upgrades.rangeLabel, Upgrades.modMaxLevels, selectedStat, Upgrades.modLevels);
                            break;

                        case 4:
                            drawStatRow(g, Upgrades.speedLabel, Upgrades.modMaxLevels, selectedStat, Upgrades.modLevels);
                            break;
                        }
                        priceString = Upgrades.modCosts[selectedStat] + ",-";
                        break;

                    case 2:
                        if(selectedStat >= Upgrades.coreMaxLevels.length)
                        {
                            selectedStat = 0;
                        }
                        if(selectedStat < 0)
                        {
                            selectedStat = Upgrades.coreMaxLevels.length - 1;
                        }

                        switch(selectedStat)
                        {
                        case 0:
                            drawStatRow(g, Upgrades.boltDamageLabel, Upgrades.coreMaxLevels, selectedStat, Upgrades.coreLevels);
                            break;

                        case 1:
                            drawStatRow(g, Upgrades.splashDamageLabel, Upgrades.coreMaxLevels, selectedStat, Upgrades.coreLevels);
                            break;

                        case 2:
                            drawStatRow(g, Upgrades.rangeLabel, Upgrades.coreMaxLevels, selectedStat, Upgrades.coreLevels);
                            break;

                        case 3:
                            drawStatRow(g, Upgrades.unconsciousTimeLabel, Upgrades.coreMaxLevels, selectedStat, Upgrades.coreLevels);
                            break;

                        case 4:
                            drawStatRow(g, Upgrades.chargingTimeLabel, Upgrades.coreMaxLevels, selectedStat, Upgrades.coreLevels);
                            break;

                        case 5:
                            drawStatRow(g, Upgrades.boltCountLabel, Upgrades.coreMaxLevels, selectedStat, Upgrades.coreLevels);
                            break;
                        }
                        priceString = Upgrades.coreCosts[selectedStat] + ",-";
                        break;

                    case 3:
                        if(selectedStat >= Upgrades.armorMaxLevels.length)
                        {
                            selectedStat = 0;
                        }
                        if(selectedStat < 0)
                        {
                            selectedStat = Upgrades.armorMaxLevels.length - 1;
                        }

                        switch(selectedStat)
                        {
                        case 0:
                            drawStatRow(g, Upgrades.damageLabel, Upgrades.armorMaxLevels, selectedStat, Upgrades.armorLevels);
                            break;

                        case 1:
                            drawStatRow(g, Upgrades.speedLabel, Upgrades.armorMaxLevels, selectedStat, Upgrades.armorLevels);
                            break;

                        case 2:
                            drawStatRow(g, Upgrades.coolingLabel, Upgrades.armorMaxLevels, selectedStat, Upgrades.armorLevels);
                            break;

                        case 3:
                            drawStatRow(g, Upgrades.rangeLabel, Upgrades.armorMaxLevels, selectedStat, Upgrades.armorLevels);
                            break;
                        }
                        priceString = Upgrades.armorCosts[selectedStat] + ",-";
                        break;

                    case 4:
                        if(selectedStat >= Upgrades.bodyMaxLevels.length)
                        {
                            selectedStat = 0;
                        }
                        if(selectedStat < 0)
                        {
                            selectedStat = Upgrades.bodyMaxLevels.length - 1;
                        }

                        switch(selectedStat)
                        {
                        case 0:
                            drawStatRow(g, Upgrades.damageLabel, Upgrades.bodyMaxLevels, selectedStat, Upgrades.bodyLevels);
                            break;

                        case 1:
                            drawStatRow(g, Upgrades.speedLabel, Upgrades.bodyMaxLevels, selectedStat, Upgrades.bodyLevels);
                            break;

                        case 2:
                            drawStatRow(g, Upgrades.rangeLabel, Upgrades.bodyMaxLevels, selectedStat, Upgrades.bodyLevels);
                            break;
                        }
                        priceString = Upgrades.bodyCosts[selectedStat] + ",-";
                        break;

                    case 5:
                        if(selectedStat >= Upgrades.chassisMaxLevels.length)
                        {
                            selectedStat = 0;
                        }
                        if(selectedStat < 0)
                        {
                            selectedStat = Upgrades.chassisMaxLevels.length - 1;
                        }

                        switch(selectedStat)
                        {
                        case 0:
                            drawStatRow(g, Upgrades.healthLabel, Upgrades.chassisMaxLevels, selectedStat, Upgrades.chassisLevels);
                            break;

                        case 1:
                            drawStatRow(g, Upgrades.armorLabel, Upgrades.chassisMaxLevels, selectedStat, Upgrades.chassisLevels);
                            break;

                        case 2:
                            drawStatRow(g, Upgrades.physicalResLabel, Upgrades.chassisMaxLevels, selectedStat, Upgrades.chassisLevels);
                            break;

                        case 3:
                            drawStatRow(g, Upgrades.acidResLabel, Upgrades.chassisMaxLevels, selectedStat, Upgrades.chassisLevels);
                            break;

                        case 4:
                            drawStatRow(g, Upgrades.mediumGunsLabel, Upgrades.chassisMaxLevels, selectedStat, Upgrades.chassisLevels);
                            break;

                        case 5:
                            drawStatRow(g, Upgrades.bigGunsLabel, Upgrades.chassisMaxLevels, selectedStat, Upgrades.chassisLevels);
                            break;
                        }
                        priceString = Upgrades.chassisCosts[selectedStat] + ",-";
                        break;
                    }

                    priceString = priceString + "  BUY";

                    tr.drawText(g, pipRx + (pipHeight + 1) - tr.stringWidth(priceString), pipY + 1, priceString);
                    g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);

                    return;
                }
                //uses lock
                else
                {
                    int sizeOfChar = tr.getHeight();

                    if(selectedItem == 3 || selectedItem == 4)
                    {
                        tr.drawCenteredText(g, MainCanvas.screenWidth, pipY - (sizeOfChar >> 1), MainCanvas.strings.get("UNDER_DEVELOPMENT"));
                        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);

                        return;
                    }

                    tr.drawCenteredText(g, MainCanvas.screenWidth, pipY - (sizeOfChar + 1), MainCanvas.strings.get("LOCKED"));
                    tr.drawCenteredText(g, MainCanvas.screenWidth, pipY + 1, Upgrades.priceLabel + Upgrades.unlockCosts[selectedItem]);

                    g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    return;
                }

            default:
                g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                return;
            }

        case 3:
            Hud.markDirty();
            drawPanel(slideX, baseY, midX, midY, g);
            break;
        }
        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    //draws the stat label and one pip per level, filled pips for the bought levels
    private static final void drawStatRow(Graphics g, String txt, int[] maxLevels, int index, int[] levels)
    {
        tr.drawText(g, pipX, pipY - (tr.getHeight() + 1), txt);

        for(int i = 0; i < maxLevels[index]; ++i)
        {
            ps.setTransform(Sprite.TRANS_MIRROR_ROT270);

            ps.setPosition(pipRx - i * (pipHeight + 1), pipY - (pipWidth + 2));

            if(levels[index] > maxLevels[index] - i - 1)
            {
                //open slot
                ps.setFrame(1);
            }
            else
            {
                //closed slot
                ps.setFrame(0);
            }

            ps.paint(g);
        }
    }

    //draws an item image with randomly shifted or dropped rows
    private static final void drawRandomGun(Graphics g, int[] pixels, int a2, int b2)
    {
        if(glitchMode == 0)
        {
            for(int i = 0; i < ranck / 2; ++i)
            {
                if(glitchFrames == 0)
                {
                    rowOffsets[i] = RandomUtil.nextOffset(6);
                }

                int offset = i << 1;
                g.drawRGB(pixels, offset * spWidth, spWidth, a2 + rowOffsets[i], b2 + (i << 1), spWidth, 2, true);
            }
            return;
        }

        if(glitchMode == 1)
        {
            for(int i = 0; i < ranck; ++i)
            {
                rowRoll = RandomUtil.nextInt(5);
                if(rowRoll != 1 && rowRoll != 2 && rowRoll != 3)
                {
                    g.drawRGB(pixels, i * spWidth, spWidth, a2 + rowOffsets[i], b2 + i, spWidth, 1, true);
                }
            }
        }
    }
}
