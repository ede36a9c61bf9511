import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Keeps the blocks of one kind and animates their drop and retract.
public final class SpritePool {
    private static int mode; // Kind of block: modes 1 and 3 draw two images, mode 2 draws one
    private static int[] blockArrayX; // Grid X coordinate of each block
    private static int[] blockArrayY; // Grid Y coordinate of each block
    private static boolean[] isVisibleArray; // Set when the drop has finished, cleared when the block is fully retracted
    private static boolean[] animatingDropArray; // Is the block currently being dropped down?
    private static boolean[] hasDropped; // Has this block completed its drop animation?
    private static int[] intervalArray; // intervalArray: Used by the block animation to hold down each frame before drawing the next one.
    private static int[] animFrameCounter; // animFrameCounter: Keeps track of what frame of the animation to draw
    private static int[] yDrawAdjusterArray; // How far the images are currently shifted by the animation
    private static boolean[] retractingDropArray; // Allows the block to retract once it has dropped
    private static int poolSize; // Number of blocks
    private static int addIndex; // Index where the next added block is stored

    // External objects to be drawn
    private static Sprite brickSpr; // Sprite drawn over each block
    private static Image leftImage;
    private static Image rightImage;

    // Holds the location of the block that is being drawn.
    private static int screenX;
    private static int screenY;

    public static final void init(int mode, int imageType, Sprite enemySprite, Image leftImage, Image rightImage)
    {
        SpritePool.mode = mode;
        brickSpr = enemySprite;
        SpritePool.leftImage = leftImage;
        SpritePool.rightImage = rightImage;
        // imageType sets the pool size. Every per-block array gets this length and starts zeroed,
        // so all blocks begin at rest.
        blockArrayX = new int[imageType];
        blockArrayY = new int[imageType];
        intervalArray = new int[imageType];
        hasDropped = new boolean[imageType];
        animFrameCounter = new int[imageType];
        isVisibleArray = new boolean[imageType];
        animatingDropArray = new boolean[imageType];
        retractingDropArray = new boolean[imageType];
        poolSize = imageType;
        addIndex = 0;
        yDrawAdjusterArray = new int[imageType];
    }


    public static final int getDrawY(int enemyIndex, int maxLife)
    {
        // This uses the same 20-pixel grid as draw, with mode 3 sitting 5 pixels higher. Row 3
        // with offset 10 gives 70, or 65 in mode 3.
        if (mode != 3)
        {
            return (blockArrayY[enemyIndex] * 20) + maxLife;
        }
        else
        {
            return (blockArrayY[enemyIndex] * 20) - 5 + maxLife;
        }
    }


    public static final int getSize()
    {
        return poolSize;
    }

    // Adds a block into the arrays
    public static final void add(int x, int y)
    {
        // At most poolSize blocks may be added after init; one more throws
        // ArrayIndexOutOfBoundsException.
        blockArrayX[addIndex] = x; // Insert the X coordinate into the blockArrayX
        blockArrayY[addIndex] = y; // Insert the Y coordinate into the blockArrayY
        addIndex++; // Increment the counter so that the next block goes to the next position in the arrays
    }

    // Starts the drop animation of the block at the given cell
    public static final void markHit(int x, int y)
    {
        // Every block stored at this cell is handled, not only the first match.
        for (int counter = 0; counter < poolSize; counter++)
        {
            // If this is the block at the given cell and it isn't dropping yet, then set it to animatingDrop
            if ((blockArrayX[counter] == x) && (blockArrayY[counter] == y) && (!animatingDropArray[counter]))
            {
                retractingDropArray[counter] = false; // Stays down until released again
                // A block at rest starts its drop with whatever frame counters it had. A dropped
                // or retracting block restarts from frame 0 but keeps its current offset, so a
                // half-retracted block drops again from where it is.
                if (!isVisibleArray[counter])
                {
                    animatingDropArray[counter] = true; //Start the drop down
                    hasDropped[counter] = false; // Set to false because it's the start of the animation
                }
                else if (hasDropped[counter]) // Has dropped down before
                {
                    animatingDropArray[counter] = true; //Start dropping
                    hasDropped[counter] = false;

                    // Restart the animation from its first frame
                    intervalArray[counter] = 0;
                    animFrameCounter[counter] = 0;
                }
            }
        }
    }

