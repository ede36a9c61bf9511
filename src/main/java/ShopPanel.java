/*
 * Runs a shop panel that slides in from the left, opens an upper item box and a lower stat box,
 * and shows the chosen item's image, lock state, stat pips and price. All state is static and
 * shared, so there is one panel per program. `init` must run before anything else, because
 * `update` and `paint` read the images it builds. Callers use `open`, `close`, `selectItem` and
 * `selectSlot` to set direction flags and a `state`. After that, `update` is meant to be called
 * once per tick to move sizes and positions, and `paint` to draw whatever that `state` allows. In
 * the steady state, `update` also drives random blink and glitch effects, which `paint` then
 * renders and partly resets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ShopPanel
{
    //images
    //main panel frame
    private static Image topFrame;
    /**
     * Each frame part is a slice cut from the frame sheet by `init`. The top cap is 46 rows, the
     * middle bar 52 rows and the bottom cap 16 rows, all 228 pixels wide.
     */
    private static Image midFrame;
    private static Image botFrame;
    //panel tile, repeated into the buffers
    private static Image tileImg;
    //background graphics
    private static Image boxImage;
    /**
     * Columns of repeated tiles are built once in `init`: 84 rows for the upper box and 30 rows
     * for the lower box. `drawPanel` then clips them so only the current open heights show.
     */
    private static Image upperBuffer;
    private static Image lowerBuffer;
    /**
     * Drawn just left of the box image whenever the selected item is not unlocked.
     */
    private static Image lock;
    //pip sprite
    private static Sprite pipSprite;

    //widths
    private static int frameWidth;
    /**
     * `frameWidth` is the width of the whole frame sheet, not of the 228-wide slices, and it sets
     * both the centred rest position and the hidden x.
     */
    private static int halfFrameWidth;
    /**
     * `panelWidth` and `tileWidth` both hold the tile image width; the buffers are built that wide
     * and the box clips use it.
     */
    private static int panelWidth;
    private static int tileHeight;
    private static int tileWidth;
    private static int halfTileWidth;

    //heights of the opened upper and lower panel parts
    private static int upperHeight;
    /**
     * Both heights grow and shrink in steps of 14. `upperHeight` is kept within 0..84 and
     * `lowerHeight` within 0..30, matching the buffer heights.
     */
    private static int lowerHeight;

    /**
     * Left x of the whole panel; it starts fully off screen at `-frameWidth`.
     */
    private static int slideX = 0;
    /**
     * Y of the top frame cap while the upper box is open, recomputed in states 1 and 3 from
     * `baseY` and `upperHeight`.
     */
    private static int topMoveY = 0;
    /**
     * Half the gap around `baseY` taken by the middle bar. With 26, the 52-row middle bar spans
     * exactly `baseY - 26` to `baseY + 26`, so the bottom cap butts against it.
     */
    public static int panelMargin = 26;

    /**
     * Used to centre the item image on a fixed point inside the upper box.
     */
    private static int halfImgWidth;
    private static int halfImgHeight;
    /**
     * The pip sprite is drawn with a 270° mirrored transform, so its height becomes the horizontal
     * step between pips and its width sets their vertical offset.
     */
    private static int pipHeight;
    private static int pipWidth;

    //visibility flags
    private static boolean shown = false;
    /**
     * Give the direction of the current animation. `update` reads them; `paint` clears both once
     * the steady state is drawn.
     */
    private static boolean opening = false;
    private static boolean closing = false;

    //0 - full panel slide
    //1 - panel open/hide
    //2 - steady state
    //3 - partial hide
    private static int state = -1;
    /**
     * Only ever set to 0 here. `paint` draws box contents only for 0 and otherwise draws just the
     * frame.
     */
    private static int subState = 0;

    /**
     * Half the screen width; the panel rests at `targetX - halfFrameWidth` so it sits centred.
     */
    private static int targetX;
    private static int baseY;
    /**
     * Far enough left that the whole sheet width is off screen; sliding out stops here.
     */
    private static int hiddenX;
    /**
     * Kept within 0..5 by `selectItem`; it picks one of the six pixel arrays and the matching item
     * data in `Upgrades`.
     */
    private static int selectedItem;

    //pixels of the six item images
    private static int[] weaponPixels, modPixels, corePixels, armorPixels, bodyPixels, chassisPixels;
    /**
     * Length of each item pixel array, `itemWidth * itemHeight`.
     */
    private static int pixelCount;
    private static int itemWidth;
    private static int itemHeight;

    private static TextRenderer font;

    /**
     * Set by `init` to the frame sheet width.
     */
    public static int sheetWidth = 0;

    /**
     * When a collapse finishes, true makes the panel reopen with the new selection, and false lets
     * it slide out instead.
     */
    private static boolean switching = false;
    /**
     * Set once `slideX` passes the rest position, so the slide then steps back 5 per tick.
     */
    private static boolean overshot = false;
    /**
     * While true, the item image is drawn torn by `drawRandomGun`. `update` ends the glitch after
     * 3 glitched frames.
     */
    private static boolean glitching = false;
    /**
     * Makes the next steady `paint` skip the box contents for one frame; `paint` clears it again.
     */
    private static boolean blinkFrame = false;

    //frame counters
    private static int frameCounter = 0;
    /**
     * Counts glitched frames painted. `update` resets it to 0 once it reaches 3, and
     * `drawRandomGun` picks new row offsets only when it is 0.
     */
    private static int glitchFrames = 0;
    private static int rollChoice = 0;
    /**
     * Chooses how `drawRandomGun` tears the image: 0 shifts two-row strips, 1 drops random rows.
     */
    private static int glitchMode = 0;

    //clipping array
    private static int[] savedClip = new int[4];

    /**
     * May be set out of range by `selectSlot`. `paint` wraps it to the item's stat count: any
     * value at or past the count becomes 0, any negative value becomes count - 1.
     */
    private static int selectedStat = 0;
    /**
     * Recomputed each steady `paint`. `pipX` sits 70 pixels left of the box centre and is where
     * the text starts. `pipRx` sits 70 pixels right and is where the pip row starts. `pipY` is the
     * vertical middle of the lower box.
     */
    private static int pipX = 0;
    private static int pipRx = 0;
    private static int pipY = 0;

    /**
     * Rebuilt on every steady `paint` as cost, `",-"` and `"  BUY"`.
     */
    private static String priceString = "";

    //horizontal shifts of the item rows while glitching
    private static int[] rowOffsets;
    /**
     * Per-row roll in glitch mode 1; a row is drawn only when the roll is not 1, 2 or 3.
     */
    private static int rowRoll;

    /**
     * Cuts the frame slices at fixed rows 0, 46 and 98 and copies the six stacked item images into
     * pixel arrays. It also prebuilds the tile buffers and resets position, heights and item. It
     * does not touch `state`, `shown` or the other flags. The last parameter is never read.
     */
    public static final void init(int yCoord, Image frameImage, Image imageB, Image imageC, Image panelTile, Image boxTile,
            Image itemSheet, Image lockImage, TextRenderer renderer, Sprite pips, int screenWidth, int unused)
    {
        //loads frame images
        topFrame = Image.createImage(frameImage, 0, 0, 228, 46, 0);
        midFrame = Image.createImage(frameImage, 0, 46, 228, 52, 0);
        botFrame = Image.createImage(frameImage, 0, 98, 228, 16, 0);
        sheetWidth = frameImage.getWidth();
        font = renderer;
        itemWidth = itemSheet.getWidth();

        //the item sheet holds six images stacked vertically
        itemHeight = itemSheet.getHeight() / 6;
        // One horizontal offset per item row, filled in by `drawRandomGun` during a glitch.
        rowOffsets = new int[itemHeight];
        pixelCount = itemHeight * itemWidth;

        weaponPixels = new int[pixelCount];
        modPixels = new int[pixelCount];
        corePixels = new int[pixelCount];
        armorPixels = new int[pixelCount];
        bodyPixels = new int[pixelCount];
        chassisPixels = new int[pixelCount];

        tileImg = panelTile;
        boxImage = boxTile;
        lock = lockImage;
        pipSprite = pips;
        pipHeight = pips.getHeight();
        pipWidth = pipSprite.getWidth();

        // Row offset `k * itemHeight` selects the k-th stacked image; scanlength `itemWidth` packs
        // each array row by row.
        itemSheet.getRGB(weaponPixels, 0, itemWidth, 0, 0, itemWidth, itemHeight);
        itemSheet.getRGB(modPixels, 0, itemWidth, 0, 1 * itemHeight, itemWidth, itemHeight);
        itemSheet.getRGB(corePixels, 0, itemWidth, 0, 2 * itemHeight, itemWidth, itemHeight);
        itemSheet.getRGB(armorPixels, 0, itemWidth, 0, 3 * itemHeight, itemWidth, itemHeight);
        itemSheet.getRGB(bodyPixels, 0, itemWidth, 0, 4 * itemHeight, itemWidth, itemHeight);
        itemSheet.getRGB(chassisPixels, 0, itemWidth, 0, 5 * itemHeight, itemWidth, itemHeight);

        // Example: screen width 240 with a 228-wide frame sheet gives a rest x of 120 - 114 = 6.
        targetX = screenWidth >> 1;// half the screenwidth
        baseY = yCoord;

        // Assignment inside the shift stores the full width and its half in one step.
        halfTileWidth = (tileWidth = panelTile.getWidth()) >> 1;
        halfFrameWidth = (frameWidth = frameImage.getWidth()) >> 1;
        tileHeight = panelTile.getHeight();
        panelWidth = panelTile.getWidth();
        halfImgWidth = itemWidth >> 1;
        halfImgHeight = itemHeight >> 1;

        // The panel starts hidden at the same x where the slide-out stops.
        hiddenX = -frameWidth;
        slideX = -frameWidth;
        upperHeight = 0;
        lowerHeight = 0;
        selectedItem = 0;

        // Stacks 42 tile copies from the top of an 84-row image. The column is filled only when
        // `tileHeight` is at least 2; taller tiles run past the bottom and are cut off by the
        // image bounds.
        Graphics g2 = (upperBuffer = Image.createImage(panelWidth, 84)).getGraphics();
        int i = 0;

        while(i < 42)
        {
            g2.drawImage(tileImg, 0, i++ * tileHeight, 0);
        }

        // Same fill for the 30-row lower buffer, with 15 tile copies.
        Graphics g3 = (lowerBuffer = Image.createImage(panelWidth, 30)).getGraphics();

        i = 0;
        while(i < 15)
        {
            g3.drawImage(tileImg, 0, i++ * tileHeight, 0);
        }

        System.gc();
    }

    /**
     * `opening` stays true until the first steady `paint` clears it, so this reports true only
     * once the panel has fully opened or is closing.
     */
    public static final boolean isVisibleNotOpening()
    {
        if(shown && !opening)
        {
            return true;
        }
        return false;
    }

    public static final boolean isVisible()
    {
        if(shown)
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

    /**
     * Starts the slide-in from the current `slideX`. Clearing `overshot` lets the bounce happen
     * again on every opening.
     */
    public static final void open()
    {
        opening = true;
        closing = false;
        shown = true;

        overshot = false;

        state = 0;
    }

    /**
     * Collapses both boxes first (state 1). Because `switching` is cleared, state 1 then hands
     * over to state 0 with `closing` set, which slides the panel out and finally sets `shown` to
     * false.
     */
    public static final void close()
    {
        switching = false;

        closing = true;
        opening = false;
        shown = true;
        state = 1;
    }

    public static final boolean isHidden()
    {
        if(!shown)
        {
            return true;
        }
        return false;
    }

    /**
     * Collapses both boxes and, since `switching` is set, reopens them afterwards. `paint` draws
     * no contents during state 1, so the new item first appears once the boxes are open again.
     */
    public static final void selectItem(int unused, int item)
    {
        switching = true;
        opening = false;
        closing = true;
        state = 1;
        subState = 0;

        // -1 still runs the collapse and reopen but keeps the current item.
        if(item == -1)
        {
            return;
        }

        selectedItem = item;
        // Clamps rather than wraps: 9 becomes 5 and -3 becomes 0.
        if(item >= 6)
        {
            selectedItem = 5;
        }

        if(item < 0)
        {
            selectedItem = 0;
        }
    }

    /**
     * Collapses only the lower box (state 3) and reopens it; the stat index is not checked here
     * but wrapped later by `paint`.
     */
    public static final void selectSlot(int stat)
    {
        switching = true;
        selectedStat = stat;
        opening = false;
        closing = true;
        state = 3;
    }

    /**
     * Advances one animation step; it does nothing while hidden, so state 2 left by a finished
     * slide-out is never acted on.
     */
    public static final void update()
    {
        if(!shown)
        {
            return;
        }

        switch(state)
        {
        case 0:
            if(opening)
            {
                // The panel is at rest when `slideX` equals `targetX - halfFrameWidth`. Once it
                // matches, the next tick moves on to opening the boxes.
                if(slideX != targetX - halfFrameWidth)
                {
                    if(!overshot)
                    {
                        if(slideX + 22 < targetX - halfFrameWidth)
                        {
                            slideX += 22;
                        }
                        else
                        {
                            // The last step always lands exactly 10 past rest. Since 10 is a
                            // multiple of the 5-pixel bounce, the panel returns exactly to rest.
                            // Example, rest 6: ... → 16 (overshot) → 11 → 6 → state 1.
                            slideX = targetX - halfFrameWidth + 10;
                        }
                    }
                    //bounces back after overshooting the target
                    else
                    {
                        slideX -= 5;
                    }

                    if(slideX > targetX - halfFrameWidth)
                    {
                        overshot = true;
                    }
                }
                else
                {
                    state = 1;
                }
            }
            else if(closing)
            {
                // Sliding out moves 30 per tick until at or past `hiddenX`. Setting `shown` to
                // false then makes `update` and `paint` return early until `open` is called.
                slideX -= 30;
                if(slideX <= hiddenX)
                {
                    state = 2;
                    shown = false;
                }
            }
            break;

        case 1:
            if(opening)
            {
                // From closed, the upper box goes 14, 28, … 84 and the lower box 14, 28, then 42
                // clamped to 30, so both finish on the sixth tick.
                if(upperHeight < 84)
                {
                    upperHeight += 14;
                }
                else
                {
                    upperHeight = 84;
                }
                if(lowerHeight < 30)
                {
                    lowerHeight += 14;
                }
                if(lowerHeight > 30)
                {
                    lowerHeight = 30;
                }
                // `MenuNavigator.refreshBounds` is called once, on the tick the boxes become fully
                // open.
                if(upperHeight == 84 && lowerHeight == 30)
                {
                    state = 2;

                    MenuNavigator.refreshBounds();
                }
            }
            else if(closing)
            {
                // From fully open: 70/16, 56/2, 42/0, … so both reach 0 after six ticks; each
                // height is floored at 0 on its own.
                upperHeight -= 14;
                if(upperHeight <= 0)
                {
                    upperHeight = 0;
                }
                lowerHeight -= 14;
                if(lowerHeight <= 0)
                {
                    lowerHeight = 0;
                }
                if(upperHeight == 0 && lowerHeight == 0)
                {
                    // Without `switching`, `closing` is still set, so state 0 slides the panel
                    // out; with it, the boxes regrow with the new selection.
                    if(!switching)
                    {
                        state = 0;
                    }
                    else
                    {
                        state = 1;
                        opening = true;
                    }
                }
            }
            // The 10 + 36 equals the 46-row top cap, so this is the same top-cap y that
            // `drawPanel` uses; contents are drawn 46 below it.
            topMoveY = baseY - panelMargin - upperHeight - 10 - 36;
            break;

        case 2:
            // Blinks on counter values 4 and 5. The counter is reset to 0 only by painting state
            // 1, so this blink happens just after opening.
            frameCounter++;
            if(frameCounter > 3 && frameCounter <= 5)
            {
                blinkFrame = true;
            }
            else
            {
                blinkFrame = false;
            }

            // Resetting to 6 rather than 0 skips the 4–5 blink. A new roll comes every 25 ticks (7
            // to 31): 2 forces one blink, 3 starts a glitch, and anything else does nothing.
            if(frameCounter > 30)
            {
                frameCounter = 6;
                rollChoice = RandomUtil.nextInt(6);

                switch(rollChoice)
                {
                case 2:
                    blinkFrame = true;
                    break;

                case 3:
                    glitchMode = RandomUtil.nextInt(2);
                    glitching = true;
                }
            }

            // `glitchFrames` is raised by `paint`, so the glitch lasts three painted frames.
            if(glitchFrames >= 3)
            {
                glitching = false;
                glitchFrames = 0;
            }

            break;

        case 3:
            if(opening)
            {
                if(lowerHeight < 30)
                {
                    lowerHeight += 14;
                }
                if(lowerHeight > 30)
                {
                    lowerHeight = 30;
                }
                if(lowerHeight == 30)
                {
                    state = 2;
                    MenuNavigator.refreshBounds();
                }
            }
            else if(closing)
            {
                // From 30 the lower box goes 16, 2, 0, so it closes in three ticks.
                lowerHeight -= 14;
                if(lowerHeight <= 0)
                {
                    lowerHeight = 0;
                }
                if(lowerHeight == 0)
                {
                    // State 1 reopens with `upperHeight` still at 84, so only the lower box
                    // regrows, in three ticks.
                    if(!switching)
                    {
                        state = 0;
                    }
                    else
                    {
                        state = 1;
                        opening = true;
                    }
                }
            }
            topMoveY = baseY - panelMargin - upperHeight - 10 - 36;
            break;
        }
    }

    /**
     * Draws the frame and both boxes at the given heights. Clips are set with `setClip` and left
     * in place, so callers must restore their own clip afterwards. The shared arrow sprite is left
     * with its last frame and position.
     */
    private static final void drawPanel(int x, int y, int upper, int lower, Graphics g)
    {
        // The top cap rises as `upper` grows, the middle bar stays fixed around `y`, and the
        // bottom cap drops as `lower` grows.
        g.drawImage(topFrame, x, y - panelMargin - 46 - upper, 0);
        g.drawImage(midFrame, x, y - panelMargin, 0);
        g.drawImage(botFrame, x, y + panelMargin + lower, 0);

        // The buffer is bottom-aligned at `y - panelMargin` while the clip shows only the lowest
        // `upper` rows, so the box appears to grow upward.
        g.setClip(x + 14, y - panelMargin - upper, tileWidth, upper);
        //first part of panel box
        g.drawImage(upperBuffer, x + 14, y - panelMargin - 84, 0);

        // The arrows at frames 0 and 1 sit at the middle row of the full 84-row box, so the clip
        // hides them until the box opens past that row.
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setFrame(0);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setPosition(x + 14 + 7 - 3, y - panelMargin - 42);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].paint(g);

        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setFrame(1);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setPosition(x + 14 +
               upperBuffer.getWidth() - 5 - 3, y - panelMargin - 42);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].paint(g);
        // The lower buffer is top-aligned and clipped to `lower` rows, so it grows downward.
        g.setClip(x + 14, y + panelMargin, tileWidth, lower);

        g.drawImage(lowerBuffer, x + 14, y + panelMargin, 0);

        // A new clip covering the middle bar and lower box, for the up and down arrows.
        g.setClip(x, y, upperBuffer.getWidth(), lower + (panelMargin << 1));

        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setFrame(3);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setPosition(x + 14 + (upperBuffer.getWidth() >> 1) - 3, y + (panelMargin >> 1));
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].paint(g);

        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setFrame(2);
        // Placed 5 below the lower box, inside the clip that ends `2 * panelMargin` below it.
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].setPosition(x + 14 + (upperBuffer.getWidth() >> 1) - 3, y + panelMargin + lower + 5);
        ResourceLoader.sprites[ResourceLoader.arrowsSlot].paint(g);
    }

    public static int getSlideX()
    {
        return slideX;
    }

    /**
     * Top edge of the upper box at its current opening.
     */
    public static int getTopY()
    {
        return baseY - panelMargin - upperHeight;
    }

    public static int getOpenHeight()
    {
        return upperHeight;
    }

    public static int getBaseY()
    {
        return baseY;
    }

    public static int getStatIndex()
    {
        return selectedStat;
    }

    /**
     * Draws according to `state`. `paint` also changes state itself: it resets `frameCounter`,
     * clears the direction and blink flags, counts glitch frames and wraps `selectedStat`. So how
     * often it is called affects the animation.
     */
    public static final void paint(Graphics g)
    {
        if(!shown)
        {
            return;
        }

        // Saved before any drawing because `drawPanel` and the content drawing replace the clip.
        savedClip[0] = g.getClipX();
        savedClip[1] = g.getClipY();
        savedClip[2] = g.getClipWidth();
        savedClip[3] = g.getClipHeight();

        switch(state)
        {
        // During the slide only the three frame parts are drawn, at zero box heights.
        case 0:
            g.drawImage(topFrame, slideX, baseY - 46 - panelMargin, 0);
            g.drawImage(midFrame, slideX, baseY - panelMargin, 0);
            g.drawImage(botFrame, slideX, baseY + panelMargin, 0);
            break;

        case 1:
            Hud.markDirty();
            drawPanel(slideX, baseY, upperHeight, lowerHeight, g);

            // Restarts the steady-state counter on every animated frame, so each opening is
            // followed by the 4–5 blink.
            frameCounter = 0;
            break;

        case 2:
            // Direction flags are cleared here rather than in `update`, so `isVisibleNotOpening`
            // turns true only after the first steady frame.
            opening = false;
            closing = false;

            drawPanel(slideX, baseY, upperHeight, lowerHeight, g);

            //blink frame: the contents are skipped
            if(blinkFrame)
            {
                blinkFrame = false;
                break;
            }

            switch(subState)
            {
            case 0:
                // Clips to the full 84-row upper box, whose top is `topMoveY + 46`. The box image
                // sits at x + 176, and the lock is placed so its right edge meets the box image.
                g.setClip(slideX + 14, topMoveY + 46, tileWidth, 84);
                g.drawImage(boxImage, slideX + 176, topMoveY + 47, 0);

                if(!Upgrades.isUnlocked(selectedItem))
                {
                    g.drawImage(lock, slideX + 176 - lock.getWidth(), topMoveY + 47, 0);
                }

                if(!glitching)
                {
                    switch(selectedItem)
                    {
                    case 0:
                        // Centres the image on (`slideX + 102`, `topMoveY + 88`), i.e. 42 rows
                        // down, the middle of the 84-row box; `true` keeps alpha.
                        g.drawRGB(weaponPixels, 0, itemWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, itemWidth, itemHeight, true);
                        break;

                    case 1:
                        g.drawRGB(modPixels, 0, itemWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, itemWidth, itemHeight, true);
                        break;

                    case 2:
                        g.drawRGB(corePixels, 0, itemWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, itemWidth, itemHeight, true);
                        break;

                    case 3:
                        g.drawRGB(armorPixels, 0, itemWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, itemWidth, itemHeight, true);
                        break;

                    case 4:
                        g.drawRGB(bodyPixels, 0, itemWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, itemWidth, itemHeight, true);
                        break;

                    case 5:
                        g.drawRGB(chassisPixels, 0, itemWidth, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight, itemWidth, itemHeight, true);
                        break;
                    }
                }
                else
                {
                    switch(selectedItem)
                    {
                    case 0:
                        // Same centre point, but drawn torn, in the pattern chosen by
                        // `glitchMode`.
                        drawRandomGun(g, weaponPixels, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 1:
                        drawRandomGun(g, modPixels, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 2:
                        drawRandomGun(g, corePixels, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 3:
                        drawRandomGun(g, armorPixels, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 4:
                        drawRandomGun(g, bodyPixels, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;

                    case 5:
                        drawRandomGun(g, chassisPixels, slideX + 28 + 74 - halfImgWidth, topMoveY + 46 + 42 - halfImgHeight);
                        break;
                    }
                    // Counted per painted frame; `update` ends the glitch at 3.
                    glitchFrames++;
                }

                // Clips to the lower box; the pip anchors are taken from the box centre at
                // `halfTileWidth`.
                g.setClip(slideX + 14, baseY + panelMargin, tileWidth, lowerHeight);
                pipX = slideX + 14 + halfTileWidth - 70;
                pipRx = slideX + 14 + halfTileWidth + 70;
                pipY = baseY + panelMargin + (lowerHeight >> 1);

                // Unlocked items show the price label, one stat row with its pips and the cost;
                // locked items fall through to the text below.
                if(Upgrades.isUnlocked(selectedItem))
                {
                    font.drawText(g, pipX, pipY + 1, Upgrades.priceLabel);

                    switch(selectedItem)
                    {
                    case 0:
                        // Wrapping here lets callers step `selectedStat` by ±1 without knowing
                        // each item's stat count; the same pattern repeats for every item.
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
                        // The cost is looked up with the already wrapped index, so it matches the
                        // row just drawn.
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

                    // Right-aligns the price text so it ends at `pipRx + pipHeight + 1`, in line
                    // with the first pip.
                    font.drawText(g, pipRx + (pipHeight + 1) - font.stringWidth(priceString), pipY + 1, priceString);
                    // Returns early here, so the clip is restored before leaving.
                    g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);

                    return;
                }
                //uses lock
                else
                {
                    // Locked path: the lock image is already drawn in the upper box, and this text
                    // goes in the lower box.
                    int sizeOfChar = font.getHeight();

                    // Items 3 and 4 show the under-development text instead of an unlock price.
                    if(selectedItem == 3 || selectedItem == 4)
                    {
                        font.drawCenteredText(g, MainCanvas.screenWidth, pipY - (sizeOfChar >> 1), MainCanvas.strings.get("UNDER_DEVELOPMENT"));
                        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);

                        return;
                    }

                    // The two lines are centred across the whole screen width, one above and one
                    // below `pipY`.
                    font.drawCenteredText(g, MainCanvas.screenWidth, pipY - (sizeOfChar + 1), MainCanvas.strings.get("LOCKED"));
                    font.drawCenteredText(g, MainCanvas.screenWidth, pipY + 1, Upgrades.priceLabel + Upgrades.unlockCosts[selectedItem]);

                    g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    return;
                }

            // A `subState` other than 0 shows only the frame.
            default:
                g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                return;
            }

        case 3:
            // Like state 1 but without resetting `frameCounter`; only the heights change between
            // frames.
            Hud.markDirty();
            drawPanel(slideX, baseY, upperHeight, lowerHeight, g);
            break;
        }
        // Reached by states 0, 1 and 3 and by the blink break.
        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    //draws the stat label and one pip per level, filled pips for the bought levels
    private static final void drawStatRow(Graphics g, String txt, int[] maxLevels, int index, int[] levels)
    {
        // The label is drawn just above `pipY`, starting at the left anchor.
        font.drawText(g, pipX, pipY - (font.getHeight() + 1), txt);

        // One pip per possible level for this stat.
        for(int i = 0; i < maxLevels[index]; ++i)
        {
            pipSprite.setTransform(Sprite.TRANS_MIRROR_ROT270);

            // Pips run right to left from `pipRx`, 1 pixel apart. The rotated sprite's height is
            // its horizontal size.
            pipSprite.setPosition(pipRx - i * (pipHeight + 1), pipY - (pipWidth + 2));

            // Frame 1 marks the leftmost pips, one for each level reached. Example: max 5 and
            // level 2 gives frame 1 for i = 3 and 4 only, because 2 > 1 and 2 > 0.
            if(levels[index] > maxLevels[index] - i - 1)
            {
                //open slot
                pipSprite.setFrame(1);
            }
            else
            {
                //closed slot
                pipSprite.setFrame(0);
            }

            pipSprite.paint(g);
        }
    }

    //draws an item image with randomly shifted or dropped rows
    private static final void drawRandomGun(Graphics g, int[] pixels, int x, int y)
    {
        // Mode 0 draws the image as two-row strips, each shifted by its own offset. With an odd
        // `itemHeight` the last row is not drawn; 41 rows give 20 strips covering 40 rows.
        if(glitchMode == 0)
        {
            for(int i = 0; i < itemHeight / 2; ++i)
            {
                if(glitchFrames == 0)
                {
                    // New offsets are rolled only on the first glitched frame, so the tear holds
                    // still for the whole glitch.
                    rowOffsets[i] = RandomUtil.nextOffset(6);
                }

                int offset = i << 1;
                // `offset` is the strip's first row, so `offset * itemWidth` is where that row
                // starts in the array.
                g.drawRGB(pixels, offset * itemWidth, itemWidth, x + rowOffsets[i], y + (i << 1), itemWidth, 2, true);
            }
            return;
        }

        if(glitchMode == 1)
        {
            // Mode 1 uses `rowOffsets` as mode 0 left them. Entries at or past `itemHeight / 2`
            // are never written there, so those rows stay unshifted.
            for(int i = 0; i < itemHeight; ++i)
            {
                rowRoll = RandomUtil.nextInt(5);
                if(rowRoll != 1 && rowRoll != 2 && rowRoll != 3)
                {
                    g.drawRGB(pixels, i * itemWidth, itemWidth, x + rowOffsets[i], y + i, itemWidth, 1, true);
                }
            }
        }
    }
}
