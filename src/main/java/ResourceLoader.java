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
    public static int startIndex;
    private static int frameIndexOne;
    private static int frameIndexTwo;
    private static int frameIndexThree;
    private static int frameIndexFour;
    public static int levelFlag;

    private static int frameIndexFive;
    private static int frameIndexSix;
    private static int frameIndexSeven;
    private static int frameIndexEight;

    // image slots
    public static int soldierRunSlot;
    public static int soldierHeadSlot;
    public static int soldierShootSlot;
    public static int soldierHeadShootSlot;
    public static int gunRunSlot;
    public static int gunStandSlot;
    public static int gunBackSlot;
    public static int gunFrontSlot;

    public static int buttonDataSlot;
    public static int buttonLeftSlot;
    public static int buttonRightSlot;
    public static int windowSlot;
    public static int windowButtonSlot;
    public static int windowSelectLargeSlot;
    public static int windowSelectSmallSlot;
    public static int fontWhiteSlot;
    public static int fontBlueLightSlot;
    public static int fontBlueDarkSlot;

    public static int alienWalkSlot;
    public static int alienAttackSlot;
    public static int alienAppearSlot;
    public static int alienSpitSlot;

    public static int gunsSlot;
    public static int communicatorSlot;
    public static int communicatorCommanderSlot;
    public static int communicatorSoldierSlot;
    public static int communicatorDisplaySlot;
    public static int communicatorDataSlot;
    public static int deathSmallSlot;
    public static int lvl2StuffSlot;

    public static int lifeWarningSlot;
    public static int statusBarUpSlot;
    public static int statusBarBottomSlot;
    public static int statusBarMultiplierSlot;

    // sprite slots
    public static int statusBarAmmoSlot;
    public static int statusBarLifeBarSlot;
    public static int statusBarLevelBarSlot;
    public static int statusBarSlotR;
    public static int loadingScreenSlot;
    public static int bonusSlot;
    public static int diodeSlot;

    public static int particleSlotOne;
    public static int particleSlotTwo;

    public static int lightningSlot;
    public static int invulnerableSlot;
    public static int sparksSlot;
    public static int door2Slot;
    public static int door2SlotB;
    public static int door3Slot;
    public static int door3SlotB;
    public static int door3SlotC;

    public static int gunsInventorySlot;

    public static int levelIconOneSlot;
    public static int levelIconTwoSlot;
    public static int levelIconThreeSlot;
    public static int arrowsSlot;

    public static int splashSlot;

    public static int powLogoSlot;
    public static int inlogicLogoSlot;
    public static int steamSlot;
    public static int mapTwoSlot;
    public static int mapThreeSlot;
    public static int mapOneSlot;
    public static int sparkSlot;
    public static int lightSlot;
    public static int spriteSlotThirty;
    public static int spriteSlotThirtyOne;
    public static int spriteSlotThirtyTwo;
    public static int spriteSlotThirtyThree;
    public static int menuSlotA;
    public static int menuSlotB;
    public static int spriteSlotThirtySix;
    public static int spriteSlotThirtySeven;
    public static int spriteSlotThirtyEight;
    public static int spriteSlotThirtyNine;
    public static int spriteSlotForty;
    public static int spriteSlotFortyOne;
    public static int spriteSlotFortyTwo;
    public static int spriteSlotFortyFour;
    public static int spriteSlotFortyFive;
    public static int alienPiecesSlot;
    private static int doorSlotA;
    private static int doorSlotB;
    private static int spriteSlotFortyThree;

    public ResourceLoader()
    {
    }

    public static final void loadGroup(int groupIndex, int subIndex)
    {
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

    public static final Sprite createSprite(Image originalBitmap, int initX, int initY)
    {
        System.gc();
        Sprite tempSprite = null;
        tempSprite = new Sprite(originalBitmap, initX, initY);
        return tempSprite;
    }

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

    public static final void releaseSprites(final int[] slotIndices)
    {
        for (int i = 0; i < slotIndices.length; i++)
        {
            sprites[slotIndices[i]] = null;
        }
        System.gc();
    }

    public static final void releaseImages(final int[] slotIndices)
    {
        for (int i = 0; i < slotIndices.length; i++)
        {
            images[slotIndices[i]] = null;
        }
        System.gc();
    }

    private static void loadResources(int groupIndex, int subIndex, boolean visual)
    {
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

                startIndex      = 0;

                frameIndexOne   = 1;
                frameIndexTwo   = 2;
                frameIndexThree = 3;
                frameIndexFour  = 4;

                frameIndexFive  = 5;
                frameIndexSix   = 6;
                frameIndexSeven = 7;
                frameIndexEight = 8;
                // generate slots
                soldierRunSlot          = 32;
                soldierHeadSlot         = 33;
                soldierShootSlot        = 34;
                soldierHeadShootSlot    = 35;

                gunRunSlot              = 36;
                gunStandSlot            = 37;

                gunBackSlot             = 38;
                gunFrontSlot            = 41;
                buttonDataSlot          = 43;
                buttonLeftSlot          = 44;
                buttonRightSlot         = 45;

                windowSlot              = 49;
                windowButtonSlot        = 50;
                windowSelectLargeSlot   = 51;
                windowSelectSmallSlot   = 52;

                alienWalkSlot           = 53;
                alienAttackSlot         = 54;
                alienAppearSlot         = 55;

                alienSpitSlot           = 56;
                gunsSlot                = 57;
                communicatorSlot        = 58;

                communicatorCommanderSlot   = 60;
                communicatorSoldierSlot     = 61;

                communicatorDisplaySlot = 63;
                communicatorDataSlot    = 66;

                deathSmallSlot          = 67;
                lvl2StuffSlot           = 69;
                lifeWarningSlot         = 71;

                alienPiecesSlot         = 73;
                doorSlotA               = 75;
                doorSlotB               = 76;
                statusBarUpSlot = 78;
                statusBarBottomSlot = 79;
                statusBarMultiplierSlot = 80;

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

                statusBarAmmoSlot       = 0;
                statusBarLifeBarSlot    = 1;
                statusBarLevelBarSlot   = 2;
                statusBarSlotR          = 3;
                bonusSlot               = 4;
                diodeSlot               = 5;
                particleSlotOne         = 6;
                particleSlotTwo         = 7;
                lightningSlot           = 8;
                invulnerableSlot        = 9;
                sparksSlot              = 10;
                door2Slot = 11;
                door2SlotB = 12;
                door3Slot = 13;
                door3SlotB = 14;
                door3SlotC = 15;
                gunsInventorySlot = 16;
                levelIconOneSlot        = 17;
                levelIconTwoSlot        = 18;
                levelIconThreeSlot      = 19;
                arrowsSlot              = 20;
                splashSlot              = 21;
                powLogoSlot = 22;
                inlogicLogoSlot = 23;
                steamSlot = 24;
                mapTwoSlot = 25;
                mapThreeSlot = 26;
                mapOneSlot = 27;
                sparkSlot = 28;
                lightSlot = 29;
                spriteSlotThirty = 30;
                spriteSlotThirtyOne = 31;
                spriteSlotThirtyTwo = 32;
                spriteSlotThirtyThree   = 33;
                menuSlotA   = 34;
                menuSlotB   = 35;
                spriteSlotThirtySix = 36;
                spriteSlotThirtySeven   = 37;
                spriteSlotThirtyEight   = 38;
                spriteSlotThirtyNine    = 39;
                spriteSlotForty         = 40;
                spriteSlotFortyOne      = 41;
                spriteSlotFortyTwo      = 42;
                spriteSlotFortyThree    = 43;
                spriteSlotFortyFour     = 44;
                spriteSlotFortyFive     = 45;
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
                images = new Image[resourceNames.length];
                sprites = new Sprite[spriteImageIndices.length];
                break;
                default:
                break;
            }
            break;
            case 104:
            resourceNames = new String[]
            {
                "/loading_screen.png",
                "/loading_screen_pics.png"
            };
            levelFlag = 0;
            spriteImageIndices = new int[]
            {
                1
            };
            loadingScreenSlot      = 0;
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
            buttonLeftSlot          = 1;
            buttonRightSlot         = 2;

            windowSlot              = 6;
            windowButtonSlot        = 7;
            windowSelectLargeSlot   = 8;
            windowSelectSmallSlot   = 9;
            fontWhiteSlot = 10;
            fontBlueLightSlot = 11;
            fontBlueDarkSlot = 12;

            spriteImageIndices = new int[]
            {
                3,
                4
            };
            menuSlotA   = 0;
            menuSlotB   = 1;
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
        resourceTotal = resourceNames.length + spriteImageIndices.length;
        int offset = resourceNames.length;
        resourceLoaded = 0;
        // images are loaded first, then the sprites are cut from them and the source images released
        for (int i = 0; i < resourceTotal; i++)
        {
            System.gc();
            if (i < offset)
            {
                images[i] = loadImage(resourceNames[i]);
                new StringBuffer().append(resourceNames[i]).append(" loaded").toString();
            }
            else
            {
                sprites[i - offset] = createSprite(images[spriteImageIndices[i - offset]], spriteCoords[(i - offset) << 1], spriteCoords[((i - offset) << 1) + 1]);
                images[spriteImageIndices[i - offset]] = null;
                new StringBuffer().append(sprites[i - offset]).append(" loaded").toString();
            }
            resourceLoaded++;
            if (visual)
            {
                ((Canvas) GameMidlet.gameCanvas).repaint();
                ((Canvas) GameMidlet.gameCanvas).serviceRepaints();
            }
        }
        loaded = true;
    }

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
            new StringBuffer().append("createImage exception: ").append(e).toString();
        }
        System.gc();
        return tempBitmap;
    }

    public static final void loadLevel(String fileName)
    {
        try
        {
            InputStream levelDataStream =
                    ((Object) GameMidlet.gameCanvas).getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
            DataInputStream dataStream;
            char levelLayerCount = (dataStream = new DataInputStream(levelDataStream)).readChar();
            char levelWidth = dataStream.readChar();
            char levelHeight = dataStream.readChar();
            MainCanvas.tileMap = new int[levelWidth][levelHeight];
            LevelGenerator.decor = new int[levelWidth][levelHeight];
            LevelGenerator.baseDecor = new int[levelWidth][levelHeight];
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
                    continue;
                    case 1:
                    char decorID;
                    for (int row = 0; row < levelWidth; row++)
                    {
                        for (int idx = 0; idx < levelHeight; idx++)
                        {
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
            System.out.println("error loading level");
            System.out.println(e.toString());
        }
    }

    public static final void loadLevelWithEnvironment(String levelFilename, int environmentType)
    {
        try
        {
            LevelGenerator.generated = false;
            InputStream levelDataStream =
                    ((Object) GameMidlet.gameCanvas).getClass().getResourceAsStream(new StringBuffer().append("/").append(levelFilename).toString());
            DataInputStream dataStream;
            char numLayers = (dataStream = new DataInputStream(levelDataStream)).readChar();
            char levelWidth = dataStream.readChar();
            char levelHeight = dataStream.readChar();
            MainCanvas.tileMap = new int[levelWidth][levelHeight];
            LevelGenerator.walls = new char[levelWidth][levelHeight];
            LevelGenerator.decor = new int[levelWidth][levelHeight];
            LevelGenerator.baseDecor = new int[levelWidth][levelHeight];

            Vector doorCoords = new Vector();

            switch (environmentType)
            {
                case 1:
                MainCanvas.exitTile = 135;
                LevelGenerator.newLevel(images[0], environmentType, true);
                break;
                case 3:
                MainCanvas.exitTile = 127;
                LevelGenerator.newLevel(images[alienPiecesSlot], environmentType, true);
                break;
                case 2:
                MainCanvas.exitTile = 165;
                LevelGenerator.newLevel(images[lvl2StuffSlot], environmentType, true);
                break;
            }
            // mark the border cells as walls
            for (int row = 0; row < levelHeight; row++)
            {

                for (int col = 0; col < levelWidth; col++)
                {
                    LevelGenerator.walls[col][row] = '-';
                    if (row == 0 || row == levelHeight - 1 || col == 0 || col == levelWidth - 1)
                    {
                        LevelGenerator.walls[col][row] = '#';
                    }
                    if (row == 1)
                    {
                        CollisionMap.setCell(col, row, 1);
                    }
                }
            }
            new StringBuffer().append("layersCount: ").append((int) numLayers).toString();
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
                            if ((effectCode = dataStream.readChar()) != '\0')
                            {
                                LevelGenerator.tileCodes[row][idx] = effectCode;
                            }
                        }
                    }
                    break;
                    case 3: // collision and object map
                    byte entityCode;

                    int i = 0;
                    for (int row = 0; row < levelWidth; row++)
                    {
                        for (int idx = 0; idx < levelHeight; idx++)
                        {
                            switch (entityCode = dataStream.readByte())
                            {
                                default:
                                break;
                                case 1:
                                CollisionMap.setCell(row, idx, 1);
                                LevelGenerator.walls[row][idx] = '#';
                                break;
                                case 2:
                                MainCanvas.spawnCellX = row;
                                MainCanvas.spawnCellY = idx;
                                break;
                                case 3:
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
                                switch (environmentType)
                                {
                                    case 1:
                                    LevelGenerator.doorMarks[row][idx] = '/';
                                    doorCoords.addElement(new Integer(row));
                                    doorCoords.addElement(new Integer(idx));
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
            switch (environmentType)
            {
                case 1:

                SpritePool.init(environmentType, doorCoords.size() >> 1, sprites[spriteSlotThirtySix], images[communicatorCommanderSlot], images[communicatorSoldierSlot]);
                break;
                case 2:
                SpritePool.init(environmentType, doorCoords.size() >> 1, sprites[spriteSlotFortyOne], images[lifeWarningSlot], null);
                break;
                case 3:
                SpritePool.init(environmentType, doorCoords.size() >> 1, sprites[spriteSlotFortyThree], images[doorSlotA], images[doorSlotB]);
                break;
            }

            LevelGenerator.spawnX = new int[doorCoords.size() >> 1];
            LevelGenerator.spawnY = new int[doorCoords.size() >> 1];
            for (int x = 0; x < doorCoords.size() >> 1; x++)
            {
                LevelGenerator.spawnX[x] = ((Integer) doorCoords.elementAt(x << 1)).intValue();
                LevelGenerator.spawnY[x] = ((Integer) doorCoords.elementAt((x << 1) + 1)).intValue();
                SpritePool.add(LevelGenerator.spawnX[x], LevelGenerator.spawnY[x]);
            }
            LevelGenerator.repaintCanvas(true);
            LevelGenerator.renderLayers(environmentType, false);
            LevelGenerator.generated = true;
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("EXCEPTION from loadLevelFromFile(String file, int environment): ").append(e.toString()).toString());
        }
    }
}