    // Lets every block whose neighbourhood doesn't contain the given cell retract
    public static final void releaseBlocksAwayFrom(int x, int y)
    {
        for (int counter = 0; counter < poolSize; counter++)
        {
            // The neighbourhood is two columns wide and three rows tall. A block at (4, 6) stays
            // down while x is 4 or 5 and y is 5 to 7.
            if ((x < blockArrayX[counter]) || (x > blockArrayX[counter] + 1) || (y < (blockArrayY[counter] - 1)) || (y > (blockArrayY[counter] + 1)))
            {
                retractingDropArray[counter] = true;
            }
        }
    }

    // This method handles the drawing of the block animations
    public static final void draw(Graphics g, int width, int height, int number)
    {
        ClipState.saveClip(g);
        // width and height are pixel offsets added to the 20-pixel grid, so column 3 with width 10
        // gives screenX 70.
        screenX = (blockArrayX[number] * 20) + width;
        screenY = (blockArrayY[number] * 20) + height;

        // Check if a block is dropping down and if so, then advance the animation
        if (animatingDropArray[number])
        {
            // What we do is keep track of a interval count variable so that we don't
            // draw each frame of the animation too fast.
            intervalArray[number]++;
            // The offset steps once every third draw call: the counter goes 1, 2, 3, and at 3 it
            // steps and resets. Mode 1 reaches 21 after 7 steps, which is 21 calls. Mode 2 goes 9,
            // 18, 27, 36 and stops after 4 steps, overshooting 30 by 6.
            if (intervalArray[number] > 2)
            {
                animFrameCounter[number]++;

                // The step size depends on the mode
                switch (mode)
                {
                    case 1:
                        yDrawAdjusterArray[number] += 3;

                        break;

                    case 2:
                        yDrawAdjusterArray[number] += 9;

                        break;

                    case 3:
                        yDrawAdjusterArray[number] += 3;
                        break;
                }

                // This is cleared on every step, so it only becomes true on the step that reaches
                // the threshold below.
                isVisibleArray[number] = false;

                switch (mode)
                {
                    case 1:
                        if (yDrawAdjusterArray[number] >= 21)
                        {
                            //The block has now fully dropped down
                            isVisibleArray[number] = true;
                            animatingDropArray[number] = false;
                            hasDropped[number] = true; // And it has dropped
                        }

                        break;

                    case 2:
                        if (yDrawAdjusterArray[number] >= 30)
                        {
                            //The block has now fully dropped down
                            isVisibleArray[number] = true;
                            animatingDropArray[number] = false;
                            hasDropped[number] = true; // And it has dropped
                        }

                        break;

                    case 3:
                        if (yDrawAdjusterArray[number] >= 21)
                        {
                            //The block has now fully dropped down
                            isVisibleArray[number] = true;
                            animatingDropArray[number] = false;
                            hasDropped[number] = true; // And it has dropped
                        }

                        break;
                }

                intervalArray[number] = 0;
            }
        }
        else
        // Check if a block is retracting and if so, then advance the animation
        if (hasDropped[number] && retractingDropArray[number])
        {
            // Retraction runs only after the drop has finished. A release that arrives mid-drop
            // stays in retractingDropArray and starts the retract as soon as the drop completes.
            intervalArray[number]++;

            if (intervalArray[number] > 2)
            {
                animFrameCounter[number]++;

                switch (mode)
                {
                    case 1:
                        yDrawAdjusterArray[number] -= 3;

                        break;

                    case 2:
                        yDrawAdjusterArray[number] -= 9;

                        break;

                    case 3:
                        yDrawAdjusterArray[number] -= 3;

                        break;
                }

                // The clamp absorbs the overshoot, so in mode 2 the offset goes 36, 27, 18, 9, 0.
                // This is the only place a dropped block returns to rest with all three flags
                // false.
                if (yDrawAdjusterArray[number] <= 0)
                {
                    yDrawAdjusterArray[number] = 0;
                    isVisibleArray[number] = false;
                    animatingDropArray[number] = false;
                    hasDropped[number] = false;
                }

                intervalArray[number] = 0;
            }
        }

        // Skip blocks outside the screen
        if (screenX < -40)
        {
            return;
        }

        // Left and top allow -40 because a block covers a 40x40 area from its origin. Right and
        // bottom cut only when the origin itself is past the edge. The animation has already
        // stepped above, so a block out of view keeps animating as long as draw is called for it.
        if (screenX > MainCanvas.screenWidth)
        {
            return;
        }

        if (screenY < -40)
        {
            return;
        }

        if (screenY > MainCanvas.screenHeight)
        {
            return;
        }

        brickSpr.setPosition(screenX, screenY);
        // This intersects with the clip saved above, so images shifted out of the 40x40 cell are
        // cut off. At a full mode 1 drop the left image starts at screenX - 16.
        g.clipRect(screenX, screenY, 40, 40);

        // Block at rest
        if (!isVisibleArray[number] && !animatingDropArray[number] && !hasDropped[number])
        {
            // At rest no flag is set. Mode 3 gets its frame further down instead of here.
            if (mode != 3)
            {
                brickSpr.setFrame(0);
            }

            switch (mode)
            {
                case 1:
                    g.drawImage(leftImage, screenX + 5, screenY + 8, 0);
                    g.drawImage(rightImage, screenX + 5 + 9, screenY + 8, 0);

                    break;

                case 2:
                    g.drawImage(leftImage, screenX + 5, screenY + 8, 0);

                    break;

                case 3:
                    g.drawImage(leftImage, screenX + 5 + 1, screenY + 3, 0);
                    g.drawImage(rightImage, screenX + 5 + 9 + 2, screenY + 3, 0);

                    break;
            }
        }

        // While animating, the images are shifted by the current offset:
        // apart sideways in modes 1 and 3, upwards in mode 2.
        if (animatingDropArray[number] || hasDropped[number])
        {
            if (mode != 3)
            {
                // The parity of the step count swaps frames 1 and 2 on every offset step.
                if ((animFrameCounter[number] % 2) == 1)
                {
                    brickSpr.setFrame(1);
                }
                else if ((animFrameCounter[number] % 2) == 0)
                {
                    brickSpr.setFrame(2);
                }
            }

            switch (mode)
            {
                case 1:
                    g.drawImage(leftImage, screenX + 5 - yDrawAdjusterArray[number], screenY + 8, 0);
                    g.drawImage(rightImage, screenX + 5 + 9 + yDrawAdjusterArray[number], screenY + 8, 0);

                    break;

                case 2:
                    g.drawImage(leftImage, screenX + 5, screenY + 8 - yDrawAdjusterArray[number], 0);

                    break;

                case 3:
                    g.drawImage(leftImage, screenX + 5 + 1 - yDrawAdjusterArray[number], screenY + 3, 0);
                    g.drawImage(rightImage, screenX + 5 + 9 + 2 + yDrawAdjusterArray[number], screenY + 3, 0);

                    break;
            }
        }

        // Once the drop is complete this frame replaces the alternating 1 and 2 chosen above. So
        // in modes 1 and 2 the alternation shows only while dropping, and the retract shows frame
        // 3.
        if (isVisibleArray[number] && (mode != 3))
        {
            brickSpr.setFrame(3);
        }

        // Mode 3 always paints frame 0, whatever the animation state.
        if (mode == 3)
        {
            brickSpr.setFrame(0);
        }

        brickSpr.paint(g);
        ClipState.restoreClip(g);
    }
}
