/*
 * Loads a MIDP game's images, frame-cut sprites and binary level files into static tables that
 * other classes read by slot number. loadGroup picks a resource group. loadResources then fills
 * resourceNames, spriteImageIndices, spriteCoords and the public slot fields for that group, loads
 * every image and cuts the listed ones into Sprites. The slot fields are only valid for the group
 * loaded last. The level loaders read big-endian chars and bytes with DataInputStream and write
 * the decoded grids straight into static arrays of MainCanvas, LevelGenerator and CollisionMap.
 * loadLevelWithEnvironment reads the tile sheets and door sprites of group 0/3, so that group must
 * be loaded before it is called.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ResourceLoader
{

    // resource arrays
    public static Image[] images;
    /**
     * images holds one entry per resourceNames position and sprites one per spriteImageIndices
     * position. Both arrays are replaced on every loadGroup call, so references held from an
     * earlier group point at discarded arrays.
     */
    public static Sprite[] sprites;

    // filenames of image sources
    private static String[] resourceNames;

    // indexes of images which will be converted to sprites
    private static int[] spriteImageIndices;

    // frame width/height pairs of the sprites
    private static int[] spriteCoords;

    // total number of resources to load
    private static int resourceTotal;

    // number of resources loaded so far
    private static int resourceLoaded = 0;

    // set once a resource group has been loaded
    public static boolean loaded = false;

    public static boolean ready = false;

    // resource locations in arrays
    public static int map1TilesSlot;
    private static int frameIndexOne;
    private static int frameIndexTwo;
    private static int frameIndexThree;
    private static int frameIndexFour;
    /**
     * Only the loading-screen group 104 sets this here, and it sets it to 0.
     */
    public static int levelFlag;

    private static int frameIndexFive;
    private static int frameIndexSix;
    private static int frameIndexSeven;
    private static int frameIndexEight;

    // image slots
    public static int gunsSlot;
    public static int communicatorSlot;
    public static int communicatorCommanderSlot;
    public static int communicatorSoldierSlot;
    public static int communicatorDisplaySlot;
    public static int communicatorDataLeftSlot;
    public static int communicatorDataRightSlot;
    public static int lifeWarningSlot;

    /**
     * Slot values are reassigned per group, so they hold only for the group loaded last:
     * buttonDataSlot is 43 after group 0/3 but 0 after group 150.
     */
    public static int buttonDataSlot;
    public static int buttonLeftSlot;
    public static int buttonRightSlot;
    public static int windowSelectSmallSlot;
    public static int fontWhiteSlot;
    public static int fontBlueLightSlot;
    public static int fontBlueDarkSlot;
    public static int powLogoSlot;
    public static int inlogicLogoSlot;
    public static int splashSlot;

    public static int statusBarUpSlot;
    public static int statusBarBottomSlot;
    public static int statusBarMultiplierSlot;
    public static int statusBarAmmoSlot;

    public static int statusBarLifeBarSlot;
    public static int statusBarLevelBarSlot;
    public static int map1DoorPart1Slot;
    public static int map1DoorPart2Slot;
    public static int lockSlot;
    public static int particle1Slot;
    public static int particle2Slot;
    public static int map2TilesSlot;

    public static int map2DoorPartSlot;
    public static int hudFiller1Slot;
    public static int hudFiller2Slot;
    public static int hudFiller3Slot;

    // sprite slots
    public static int soldierRunSlot;
    /**
     * Sprite slots index sprites, whose order follows spriteImageIndices, so soldierRunSlot 0 is
     * the sprite cut from image 1.
     */
    public static int soldierHeadRunSlot;
    public static int soldierStandShootSlot;
    public static int soldierHeadStandShootSlot;
    public static int loadingScreenPicsSlot;
    public static int gunsRunVerticalSlot;
    public static int gunsStandRunHorizontalSlot;

    public static int gunsStandBackSlot;
    public static int gunsStandFrontSlot;

    public static int gun1ShotSlot;
    public static int gun2BlastSlot;
    public static int gun2ShotSlot;
    public static int gun3BlastSlot;
    public static int gun3ShotSlot;
    public static int gun4ShotSlot;
    public static int gun5ShotSlot;
    public static int alien1WalkSlot;

    public static int alien1AttackSlot;

    public static int alien1AppearSlot;
    public static int alien2WalkSlot;
    public static int alien2AttackSlot;
    public static int alien2AppearSlot;

    public static int alien3WalkSlot;

    public static int alien3AttackSlot;
    public static int alien3AppearSlot;
    public static int alien4WalkSlot;
    public static int alien4AttackSlot;
    public static int alien4AppearSlot;
    public static int alien5WalkSlot;
    public static int alien5AttackSlot;
    public static int alien5SpitVerticalSlot;
    public static int alien5SpitHorizontalSlot;
    public static int deathSmallSlot;
    public static int deathHugeSlot;
    public static int alienPiecesSlot;
    public static int windowSlot;
    public static int windowButtonSlot;
    public static int map1DoorSlot;
    public static int map3SteamSlot;
    public static int bonusSlot;
    public static int diodeSlot;
    public static int map1LightningSlot;
    public static int map2DoorSlot;
    public static int map2SparksSlot;
    public static int gunsInventorySlot;
    public static int arrowsSlot;
    public static int map3TilesSlot;
    private static int map3DoorPart1Slot;
    private static int map3DoorPart2Slot;
    private static int map3DoorSlot;

    public ResourceLoader()
    {
    }

    /**
     * Dispatches on group and sub-group. Groups 0, 1 and 2 repaint the canvas after each loaded
     * resource; groups 104 and 150 load without repainting. Any other combination, including group
     * 0 with a sub-index other than 3, leaves only the two one-element arrays created below.
     */
    public static final void loadGroup(int groupIndex, int subIndex)
    {
        // The fresh one-element arrays drop the previous group's arrays, so releaseAll inside
        // loadResources clears these and not the old tables.
        images = new Image[1];
        sprites = new Sprite[1];
        switch (groupIndex)
        {
            case 0:
            switch (subIndex)
            {
                case 3:
                loadResources(groupIndex, subIndex, true);
                break;
                default:
                break;
            }
            break;
            case 1:
            loadResources(groupIndex, subIndex, true);
            break;
            case 2:
            loadResources(groupIndex, subIndex, true);
            break;
            case 104:
            loadResources(groupIndex, subIndex, false);
            break;
            case 150:
            loadResources(groupIndex, subIndex, false);
            break;
            default:
            break;
        }
    }

    /**
     * The two ints are passed to the MIDP Sprite(Image, frameWidth, frameHeight) constructor. The
     * image is therefore split into a grid of equal frames, and its width and height must be whole
     * multiples of them, or the constructor throws IllegalArgumentException.
     */
    public static final Sprite createSprite(Image originalBitmap, int initX, int initY)
    {
        // Collects before allocating, so memory from images nulled in the previous loop step can
        // be reclaimed first.
        System.gc();
        Sprite tempSprite = null;
        tempSprite = new Sprite(originalBitmap, initX, initY);
        return tempSprite;
    }

    /**
     * Needs both arrays to be non-null, so it can only run after loadGroup has created them.
     * Sprites are cleared and collected before images, so a Sprite's hold on its source image is
     * dropped first.
     */
    public static final void releaseAll()
    {
        for (int i = 0; i < sprites.length; i++)
        {
            sprites[i] = null;
        }
        System.gc();
        for (int i = 0; i < images.length; i++)
        {
            images[i] = null;
        }
        System.gc();
    }

    /**
     * Each index must be a valid sprite slot of the current group, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static final void releaseSprites(final int[] slotIndices)
    {
        for (int i = 0; i < slotIndices.length; i++)
        {
            sprites[slotIndices[i]] = null;
        }
        System.gc();
    }

    /**
     * Each index must be in range of the current images array. Slots listed in spriteImageIndices
     * are already null after loading, so releasing them changes nothing.
     */
    public static final void releaseImages(final int[] slotIndices)
    {
        for (int i = 0; i < slotIndices.length; i++)
        {
            images[slotIndices[i]] = null;
        }
        System.gc();
    }

    /**
     * Fills the tables for the chosen group and then runs one loop of resourceNames.length plus
     * spriteImageIndices.length steps. The first steps load images in name order and the rest
     * build sprites from them. loaded is set only after every step has finished.
     */
    private static void loadResources(int groupIndex, int subIndex, boolean visual)
    {
        // Clears whatever loadGroup just allocated before the group's own arrays are sized below.
        releaseAll();
        switch (groupIndex)
        {
            case 0:

            switch (subIndex)
            {
                case 3:
                // generate resourcenames
                resourceNames = new String[]
                {
                    "/map_nepriesvitnost.png",
                    "/soldier_run.png",
                    "/soldier_head_run.png",
                    "/soldier_stand_shoot.png",
                    "/soldier_head_stand_shoot.png",

                    "/guns_run_vertical.png",
                    "/guns_stand_run_horizontal.png",
                    "/guns_stand_back.png",
                    "/guns_stand_front.png",
                    "/gun1_shot.png",
                    "/gun2_blast.png",
                    "/gun2_shot.png",
                    "/gun3_blast.png",
                    "/gun3_shot.png",
                    "/gun4_shot.png",
                    "/gun5_shot.png",

                    "/alien1_walk.png",
                    "/alien1_attack.png",
                    "/alien1_appear.png",
                    "/alien2_walk.png",
                    "/alien2_attack.png",
                    "/alien2_appear.png",
                    "/alien3_walk.png",
                    "/alien3_attack.png",
                    "/alien3_appear.png",
                    "/alien4_walk.png",
                    "/alien4_attack.png",
                    "/alien4_appear.png",
                    "/alien5_walk.png",
                    "/alien5_attack.png",
                    "/alien5_spit_vertical.png",
                    "/alien5_spit_horizontal.png",
                    "/guns.png",
                    "/communicator.png",
                    "/communicator_commander.png",
                    "/communicator_soldier.png",
                    "/communicator_display.png",
                    "/communicator_display_data1.png",
                    "/communicator_display_data2.png",
                    "/death_small.png",
                    "/death_huge.png",
                    "/statusbar_lifewarning.png",

                    "/alien_pieces.png",
                    "/button_data.png",
                    "/button_left.png",
                    "/button_right.png",
                    "/window.png",
                    "/window_button.png",
                    "/window_select_large.png",
                    "/window_select_small.png",
                    "/font_white_outline.png",
                    "/font_blue_light.png",
                    "/font_blue_dark.png",
                    "/statusbar_up.png",
                    "/statusbar_bottom.png",
                    "/statusbar_multiplier.png",
                    "/statusbar_ammo.png",
                    "/statusbar_lifebar.png",
                    "/statusbar_levelbar.png",

                    "/m1_dvere.png",
                    "/m1_dvere_1.png",
                    "/m1_dvere_2.png",
                    "/map3_steam.png",

                    "/lock.png",
                    "/bonus.png",
                    "/dioda.png",
                    "/particle_1.png",
                    "/particle_2.png",

                    "/map1_lightning.png",

                    "/map_2_nepriesvitnost.png",
                    "/m2_dvere.png",
                    "/m2_dvere_1.png",
                    "/map2_sparks.png",

                    "/map_3_nepriesvitnost.png",
                    "/m3_dvere.png",
                    "/m3_dvere_1.png",
                    "/m3_dvere_2.png",
                    "/guns_inventory.png",
                    "/01.png",
                    "/02.png",
                    "/03.png",
                    "/sipky.png"
                };

                // Image 0 is also read directly as images[0] by loadLevelWithEnvironment for
                // environment 1, so it has to stay at position 0 in this list.
                map1TilesSlot      = 0;

                frameIndexOne   = 1;
                frameIndexTwo   = 2;
                frameIndexThree = 3;
                frameIndexFour  = 4;

                frameIndexFive  = 5;
                frameIndexSix   = 6;
                frameIndexSeven = 7;
                frameIndexEight = 8;
                // generate slots
                gunsSlot          = 32;
                // Image slots are positions in resourceNames, for example 33 is
                // "/communicator.png". Positions missing from this run, such as 39, 40 and 42,
                // appear in spriteImageIndices and are null once their sprites are built.
                communicatorSlot         = 33;
                communicatorCommanderSlot        = 34;
                communicatorSoldierSlot    = 35;

                communicatorDisplaySlot              = 36;
                communicatorDataLeftSlot            = 37;

                communicatorDataRightSlot             = 38;
                lifeWarningSlot            = 41;
                buttonDataSlot          = 43;
                buttonLeftSlot          = 44;
                buttonRightSlot         = 45;

                windowSelectSmallSlot              = 49;
                fontWhiteSlot        = 50;
                fontBlueLightSlot   = 51;
                fontBlueDarkSlot   = 52;

                statusBarUpSlot           = 53;
                statusBarBottomSlot         = 54;
                statusBarMultiplierSlot         = 55;

                statusBarAmmoSlot           = 56;
                statusBarLifeBarSlot                = 57;
                statusBarLevelBarSlot        = 58;

                map1DoorPart1Slot   = 60;
                map1DoorPart2Slot     = 61;

                lockSlot = 63;
                particle1Slot    = 66;

                particle2Slot          = 67;
                map2TilesSlot           = 69;
                map2DoorPartSlot         = 71;

                map3TilesSlot         = 73;
                map3DoorPart1Slot               = 75;
                map3DoorPart2Slot               = 76;
                hudFiller1Slot = 78;
                hudFiller2Slot = 79;
                hudFiller3Slot = 80;

                spriteImageIndices = new int[]
                {
                    1,
                    2,
                    3,
                    4,
                    5,
                    6,
                    7,
                    8,
                    9,
                    10,
                    11,
                    12,
                    13,
                    14,
                    15,
                    16,
                    17,
                    18,
                    19,
                    20,
                    21,
                    22,
                    23,
                    24,
                    25,
                    26,
                    27,
                    28,
                    29,
                    30,
                    31,
                    39,
                    40,
                    42,
                    46,
                    47,
                    59,
                    62,
                    64,
                    65,
                    68,
                    70,
                    72,
                    74,
                    77,
                    81
                };

                // Sprite slot k is the sprite cut from image spriteImageIndices[k]. Slots 0 to 30
                // map to images 1 to 31, 31 deathSmall maps to image 39, and 45 arrowsSlot maps to
                // image 81.
                soldierRunSlot       = 0;
                soldierHeadRunSlot    = 1;
                soldierStandShootSlot   = 2;
                soldierHeadStandShootSlot          = 3;
                gunsRunVerticalSlot               = 4;
                gunsStandRunHorizontalSlot               = 5;
                gunsStandBackSlot         = 6;
                gunsStandFrontSlot         = 7;
                gun1ShotSlot           = 8;
                gun2BlastSlot        = 9;
                gun2ShotSlot              = 10;
                gun3BlastSlot = 11;
                gun3ShotSlot = 12;
                gun4ShotSlot = 13;
                gun5ShotSlot = 14;
                alien1WalkSlot = 15;
                alien1AttackSlot = 16;
                alien1AppearSlot        = 17;
                alien2WalkSlot        = 18;
                alien2AttackSlot      = 19;
                alien2AppearSlot              = 20;
                alien3WalkSlot              = 21;
                alien3AttackSlot = 22;
                alien3AppearSlot = 23;
                alien4WalkSlot = 24;
                alien4AttackSlot = 25;
                alien4AppearSlot = 26;
                alien5WalkSlot = 27;
                alien5AttackSlot = 28;
                alien5SpitVerticalSlot = 29;
                alien5SpitHorizontalSlot = 30;
                deathSmallSlot = 31;
                deathHugeSlot = 32;
                alienPiecesSlot   = 33;
                windowSlot   = 34;
                windowButtonSlot   = 35;
                map1DoorSlot = 36;
                map3SteamSlot   = 37;
                bonusSlot   = 38;
                diodeSlot    = 39;
                map1LightningSlot         = 40;
                map2DoorSlot      = 41;
                map2SparksSlot      = 42;
                map3DoorSlot    = 43;
                gunsInventorySlot     = 44;
                arrowsSlot     = 45;
                int[] frames = new int[]
                {
                    frameIndexOne,
                    frameIndexTwo,
                    frameIndexThree,
                    frameIndexFour,
                    frameIndexFive,
                    frameIndexSix,
                    frameIndexSeven,
                    frameIndexEight
                };
                // Holds 92 values, one frame width and height pair per sprite slot. Sprite k reads
                // indices 2k and 2k+1, so pairs do not follow the blank-line grouping. For
                // example, the lone 41 at index 62 pairs with the 38 after it, giving deathSmall
                // (slot 31) 41x38 frames, and windowSlot 34 reads indices 68 and 69 for 216x18.
                spriteCoords = new int[]
                {
                    29,
                    37,
                    11,
                    12,
                    27,
                    35,

                    10,
                    13,
                    25,
                    19,

                    29,
                    17,

                    12,
                    21,
                    15,
                    20,
                    11,
                    8,
                    27,
                    26,

                    13,
                    10,
                    46,
                    43,

                    20,
                    14,

                    32,
                    20,

                    14,
                    13,

                    20,
                    21,

                    24,
                    24,

                    20,
                    20,

                    30,
                    29,

                    33,
                    29,

                    22,
                    25,
                    27,
                    30,
                    30,
                    33,
                    26,
                    30,
                    32,
                    34,
                    35,
                    38,
                    30,
                    30,

                    60,
                    51,
                    62,
                    55,
                    9,
                    17,
                    20,
                    9,

                    41,

                    38,
                    67,
                    66,
                    15,
                    11,

                    216,
                    18,
                    7,
                    15,
                    40,
                    40,
                    24,
                    19,
                    13,
                    19,
                    22,
                    35,
                    14,
                    15,
                    40,
                    40,
                    21,
                    23,
                    40,
                    40,
                    29,
                    17,
                    7,
                    7
                };
                // 82 names and 46 sprite indices, so this group loads 128 resources in all.
                images = new Image[resourceNames.length];
                sprites = new Sprite[spriteImageIndices.length];
                break;
                default:
                break;
            }
            break;
            case 104:
            // Image 0 stays a plain image and image 1 is cut into the single sprite.
            resourceNames = new String[]
            {
                "/loading_screen.png",
                "/loading_screen_pics.png"
            };
            // Reset whenever the loading screen is loaded.
            levelFlag = 0;
            spriteImageIndices = new int[]
            {
                1
            };
            // The only sprite, from image 1, with 133x101 frames as given by the pair below.
            loadingScreenPicsSlot      = 0;
            spriteCoords = new int[]{
                133, 101
            };
            images = new Image[resourceNames.length];
            sprites = new Sprite[spriteImageIndices.length];
            break;
            case 150:
            // generate resourcenames
            resourceNames = new String[]
            {
                "/button_data.png",
                "/button_left.png",
                "/button_right.png",
                "/window.png",
                "/window_button.png",
                "/window_select_large.png",
                "/window_select_small.png",
                "/font_white_outline.png",
                "/font_blue_light.png",
                "/font_blue_dark.png",
                "/pow_logo.png",
                "/inlogic_logo.png",
                "/splash.png"
            };
            // generate slots
            buttonDataSlot          = 0;
            // Image slots here are positions in this 13-name list, not the group 0/3 positions
            // that share the same field names.
            buttonLeftSlot          = 1;
            buttonRightSlot         = 2;

            windowSelectSmallSlot              = 6;
            fontWhiteSlot        = 7;
            fontBlueLightSlot   = 8;
            fontBlueDarkSlot   = 9;
            // Only this group assigns these three slots; loading group 0/3 leaves their values
            // untouched.
            powLogoSlot = 10;
            inlogicLogoSlot = 11;
            splashSlot = 12;

            // Images 3 and 4 become sprites 0 and 1, so images[3] and images[4] are null once
            // loading ends.
            spriteImageIndices = new int[]
            {
                3,
                4
            };
            windowSlot   = 0;
            windowButtonSlot   = 1;
            // Same frame sizes as windowSlot and windowButtonSlot in group 0/3: 216x18 for the
            // window and 7x15 for its button.
            spriteCoords = new int[]
            {
                216,18,7,15
            };
            images = new Image[resourceNames.length];
            sprites = new Sprite[spriteImageIndices.length];
            break;
            default:
            break;
        }
        // One step per image plus one per sprite: 82 + 46 = 128 for group 0/3, 2 + 1 = 3 for group
        // 104 and 13 + 2 = 15 for group 150.
        resourceTotal = resourceNames.length + spriteImageIndices.length;
        // Steps from this index onward build sprites instead of loading images.
        int offset = resourceNames.length;
        // Restarts the progress count for this group before the first step.
        resourceLoaded = 0;
        // images are loaded first, then the sprites are cut from them and the source images released
        for (int i = 0; i < resourceTotal; i++)
        {
            System.gc();
            // Every image is loaded before any sprite is made, because sprite steps read images
            // filled by earlier steps.
            if (i < offset)
            {
                // loadImage returns null when the resource cannot be created, and the slot then
                // stays null.
                images[i] = loadImage(resourceNames[i]);
            }
            else
            {
                // j = i - offset picks the sprite slot, and j << 1 finds its width/height pair.
                // Example for group 150: i = 13 gives j = 0, image 3 and coords 216,18.
                sprites[i - offset] = createSprite(images[spriteImageIndices[i - offset]], spriteCoords[(i - offset) << 1], spriteCoords[((i - offset) << 1) + 1]);
                // The Sprite keeps its own reference to the bitmap, so dropping the array slot
                // lets later code reach it only as a sprite.
                images[spriteImageIndices[i - offset]] = null;
            }
            resourceLoaded++;
            // serviceRepaints after repaint makes the canvas paint before the next resource starts
            // loading, so each step can show progress.
            if (visual)
            {
                GameMidlet.gameCanvas.repaint();
                GameMidlet.gameCanvas.serviceRepaints();
            }
        }
        // Never cleared in this class, so once any group has finished loading it stays true.
        loaded = true;
    }

    /**
     * Any exception from Image.createImage, such as a missing resource, is swallowed and yields
     * null. Collecting on both sides of the call frees memory around the largest allocation.
     */
    private static Image loadImage(String path)
    {
        Image tempBitmap = null;
        System.gc();
        try
        {
            tempBitmap = Image.createImage(path);
        }
        catch (Exception e)
        {
        }
        System.gc();
        return tempBitmap;
    }

    /**
     * Reads a level file holding a header of three 16-bit chars (layer count, width, height)
     * followed by one width-by-height char grid per layer. Layer 0 fills MainCanvas.tileMap and
     * layer 1 fills both decor grids.
     */
    public static final void loadLevel(String fileName)
    {
        try
        {
            // A missing file makes getResourceAsStream return null, so the first readChar throws a
            // NullPointerException, which the catch below reports.
            InputStream levelDataStream =
                    GameMidlet.gameCanvas.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
            DataInputStream dataStream;
            char levelLayerCount = (dataStream = new DataInputStream(levelDataStream)).readChar();
            char levelWidth = dataStream.readChar();
            char levelHeight = dataStream.readChar();
            // All grids are indexed [x][y] with the width first, and the nested loops read the
            // file in that order, with all heights of column 0 first.
            MainCanvas.tileMap = new int[levelWidth][levelHeight];
            LevelGenerator.decor = new int[levelWidth][levelHeight];
            LevelGenerator.baseDecor = new int[levelWidth][levelHeight];
            // Layers past 1 fall to the default branch and read nothing, so a file declaring more
            // layers still parses layers 0 and 1 correctly.
            for (int x = 0; x < levelLayerCount; x++)
            {
                switch (x)
                {
                    default:
                    break;
                    case 0:
                    for (int row = 0; row < levelWidth; row++)
                    {
                        for (int idx = 0; idx < levelHeight; idx++)
                        {
                            char tileID = dataStream.readChar();
                            MainCanvas.tileMap[row][idx] = tileID;
                        }
                    }
                    // continue and break do the same here, since the switch is the last statement
                    // of the loop.
                    continue;
                    case 1:
                    char decorID;
                    for (int row = 0; row < levelWidth; row++)
                    {
                        for (int idx = 0; idx < levelHeight; idx++)
                        {
                            // Non-zero decor is stored two cells above where it was read, so a
                            // value at y = 5 lands at y = 3. Values read at y = 0 or 1 are
                            // dropped, and zero never overwrites an existing cell.
                            if ((decorID = dataStream.readChar()) != '\0' && idx - 2 >= 0)
                            {
                                LevelGenerator.decor[row][idx - 2] = decorID;
                                LevelGenerator.baseDecor[row][idx - 2] = decorID;
                            }
                        }
                    }
                    break;
                }
            }
            dataStream.close();
        }
        catch (Exception e)
        {
            // On failure the grids keep whatever was read before the exception.
            System.out.println("error loading level");
            System.out.println(e.toString());
        }
    }

    /**
     * Builds a playable level. It resets the wall grid with a solid border, hands the
     * environment's tile sheet to LevelGenerator, then parses up to four layers: tiles, decor,
     * tile codes, and a byte-per-cell layer of walls, spawns, enemies and doors. Door positions
     * found in the last layer go to SpritePool and to LevelGenerator.spawnX/spawnY before the
     * level is rendered.
     */
    public static final void loadLevelWithEnvironment(String levelFilename, int environmentType)
    {
        try
        {
            // Stays false unless every step below succeeds, because the only place it is set to
            // true is the final line of the try block.
            LevelGenerator.generated = false;
            InputStream levelDataStream =
                    GameMidlet.gameCanvas.getClass().getResourceAsStream(new StringBuffer().append("/").append(levelFilename).toString());
            DataInputStream dataStream;
            char numLayers = (dataStream = new DataInputStream(levelDataStream)).readChar();
            char levelWidth = dataStream.readChar();
            char levelHeight = dataStream.readChar();
            MainCanvas.tileMap = new int[levelWidth][levelHeight];
            // Holds '#' for blocked cells and '-' for open cells.
            LevelGenerator.walls = new char[levelWidth][levelHeight];
            LevelGenerator.decor = new int[levelWidth][levelHeight];
            LevelGenerator.baseDecor = new int[levelWidth][levelHeight];

            // Flat list of door positions: x then y for each door, so its size is always even.
            Vector doorCoords = new Vector();

            // Each environment sets its own exitTile value and tile sheet. The sheets come from
            // group 0/3 slots (images[0], map2TilesSlot, map3TilesSlot), so that group must be
            // loaded. Any other type sets neither and skips newLevel.
            switch (environmentType)
            {
                case 1:
                MainCanvas.exitTile = 135;
                LevelGenerator.newLevel(images[0], environmentType, true);
                break;
                case 3:
                MainCanvas.exitTile = 127;
                LevelGenerator.newLevel(images[map3TilesSlot], environmentType, true);
                break;
                case 2:
                MainCanvas.exitTile = 165;
                LevelGenerator.newLevel(images[map2TilesSlot], environmentType, true);
                break;
            }
            // mark the border cells as walls
            for (int row = 0; row < levelHeight; row++)
            {

                // For a 20x15 level, cells with x 0 or 19, or y 0 or 14, become '#' and the rest
                // '-'.
                for (int col = 0; col < levelWidth; col++)
                {
                    LevelGenerator.walls[col][row] = '-';
                    if (row == 0 || row == levelHeight - 1 || col == 0 || col == levelWidth - 1)
                    {
                        LevelGenerator.walls[col][row] = '#';
                    }
                    // Every cell of the second row is also set solid in CollisionMap, while walls
                    // still marks those cells '-' unless they lie on the border.
                    if (row == 1)
                    {
                        CollisionMap.setCell(col, row, 1);
                    }
                }
            }
            for (int x = 0; x < numLayers; x++)
            {
                switch (x)
                {
                    default:
                    break;
                    case 0:
                    for (int row = 0; row < levelWidth; row++)
                    {
                        for (int idx = 0; idx < levelHeight; idx++)
                        {
                            char tileID = dataStream.readChar();
                            // tileIds, tileCodes and doorMarks are not created here, so they must
                            // already be at least width by height once newLevel has run.
                            LevelGenerator.tileIds[row][idx] = tileID;
                        }
                    }
                    continue;
                    case 1:
                    char decorID;
                    for (int row = 0; row < levelWidth; row++)
                    {
                        for (int idx = 0; idx < levelHeight; idx++)
                        {
                            // Unlike loadLevel, decor is stored at the cell it was read from, with
                            // no two-cell shift.
                            if ((decorID = dataStream.readChar()) != '\0')
                            {
                                LevelGenerator.decor[row][idx] = decorID;
                                LevelGenerator.baseDecor[row][idx] = decorID;
                            }
                        }
                    }
                    break;
                    case 2:
                    char effectCode;
                    for (int row = 0; row < levelWidth; row++)
                    {
                        for (int idx = 0; idx < levelHeight; idx++)
                        {
                            // Only non-zero codes are written, so a zero leaves whatever tileCodes
                            // already held at that cell.
                            if ((effectCode = dataStream.readChar()) != '\0')
                            {
                                LevelGenerator.tileCodes[row][idx] = effectCode;
                            }
                        }
                    }
                    break;
                    case 3: // collision and object map
                    byte entityCode;

                    // Counts recorded enemies. Enemy i takes enemyData[3i], [3i+1] and [3i+2] for
                    // x, y and a type 0 to 3 (file codes 3 to 6), so enemyData needs three entries
                    // per enemy marker.
                    int i = 0;
                    for (int row = 0; row < levelWidth; row++)
                    {
                        for (int idx = 0; idx < levelHeight; idx++)
                        {
                            // This layer stores one byte per cell, not a 16-bit char as the
                            // earlier layers do.
                            switch (entityCode = dataStream.readByte())
                            {
                                default:
                                break;
                                case 1:
                                CollisionMap.setCell(row, idx, 1);
                                LevelGenerator.walls[row][idx] = '#';
                                break;
                                case 2:
                                // When several cells carry code 2, the last one read in scan order
                                // becomes the spawn cell.
                                MainCanvas.spawnCellX = row;
                                MainCanvas.spawnCellY = idx;
                                break;
                                case 3:
                                // Enemy markers are recorded only when Spawner.level is 0. At
                                // other levels their bytes are still consumed, but enemyData keeps
                                // its earlier contents.
                                if (Spawner.level == 0)
                                {
                                    MainCanvas.enemyData[i * 3] = row;
                                    MainCanvas.enemyData[i * 3 + 1] = idx;
                                    MainCanvas.enemyData[i * 3 + 2] = 0;
                                    i++;
                                }
                                break;
                                case 4:
                                if (Spawner.level == 0)
                                {
                                    MainCanvas.enemyData[i * 3] = row;
                                    MainCanvas.enemyData[i * 3 + 1] = idx;
                                    MainCanvas.enemyData[i * 3 + 2] = 1;
                                    i++;
                                }
                                break;
                                case 5:
                                if (Spawner.level == 0)
                                {
                                    MainCanvas.enemyData[i * 3] = row;
                                    MainCanvas.enemyData[i * 3 + 1] = idx;
                                    MainCanvas.enemyData[i * 3 + 2] = 2;
                                    i++;
                                }
                                break;
                                case 6:
                                if (Spawner.level == 0)
                                {
                                    MainCanvas.enemyData[i * 3] = row;
                                    MainCanvas.enemyData[i * 3 + 1] = idx;
                                    MainCanvas.enemyData[i * 3 + 2] = 3;
                                    i++;
                                }
                                break;

                                case 11: // save door coordinates
                                // Only environments 1 and 3 record doors. In environment 2, or any
                                // other type, code 11 is ignored and the level ends up with zero
                                // doors.
                                switch (environmentType)
                                {
                                    case 1:
                                    LevelGenerator.doorMarks[row][idx] = '/';
                                    doorCoords.addElement(new Integer(row));
                                    doorCoords.addElement(new Integer(idx));
                                    // Marks a 2x2 tile block, so a door must not sit on the last
                                    // column or row. Otherwise the write at x+1 or y+1 throws, the
                                    // outer catch reports it, and generated stays false.
                                    LevelGenerator.tileIds[row][idx] = 6;
                                    LevelGenerator.tileIds[row + 1][idx] = 6;
                                    LevelGenerator.tileIds[row][idx + 1] = 6;
                                    LevelGenerator.tileIds[row + 1][idx + 1] = 6;
                                    break;
                                    case 3:
                                    LevelGenerator.doorMarks[row][idx] = '/';
                                    doorCoords.addElement(new Integer(row));
                                    doorCoords.addElement(new Integer(idx));
                                    LevelGenerator.tileIds[row][idx] = 40;
                                    LevelGenerator.tileIds[row + 1][idx] = 40;
                                    LevelGenerator.tileIds[row][idx + 1] = 40;
                                    LevelGenerator.tileIds[row + 1][idx + 1] = 40;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            dataStream.close();
            // Each door adds two entries, so the count is size >> 1; three doors give 6 entries
            // and a count of 3.
            switch (environmentType)
            {
                case 1:

                SpritePool.init(environmentType, doorCoords.size() >> 1, sprites[map1DoorSlot], images[map1DoorPart1Slot], images[map1DoorPart2Slot]);
                break;
                case 2:
                // Environment 2 has a single door-part image, so null is passed for the second
                // one.
                SpritePool.init(environmentType, doorCoords.size() >> 1, sprites[map2DoorSlot], images[map2DoorPartSlot], null);
                break;
                case 3:
                SpritePool.init(environmentType, doorCoords.size() >> 1, sprites[map3DoorSlot], images[map3DoorPart1Slot], images[map3DoorPart2Slot]);
                break;
            }

            // Splits the flat door list into parallel x and y arrays, one entry per door.
            LevelGenerator.spawnX = new int[doorCoords.size() >> 1];
            LevelGenerator.spawnY = new int[doorCoords.size() >> 1];
            for (int x = 0; x < doorCoords.size() >> 1; x++)
            {
                // Door x uses elements 2x and 2x+1, matching the order in which they were added.
                LevelGenerator.spawnX[x] = ((Integer) doorCoords.elementAt(x << 1)).intValue();
                LevelGenerator.spawnY[x] = ((Integer) doorCoords.elementAt((x << 1) + 1)).intValue();
                SpritePool.add(LevelGenerator.spawnX[x], LevelGenerator.spawnY[x]);
            }
            // Redraws the canvas and renders the layers only after all grids and door sprites are
            // filled, then marks the level as generated.
            LevelGenerator.repaintCanvas(true);
            LevelGenerator.renderLayers(environmentType, false);
            LevelGenerator.generated = true;
        }
        catch (Exception e)
        {
            // Reached on any failure, including a missing file or an out-of-range door. generated
            // remains false and the grids are left partly filled.
            System.out.println(new StringBuffer().append("EXCEPTION from loadLevelFromFile(String file, int environment): ").append(e.toString()).toString());
        }
    }
}
