/*
 * Holds the heads-up display's state in static fields and draws it. The display has a top strip
 * with two gauges, a sliding icon, a level label and a blinking alarm, plus a footer with two
 * grouped numbers and a weapon sprite, and a stack of up to four timed messages. init must run
 * before paint, since it stores the images and font and builds gaugeBuffer. The setters and reward
 * methods change fields, rebuild the cached strings and usually set dirty. paint redraws only
 * while dirty is set and then clears it, unless blinking keeps it set so the alarm animates every
 * frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
    private static int originX;
    private static int originY;
    /**
     * Number of advanceLevel steps before progress wraps back to level 1; addReward shortens it by
     * levelStep each time, and the resets restore initialLevelLength.
     */
    private static int levelLength;
    private static int initialLevelLength;
    private static int levelStep;
    private static int iconOffsetX;
    private static int scoreBarX;
    private static int moneyBarX;
    private static int balanceLabelX;
    private static int scoreLabelX;
    private static int moneyLabelX;
    private static int moneyBarBase;
    private static int totalScore;
    private static int totalMoney;
    private static int level;
    /**
     * Step count within the current level; it drives iconScroll and is compared with levelLength.
     */
    private static int levelProgress;
    /**
     * Multiplies every amount added through addReward and addMoney; nothing in this class changes
     * it from 1.
     */
    private static int moneyMultiplier;
    private static Image backgroundImage;
    private static Image footerImage;
    private static Image alarmImage;
    private static Image barSegmentImage;
    private static Image gaugeSegmentImage;
    /**
     * A 174 by 5 image tiled once in init, so paint can reveal a prefix of it by clipping instead
     * of redrawing the tiles each frame.
     */
    private static Image gaugeBuffer;
    private static Image iconImage;
    private static TextRenderer font;
    /**
     * Scratch buffer for building the cached strings; most methods set it back to null afterwards
     * so the text can be collected.
     */
    static StringBuffer tmpBuffer;
    private static String scoreText;
    private static String moneyText;
    private static String levelText;
    /**
     * Messages shown above the footer; index 0 is the newest and is drawn lowest.
     */
    private static StringBuffer[] messages;
    /**
     * Temporary copy that addMessage uses to shift the messages down one slot.
     */
    private static StringBuffer[] shiftBuffer;
    /**
     * Frames counted since the last message; once it passes 100 no messages are drawn until
     * addMessage resets it.
     */
    private static int messageTimer;
    private static int tileWidth;
    /**
     * Set by any visible change; paint does nothing while it is false.
     */
    private static boolean dirty;
    private static int moneySegmentWidth;
    private static int moneySegmentHeight;
    public static boolean active;
    private static int scoreBarWidth;
    private static int moneyBarWidth;
    private static int iconScroll;
    private static int levelBarWidth;
    /**
     * Set when the level bar falls below a quarter; it makes paint show the alarm and keeps dirty
     * set.
     */
    private static boolean blinking;
    private static boolean flashing;
    /**
     * Counts painted frames while blinking, to time the alarm on and off.
     */
    private static int blinkCounter;
    /**
     * Diameter of the red circle that grows out from the alarm, in pixels.
     */
    private static int flashRadius;

    static {
        // Defaults match the offsets that init applies when originX is 0.
        originX = 0;
        levelLength = 140;
        initialLevelLength = 140;
        levelStep = 7;
        iconOffsetX = 114;
        scoreBarX = 20;
        moneyBarX = 27;
        balanceLabelX = 68;
        scoreLabelX = 214;
        moneyLabelX = 214;
        moneyBarBase = 60;
        totalScore = 0;
        totalMoney = 0;
        level = 1;
        levelProgress = 1;
        moneyMultiplier = 1;
        scoreText = "0";
        moneyText = "0";
        levelText = "1.x";
        messages = new StringBuffer[4];
        shiftBuffer = new StringBuffer[3];
        messageTimer = 0;
        tileWidth = 0;
        dirty = true;
        moneySegmentWidth = 0;
        moneySegmentHeight = 0;
        active = false;
        blinking = false;
        blinkCounter = 0;
        flashing = false;
        flashRadius = 0;
    }

    public static final void init(int x, int y, Image background, Image footer, Image alarm, Image barSegment, Image gaugeSegment, Image gaugeTile, Image icon, TextRenderer textRenderer, TextRenderer secondaryRenderer) {
        active = true;
        Hud.backgroundImage = background;
        footerImage = footer;
        alarmImage = alarm;
        barSegmentImage = barSegment;
        gaugeSegmentImage = gaugeSegment;
        iconImage = icon;
        originX = x;
        originY = 0;
        // Each label and bar position is a fixed offset from the x origin, so moving the whole
        // display only needs a new x.
        Hud.iconOffsetX = originX + 114;
        scoreBarX = originX + 20;
        moneyBarX = originX + 27;
        balanceLabelX = originX + 68;
        scoreLabelX = originX + 214;
        moneyLabelX = originX + 214;
        moneyBarBase = originX + 60;
        moneySegmentWidth = barSegment.getWidth();
        moneySegmentHeight = barSegment.getHeight();
        Hud.font = textRenderer;
        tileWidth = gaugeTile.getWidth();
        // The width 174 matches the full width that setScoreBar passes to scaleBar.
        gaugeBuffer = Image.createImage(174, 5);
        Graphics graphics = gaugeBuffer.getGraphics();
        int tile = 0;
        // Integer division drops any partial tile, so a tile width of 8 gives 21 tiles covering
        // 168 pixels, and a width of 0 would throw ArithmeticException.
        while (tile < 174 / tileWidth) {
            graphics.drawImage(gaugeTile, tile * tileWidth, 0, Graphics.TOP | Graphics.LEFT);
            ++tile;
        }
        System.gc();
        dirty = true;
        // Starts with an empty message stack.
        Hud.clearMessages();
    }

    public static final void setScoreBar(int value, int max) {
        dirty = true;
        // Converts the value to pixels out of 174; for example, 50 of 200 gives 43.
        scoreBarWidth = Hud.scaleBar(174, value, max);
    }

    public static final void clearScoreBar() {
        scoreBarWidth = 0;
        dirty = true;
    }

    public static final void setMoneyBar(int value, int max) {
        dirty = true;
        // Here the result counts segments from 0 to 14, and paint draws that many segment images.
        moneyBarWidth = Hud.scaleBar(14, value, max);
    }

    public static final void clearMoneyBar() {
        moneyBarWidth = 0;
        dirty = true;
    }

    /**
     * Scales value to fullWidth with truncating integer division. An exact match returns fullWidth
     * directly, which also covers max 0 with value 0. A nonzero value with max 0 divides by zero,
     * and a large value times fullWidth can overflow int.
     */
    private static final int scaleBar(int fullWidth, int value, int max) {
        if (value != max) {
            return value * fullWidth / max;
        }
        return fullWidth;
    }

    public static final void setLevelBar(int value, int max) {
        dirty = true;
        // The bar is 79 pixels wide; 24 of 100 gives 18 pixels, and since 24 is below 100 >> 2
        // (25) the alarm turns on.
        Hud.levelBarWidth = Hud.scaleBar(79, value, max);
        if (value < max >> 2) {
            blinking = true;
            flashing = true;
        } else {
            blinking = false;
            flashing = false;
            // Resetting the radius lets the next alarm start its circle from the centre again.
            flashRadius = 0;
        }
    }

    public static final void advanceLevel() {
        // Does nothing at level 1, so progress only moves after at least one addReward has raised
        // the level.
        if (level > 1) {
            Hud.levelProgress++;
            dirty = true;
            // When progress passes the level length, the level drops back to 1, so later calls do
            // nothing until the next reward.
            if (levelProgress > levelLength) {
                levelProgress = 0;
                level = 1;
                levelLength = initialLevelLength;
                tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.level));
                tmpBuffer.append(Hud.level);
                tmpBuffer.append(".x");
                levelText = tmpBuffer.toString();
                tmpBuffer = null;
            }
            // The icon's slide distance out of 68 pixels; progress 70 of 140 gives 34.
            iconScroll = Hud.scaleBar(68, levelProgress, levelLength);
        }
    }

    public static final void addReward(int score, int money) {
        // The level is raised before scoring, so the score is multiplied by the new level: at
        // level 1 a score of 100 becomes level 2 and adds 200.
        ++level;
        levelProgress = 1;
        // Each reward makes the next level 7 steps shorter.
        levelLength -= levelStep;
        totalScore += score * level;
        totalMoney += money * moneyMultiplier;
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.totalScore));
        tmpBuffer.insert(0, Hud.totalScore);
        scoreText = TextWrapper.formatGrouped(tmpBuffer, 3);
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.totalMoney));
        tmpBuffer.insert(0, Hud.totalMoney);
        moneyText = TextWrapper.formatGrouped(tmpBuffer, 3);
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.level));
        tmpBuffer.append(Hud.level);
        tmpBuffer.append(".x");
        levelText = tmpBuffer.toString();
        // Zero amounts add no message. The messages show the raw amounts rather than the
        // multiplied ones, and money is pushed last, so it ends up newest.
        if (score != 0) {
            tmpBuffer = new StringBuffer(TextWrapper.capacityFor(score));
            tmpBuffer.insert(0, MainCanvas.strings.get("SCORE"));
            tmpBuffer.append(" +");
            tmpBuffer.append(score);
            Hud.addMessage(tmpBuffer);
        }
        if (money != 0) {
            tmpBuffer = new StringBuffer(TextWrapper.capacityFor(money));
            tmpBuffer.insert(0, MainCanvas.strings.get("MONEY"));
            tmpBuffer.append(" +");
            tmpBuffer.append(money);
            Hud.addMessage(tmpBuffer);
        }
        tmpBuffer = null;
        System.gc();
    }

    public static final void resetGame() {
        // Clears progress, level, score and money and rebuilds all three strings.
        Hud.levelProgress = 0;
        Hud.level = 1;
        levelLength = initialLevelLength;
        Hud.totalScore = 0;
        Hud.totalMoney = 0;
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.totalScore));
        tmpBuffer.insert(0, Hud.totalScore);
        scoreText = TextWrapper.formatGrouped(tmpBuffer, 3);
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.totalMoney));
        tmpBuffer.insert(0, Hud.totalMoney);
        moneyText = TextWrapper.formatGrouped(tmpBuffer, 3);
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.level));
        tmpBuffer.append(Hud.level);
        tmpBuffer.append(".x");
        levelText = tmpBuffer.toString();
        tmpBuffer = null;
        System.gc();
    }

    public static final void resetLevel() {
        // Same as resetGame except that totalMoney and its text are kept.
        Hud.levelProgress = 0;
        Hud.level = 1;
        levelLength = initialLevelLength;
        Hud.totalScore = 0;
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.totalScore));
        tmpBuffer.insert(0, Hud.totalScore);
        scoreText = TextWrapper.formatGrouped(tmpBuffer, 3);
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.level));
        tmpBuffer.append(Hud.level);
        tmpBuffer.append(".x");
        levelText = tmpBuffer.toString();
        tmpBuffer = null;
        System.gc();
    }

    /** Sets the saved totals, with no multiplier and no messages. */
    static void restore(int score, int money) {
        totalScore = score;
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.totalScore));
        tmpBuffer.insert(0, Hud.totalScore);
        scoreText = TextWrapper.formatGrouped(tmpBuffer, 3);
        // Money is zeroed and then added through addMoney, so the total ends as money times
        // moneyMultiplier and dirty is set.
        totalMoney = 0;
        Hud.addMoney(money);
    }

    public static final void addMoney(int amount) {
        // A negative amount subtracts; the text is regrouped in threes after every change.
        totalMoney += amount * moneyMultiplier;
        tmpBuffer = new StringBuffer(TextWrapper.capacityFor(Hud.totalMoney));
        tmpBuffer.insert(0, Hud.totalMoney);
        moneyText = TextWrapper.formatGrouped(tmpBuffer, 3);
        tmpBuffer = null;
        System.gc();
        dirty = true;
    }

    public static final int getTotalMoney() {
        return totalMoney;
    }

    public static final int getTotalScore() {
        return totalScore;
    }

    public static final void markDirty() {
        dirty = true;
    }

    public static final void paint(Graphics graphics) {
        int i;
        if (!dirty) {
            return;
        }
        // Everything up to the footer is clipped to the top 40 pixels.
        graphics.setClip(0, originY, MainCanvas.screenWidth, 40);
        graphics.drawImage(backgroundImage, originX, originY, Graphics.TOP | Graphics.LEFT);
        // On screens wider than 240, filler tiles are laid out from the background's edges. For
        // example, a width of 320 with a 240-pixel background and 16-pixel tiles runs i from 0 to
        // 5, giving six tiles on each side.
        if (MainCanvas.screenWidth > 240) {
            for (i = 0; i <= (MainCanvas.screenWidth - backgroundImage.getWidth()) / ResourceLoader.images[ResourceLoader.hudFiller3Slot].getWidth(); ++i) {
                graphics.drawImage(ResourceLoader.images[ResourceLoader.hudFiller3Slot], originX - (i + 1) * ResourceLoader.images[ResourceLoader.hudFiller3Slot].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(ResourceLoader.images[ResourceLoader.hudFiller1Slot], originX + backgroundImage.getWidth() + i * ResourceLoader.images[ResourceLoader.hudFiller1Slot].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        // At iconScroll 0 the icon sits 68 pixels right of its offset and moves left as progress
        // grows.
        graphics.drawImage(iconImage, originX + iconOffsetX + 68 - iconScroll, originY + 17, Graphics.TOP | Graphics.LEFT);
        // The level label is right-aligned to moneyLabelX.
        font.drawText(graphics, moneyLabelX - font.stringWidth(levelText), 16, levelText);
        // A clip of levelBarWidth pixels, at most 79, shows part of the 16 segments, which are
        // drawn 5 pixels apart and span 80 pixels.
        graphics.setClip(scoreBarX, 18, levelBarWidth, 5);
        for (i = 0; i < 16; ++i) {
            graphics.drawImage(gaugeSegmentImage, scoreBarX + i * 5, 18, Graphics.TOP | Graphics.LEFT);
        }
        // A clip of scoreBarWidth pixels reveals that prefix of the pre-tiled gaugeBuffer.
        graphics.setClip(moneyBarX, 3, scoreBarWidth, 5);
        graphics.drawImage(gaugeBuffer, moneyBarX, 3, Graphics.TOP | Graphics.LEFT);
        // The clip spans 14 slots of segment width plus a 3-pixel gap, and the loop fills
        // moneyBarWidth of them.
        graphics.setClip(moneyBarBase, 33, 14 * (3 + moneySegmentWidth), moneySegmentHeight);
        int segment = 0;
        while (segment < moneyBarWidth) {
            graphics.drawImage(barSegmentImage, moneyBarBase + segment * (3 + moneySegmentWidth), 33, Graphics.TOP | Graphics.LEFT);
            ++segment;
        }
        // The footer occupies the bottom 24 pixels and gets the same side fill as the top strip.
        graphics.setClip(0, MainCanvas.screenHeight - 24, MainCanvas.screenWidth, 24);
        graphics.drawImage(footerImage, originX, MainCanvas.screenHeight - 24, Graphics.TOP | Graphics.LEFT);
        if (MainCanvas.screenWidth > 240) {
            i = 0;
            while (i <= (MainCanvas.screenWidth - footerImage.getWidth()) / ResourceLoader.images[ResourceLoader.hudFiller2Slot].getWidth()) {
                graphics.drawImage(ResourceLoader.images[ResourceLoader.hudFiller2Slot], originX - (i + 1) * ResourceLoader.images[ResourceLoader.hudFiller2Slot].getWidth(), MainCanvas.screenHeight - 24, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(ResourceLoader.images[ResourceLoader.hudFiller2Slot], originX + footerImage.getWidth() + i * ResourceLoader.images[ResourceLoader.hudFiller2Slot].getWidth(), MainCanvas.screenHeight - 24, Graphics.TOP | Graphics.LEFT);
                ++i;
            }
        }
        // The sprite's frame follows the player's weapon state, and its x places a 29-pixel-wide
        // frame at the centre of the screen.
        ResourceLoader.sprites[ResourceLoader.gunsInventorySlot].setFrame(MainCanvas.player.getWeaponState());
        ResourceLoader.sprites[ResourceLoader.gunsInventorySlot].setPosition(MainCanvas.screenWidth - 29 >> 1, MainCanvas.screenHeight - 17);
        ResourceLoader.sprites[ResourceLoader.gunsInventorySlot].paint(graphics);
        font.drawText(graphics, balanceLabelX - font.stringWidth(scoreText), MainCanvas.screenHeight - 16, scoreText);
        font.drawText(graphics, scoreLabelX - font.stringWidth(moneyText), MainCanvas.screenHeight - 16, moneyText);
        // dirty is cleared before the blink check, so blinking can set it again and force the next
        // frame.
        dirty = false;
        if (blinking) {
            dirty = true;
            ++blinkCounter;
            // The alarm shows on counts 3, 4 and 5 of every 6, so it is on for half of the frames.
            if (blinkCounter % 6 > 2) {
                graphics.setClip(originX, originY, MainCanvas.screenWidth, 40);
                graphics.drawImage(alarmImage, originX + 4, originY + 14, Graphics.TOP | Graphics.LEFT);
            }
            // The circle grows by 20 pixels per painted frame until half of it reaches the screen
            // width; on a 240-pixel screen it stops at 480.
            if (flashing && flashRadius >> 1 < MainCanvas.screenWidth) {
                flashRadius += 20;
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                // 16711680 is 0xFF0000, which is pure red. The 360-degree arc draws a full circle
                // centred on the alarm's corner.
                graphics.setColor(16711680);
                graphics.drawArc(originX + 4 - (flashRadius >> 1), originY + 14 - (flashRadius >> 1), flashRadius, flashRadius, 250, 360);
            }
        }
    }

    public static final void paintMessages(Graphics graphics) {
        // Once the timer passes 100, nothing is drawn and the timer stops counting.
        if (messageTimer > 100) {
            return;
        }
        int i = 0;
        while (i < 4) {
            if (messages[i] != null) {
                // Each message is right-aligned 4 pixels from the edge, with row i stacked upward
                // above the footer by the font height plus 2.
                font.drawText(graphics, MainCanvas.screenWidth - 4 - font.stringWidth(messages[i].toString()), MainCanvas.screenHeight - 24 - (i + 1) * (font.getHeight() + 2), messages[i].toString());
            }
            ++i;
        }
        // The 101st frame after the last addMessage clears the whole stack.
        if (++messageTimer > 100) {
            Hud.clearMessages();
        }
    }

    public static final void addMessage(StringBuffer stringBuffer) {
        int i;
        // The three newest messages move down one slot, which drops the oldest one at index 3. The
        // buffer itself, not a copy, is stored in slot 0.
        for (i = 0; i < 3; ++i) {
            shiftBuffer[i] = messages[i];
        }
        for (i = 0; i < 3; ++i) {
            messages[i + 1] = shiftBuffer[i];
        }
        messages[0] = stringBuffer;
        messageTimer = 0;
    }

    private static void clearMessages() {
        int i = 0;
        while (i < 4) {
            messages[i] = null;
            ++i;
        }
    }
}
