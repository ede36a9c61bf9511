/*
 * Checks single rules by calling the game's classes directly, in the JVM where Game.start runs the
 * MIDlet, using reflection for private fields and methods. Each test sets the statics it relies
 * on, such as stats, money or map size, and several put them back afterwards because the running
 * game reads the same statics.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the game rests on: shop, damage, saving, text, paths and walls, doors, camera, and the score requests' encoding. */
public class RulesTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
    }

    /**
     * A hero at (50, 50) with one blank 40x40 sprite for every image, enough for damage rules
     * without a level.
     */
    private static Hero hero() {
        Sprite s = new Sprite(Image.createImage(40, 40));
        return new Hero(0, 50, 50, s, s, s, s, s, s, s, s, s, s, s, s, s, s);
    }

    /**
     * From 5000, six buys of item 1 stop at its maximum of 4 levels: money falls by four costs and
     * range grows 20 per level, 100 to 180. Category 3 stays locked even with 100000.
     */
    @Test
    public void shopChargesCapsLevelsAndKeepsBigGunsLocked() {
        Upgrades.initUnlocks();
        Upgrades.resetLevels();
        WeaponStats.reset();
        Hud.restore(0, 5000);
        for (int i = 0; i < 6; i++) {
            Upgrades.buy(0, 1, Hud.getTotalMoney());
        }
        assertEquals("capped at the level maximum", Upgrades.weaponMaxLevels[1], Upgrades.weaponLevels[1]);
        assertEquals(5000 - 4 * Upgrades.weaponCosts[1], Hud.getTotalMoney());
        assertEquals(100 + 4 * 20, WeaponStats.getStat(0, 4));
        Upgrades.buy(2, 0, Hud.getTotalMoney());
        assertFalse("6000 is more than the money left", Upgrades.isUnlocked(2));
        Upgrades.buy(3, 0, 100000);
        assertFalse("category 3 never unlocks", Upgrades.isUnlocked(3));
        Upgrades.chassisLevels[0] = 2;
        Upgrades.resetLevels();
        assertEquals("a new game clears the chassis", 0, Upgrades.chassisLevels[0]);
    }

    /**
     * With 50% life loss, 100 physical costs 50 (2000 to 1950); armour 20 cuts 100 acid to 80
     * (1870); at attack stage 10 the acid hit costs 1. A huge hit stops at 0 and updateState gives
     * state 2.
     */
    @Test
    public void damageFollowsResistancesAndArmour() {
        WeaponStats.reset();
        Hero h = hero();
        Hero.setLifeLossPercent(50);
        Hero.setArmorPercent(20);
        h.applyDamage(100, 0);
        assertEquals("physical halved", 1950, h.getLife());
        h.applyDamage(100, 1);
        assertEquals("acid less 20%", 1870, h.getLife());
        Hero.setAttackStage(10);
        h.applyDamage(100, 1);
        assertEquals("armour never takes it below 1", 1869, h.getLife());
        Hero.setAttackStage(0);
        h.applyDamage(100000, 0);
        assertEquals(0, h.getLife());
        h.updateState();
        assertEquals("dead", 2, h.getState());
        WeaponStats.reset();
    }

    /**
     * Saves to store "T", resets, loads and deletes it; the totals must come back as saved, not
     * added to the reset ones, and the chain array is sized by the loaded shotSlots (5).
     */
    @Test
    public void saveIsReadBackWithoutDoublingTheScore() throws Exception {
        WeaponStats.reset();
        Upgrades.resetLevels();
        Hud.restore(1234, 567);
        Spawner.level = 7;
        Upgrades.weaponLevels[2] = 3;
        Upgrades.unlocked[1] = true;
        WeaponStats.set(3, 1, 99);
        Hero.speedBonus = 4;
        Hero.setLife(2400);
        ProjectileManager.shotSlots = 5;
        new GameSaver().saveGame("T");
        WeaponStats.reset();
        Upgrades.resetLevels();
        Upgrades.initUnlocks();
        Hud.resetGame();
        Spawner.level = 0;
        new GameSaver().loadGame("T");
        GameSaver.deleteStore("T");
        assertEquals(1234, Hud.getTotalScore());
        assertEquals(567, Hud.getTotalMoney());
        assertEquals(7, Spawner.level);
        assertEquals(3, Upgrades.weaponLevels[2]);
        assertTrue(Upgrades.unlocked[1]);
        assertEquals(99, WeaponStats.getStat(3, 1));
        assertEquals(4, Hero.speedBonus);
        assertEquals(2400, Hero.getMaxLife());
        assertEquals("chains sized for the saved bolt count", 5, ((boolean[]) Game.field(ProjectileManager.class, "chainActive")).length);
        WeaponStats.reset();
    }

    /**
     * Empty words around the newlines are skipped, giving three lines with "Nimbux No9L" as
     * element 3. Joining the 60-px lines gives the text back, so no word is lost. With gap 1,
     * height 2h+1 allows (2h+2)/(h+1) = 2 lines. "-1 234 567" is 7 digits, 2 spaces and a sign, 10
     * chars.
     */
    @Test
    public void textWrapsAtNewlinesAndWidthAndGroupsDigits() {
        TextRenderer f = MainCanvas.menuFont;
        Vector lines = TextWrapper.wrap("6.6.2382 \n Nimbux No9L \n Labas", 230, 300, 2, f);
        assertEquals(3, ((Integer) lines.elementAt(0)).intValue());
        assertEquals("Nimbux No9L", lines.elementAt(3));
        String text = "one two three four five six seven eight nine ten eleven twelve";
        lines = TextWrapper.wrap(text, 60, 1000, 1, f);
        for (int i = 2; i < lines.size(); i++) {
            assertTrue(f.stringWidth((String) lines.elementAt(i)) <= 60);
        }
        assertEquals(text, String.join(" ", lines.subList(2, lines.size())));
        lines = TextWrapper.wrap(text, 60, 2 * f.getHeight() + 1, 1, f);
        assertEquals("stops before passing the height", 2, lines.size() - 2);
        assertEquals("1 234 567", TextWrapper.formatGrouped(new StringBuffer("1234567"), 3));
        assertEquals("-123 456", TextWrapper.formatGrouped(new StringBuffer("-123456"), 3));
        assertTrue(TextWrapper.capacityFor(-1234567) >= "-1 234 567".length());
    }

    /**
     * 40 columns over 800 px make column 20 start at x 400, so the box at 395 reaches it and the
     * one at 370 doesn't. The path is the last 2*pathLength entries as x,y pairs; with the gap
     * shut and row 24 opened it goes down and back up.
     */
    @Test
    public void pathsGoRoundWallsAndWallsBlockTheFootBox() {
        LevelGenerator.screenWidth = 800;
        LevelGenerator.screenHeight = 500;
        CollisionMap.createGrid();
        for (int row = 0; row < 25; row++) {
            if (row != 12) {
                CollisionMap.setCell(20, row, 1);
            }
        }
        PathFinder.setBoardSize(40, 25);
        assertTrue(PathFinder.findPath(5, 5, 30, 5));
        boolean throughGap = false;
        for (int i = PathFinder.path.length - 2 * PathFinder.pathLength; i < PathFinder.path.length; i += 2) {
            assertNotEquals("never on a wall", 1, CollisionMap.getCell(PathFinder.path[i], PathFinder.path[i + 1]));
            throughGap |= PathFinder.path[i] == 20 && PathFinder.path[i + 1] == 12;
        }
        assertTrue(throughGap);
        CollisionMap.setCell(20, 12, 1);
        assertFalse(PathFinder.findPath(5, 5, 30, 5));
        CollisionMap.setCell(20, 24, 0);
        assertTrue("a path of more than 66 steps, under the wall and back", PathFinder.findPath(5, 0, 30, 0));
        assertTrue(PathFinder.pathLength > 66);
        assertEquals(30, PathFinder.path[PathFinder.path.length - 2]);
        assertTrue(CollisionMap.isBlocked(395, 100, 12, 6));
        assertFalse(CollisionMap.isBlocked(370, 100, 12, 6));
        assertTrue("outside the map", CollisionMap.isBlocked(795, 100, 12, 6));
    }

    /**
     * A one-step path copied into enemy 0, with waypointIndex at pathLength, must make followPath
     * head for (6, 5).
     */
    @Test
    public void anAlienFollowsItsPathToTheLastStep() throws Exception {
        LevelGenerator.screenWidth = 800;
        LevelGenerator.screenHeight = 500;
        CollisionMap.createGrid();
        PathFinder.setBoardSize(40, 25);
        assertTrue(PathFinder.findPath(5, 5, 6, 5));
        Enemy e = ((Enemy[]) Game.field(MainCanvas.class, "enemies"))[0];
        int[] path = (int[]) Game.get(e, "path");
        System.arraycopy(PathFinder.path, 0, path, 0, path.length);
        java.lang.reflect.Field index = Enemy.class.getDeclaredField("waypointIndex");
        index.setAccessible(true);
        index.setInt(e, PathFinder.pathLength);
        java.lang.reflect.Method follow = Enemy.class.getDeclaredMethod("followPath", int[].class);
        follow.setAccessible(true);
        follow.invoke(e, (Object) path);
        assertEquals("heads for the one step", 6, Game.get(e, "waypointX"));
        assertEquals(5, Game.get(e, "waypointY"));
    }

    /**
     * A 200-px map on a larger screen gets a negative camera offset of half the spare width, and
     * of half the spare height less 64.
     */
    @Test
    public void aMapNarrowerThanTheScreenIsCentred() {
        LevelGenerator.screenWidth = 200;
        LevelGenerator.screenHeight = 200;
        MainCanvas.centerCamera(null, 0, 0);
        assertEquals("as much room left as right", (MainCanvas.screenWidth - 200) / 2.0, -MainCanvas.cameraX, 1);
        assertEquals((MainCanvas.screenHeight - 64 - 200) / 2.0, -MainCanvas.cameraY, 1);
        LevelGenerator.screenWidth = 800;
        LevelGenerator.screenHeight = 500;
    }

    /**
     * One door at (5, 5); 60 draws let markHit open it and releaseBlocksAwayFrom(20, 20) close it,
     * and a later hit opens it again.
     */
    @Test
    public void aDoorStaysOpenUntilTheAliensLeaveAgain() throws Exception {
        Image img = Image.createImage(80, 20);
        SpritePool.init(1, 1, new Sprite(img, 20, 20), img, img);
        SpritePool.add(5, 5);
        Graphics g = Image.createImage(240, 320).getGraphics();
        boolean[] open = (boolean[]) Game.field(SpritePool.class, "hasDropped");
        SpritePool.markHit(5, 5);
        for (int i = 0; i < 60; i++) {
            SpritePool.draw(g, 0, 0, 0);
        }
        assertTrue(open[0]);
        SpritePool.releaseBlocksAwayFrom(20, 20);
        for (int i = 0; i < 60; i++) {
            SpritePool.draw(g, 0, 0, 0);
        }
        assertFalse("closed once released", open[0]);
        SpritePool.markHit(5, 5);
        for (int i = 0; i < 60; i++) {
            SpritePool.draw(g, 0, 0, 0);
        }
        assertTrue("open again, and it stays open", open[0]);
    }

    /**
     * Pins the exact output of xorEncode then toHex, as the score service reads it.
     */
    @Test
    public void scoreRequestsAreXorEncodedInHex() throws Exception {
        assertEquals("0x78170D050D486E0D0D6E1D030107", Game.encode("valid,BOB,1234"));
    }
}
