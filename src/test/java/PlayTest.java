/*
 * Drives the one running MIDlet through Game's key helpers and checks the game's static state
 * after each step: MainCanvas.gameState, menu selections, Hud totals, Spawner.level and the score
 * table's private fields. Each test starts where the one before left the game, so skipping or
 * reordering one breaks those after it. Some tests set shared statics such as weapon damage or
 * money to reach a state quickly. t17 stops the score service, which stays down for the rest of
 * the run.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * What a player does, played in one run of the MIDlet as a player plays it: keys in, state out.
 * The tests run in name order; each starts where the one before it left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Only the first Game.start call starts anything, so this class and RulesTest share one MIDlet
     * and one score service in this JVM.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
    }

    /**
     * A copy of the tile column and row, so a position kept before a move can be compared with one
     * taken after it.
     */
    private static int[] cell() {
        return MainCanvas.player.getTilePos().clone();
    }

    @Test
    public void t01StartAsksForSound() {
        assertEquals(100, MainCanvas.gameState);
        assertSame(GameMidlet.gameCanvas, Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    /**
     * SOFT_LEFT answers the first prompt, after which MainCanvas.paused must be set; SOFT_RIGHT
     * then goes from state 101 to the main menu, state 102.
     */
    @Test
    public void t02IntroSkipsToTheMenu() throws Exception {
        Game.press(Game.SOFT_LEFT);
        Game.waitState(101, 3000);
        assertTrue("YES turns the sound on", MainCanvas.paused);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(102, 3000);
    }

    /**
     * With no save yet, Continue (item 0) is disabled and the selection starts on item 1; two
     * DOWNs reach item 3 and two UPs come back.
     */
    @Test
    public void t03MainMenuMovesBetweenItems() throws Exception {
        Game.press(Game.FIRE);
        assertFalse("no saved game yet", MainCanvas.gameMenu.isItemEnabled(0));
        assertEquals(1, MainCanvas.gameMenu.getSelected());
        Game.press(Game.DOWN, Game.DOWN);
        assertEquals(3, MainCanvas.gameMenu.getSelected());
        Game.press(Game.UP, Game.UP);
        assertEquals(1, MainCanvas.gameMenu.getSelected());
    }

    /**
     * Three DOWNs from item 1 select item 4, which opens state 111. Row one toggles the sound
     * player, row two steps the volume by 25 (75 after a RIGHT, 50 after a LEFT), and row three
     * toggles MainCanvas.soundsEnabled.
     */
    @Test
    public void t04OptionsChangeAndGoBack() throws Exception {
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitState(111, 2000);
        Game.press(Game.RIGHT);
        assertFalse(GameMidlet.soundPlayer.isEnabled());
        assertEquals("Off", MainCanvas.soundMenu.values[0]);
        Game.press(Game.RIGHT, Game.DOWN, Game.RIGHT);
        assertTrue(GameMidlet.soundPlayer.isEnabled());
        assertEquals("75", MainCanvas.soundMenu.values[1]);
        Game.press(Game.LEFT, Game.DOWN, Game.LEFT);
        assertEquals("50", MainCanvas.soundMenu.values[1]);
        assertFalse(MainCanvas.soundsEnabled);
        Game.press(Game.RIGHT, Game.SOFT_LEFT);
        assertTrue(MainCanvas.soundsEnabled);
        Game.waitState(102, 2000);
    }

    /**
     * Story game from item 1: after loading, '5' leads through state 110 to the dialog state 106,
     * whose pages are answered until play, state 103, on cell (3, 12) of level 0.
     */
    @Test
    public void t05NewStoryGameStartsLevelZero() throws Exception {
        // At most six presses, so a menu that never reaches item 1 makes the next wait fail
        // instead of hanging.
        for (int i = 0; i < 6 && MainCanvas.gameMenu.getSelected() != 1; i++) {
            Game.press(Game.UP);
        }
        Game.press(Game.FIRE);
        Game.waitState(112, 2000);
        Game.press(Game.FIRE);
        Game.waitFor("the level to load", () -> MainCanvas.levelLoaded, 20000);
        Game.press('5');
        Game.waitState(110, 3000);
        Game.press('5');
        Game.waitState(106, 3000);
        Game.waitFor("the tutorial", () -> {
            if (MainCanvas.gameState == 106) {
                Game.next();
            }
            return MainCanvas.gameState == 103;
        }, 30000);
        assertTrue(ScriptPlayer.isStageComplete(3));
        assertEquals(0, Spawner.level);
        assertArrayEquals(new int[]{3, 12}, cell());
    }

    @Test
    public void t06SoldierWalksAndWallsStopHim() throws Exception {
        int cameraX = MainCanvas.cameraX;
        Game.hold(Game.RIGHT, 1500);
        assertTrue(cell()[0] > 8);
        assertEquals(2, MainCanvas.player.getFacing());
        assertTrue("the camera follows", MainCanvas.cameraX > cameraX);
        int[] before = cell();
        Game.hold('3', 400);
        // Taking cells as 20 px, before[1] * 20 + 10 is the middle of the starting row (250 for
        // row 12); a smaller y shows '3' also moved him up.
        assertTrue("up-right moves both ways", cell()[0] >= before[0] && MainCanvas.player.getTileYPos() < before[1] * 20 + 10);
        Game.hold(Game.UP, 4000);
        assertEquals("the wall under row 1 stops him", 2, cell()[1]);
    }

    /**
     * Column 37 of row 12 leads to the next level, and cell (10, 13) of level 2 starts a scripted
     * walk into level 3; dialogs on the way are answered with Next. Reaching level 4 must write
     * the record store "B".
     */
    @Test
    public void t07StoryGoesThroughTheFileLevelsAndSaves() throws Exception {
        Game.walkTo(10, 12, 20000);
        Game.walkTo(37, 12, 20000);
        Game.waitFor("level 1", () -> Spawner.level == 1, 10000);
        Game.walkTo(11, 12, 20000);
        assertTrue("the level-1 dialog played", ScriptPlayer.isStageComplete(0));
        Game.walkTo(37, 12, 20000);
        Game.waitFor("level 2", () -> Spawner.level == 2, 10000);
        Game.walkTo(10, 13, 20000);
        Game.waitFor("the scripted walk to lead to level 3", () -> {
            if (MainCanvas.gameState == 106) {
                Game.next();
            }
            return Spawner.level == 3;
        }, 30000);
        Game.walkTo(10, 12, 60000);
        assertTrue("the level-3 briefing played", ScriptPlayer.isStageComplete(2));
        Game.walkTo(37, 12, 20000);
        Game.waitFor("level 4", () -> {
            if (MainCanvas.gameState == 106) {
                Game.next();
            }
            return Spawner.level == 4 && MainCanvas.gameState == 103;
        }, 30000);
        assertTrue("the game was saved", java.util.Arrays.asList(RecordStore.listRecordStores()).contains("B"));
    }

    /**
     * FIRE is held down without release until the private overheated flag sets; lastShot must then
     * stay unchanged for 600 ms, and after release the heat falls back to 0.
     */
    @Test
    public void t08FireHeatsTheGunAndOverheats() throws Exception {
        int heatBefore = (Integer) Game.get(MainCanvas.player, "heat");
        assertEquals(0, heatBefore);
        Game.down(Game.FIRE);
        Game.waitFor("the gun to overheat", () -> (Boolean) Game.get(MainCanvas.player, "overheated"), 30000);
        long lastShot = (Long) Game.get(MainCanvas.player, "lastShot");
        Thread.sleep(600);
        assertEquals("no shot while overheated", lastShot, ((Long) Game.get(MainCanvas.player, "lastShot")).longValue());
        Game.up(Game.FIRE);
        Game.waitFor("the gun to cool", () -> (Integer) Game.get(MainCanvas.player, "heat") == 0, 15000);
    }

    /**
     * Weapon 0's damage is set to 1000 so one hit kills, then put back; a kill must raise both
     * score and money.
     */
    @Test
    public void t09AliensComeAndDieForScoreAndMoney() throws Exception {
        Game.waitFor("aliens out of the holes", () -> Enemy.getActiveCount() > 0, 20000);
        int score = Hud.getTotalScore(), money = Hud.getTotalMoney();
        int damage = WeaponStats.getStat(0, 1);
        WeaponStats.set(0, 1, 1000);
        Game.fightUntil("a kill", () -> Hud.getTotalScore() > score, 120000);
        WeaponStats.set(0, 1, damage);
        assertTrue(Hud.getTotalMoney() > money);
    }

    /**
     * Relies on t09's kill for the "2.x" combo. Score and money texts are grouped with spaces, so
     * removing them gives the totals back.
     */
    @Test
    public void t10HudShowsLifeAndCombo() throws Exception {
        assertEquals("the combo after the kill", "2.x", Game.field(Hud.class, "levelText"));
        assertEquals("score text", Hud.getTotalScore(), Integer.parseInt(((String) Game.field(Hud.class, "scoreText")).replace(" ", "")));
        assertEquals("money text", Hud.getTotalMoney(), Integer.parseInt(((String) Game.field(Hud.class, "moneyText")).replace(" ", "")));
        int width = (Integer) Game.field(Hud.class, "levelBarWidth");
        MainCanvas.player.applyDamage(300, 0);
        assertTrue("the life bar shrinks", (Integer) Game.field(Hud.class, "levelBarWidth") < width);
    }

    /**
     * With 20000 added, '5' buys a weapon-0 level for 700 (+15 damage) and RIGHT then '5' unlocks
     * gun 2 for 4000.
     */
    @Test
    public void t11ShopBuysUnlocksAndRefuses() throws Exception {
        Hud.addMoney(20000);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(109, 2000);
        Thread.sleep(800);
        int money = Hud.getTotalMoney();
        int damage = WeaponStats.getStat(0, 1);
        Game.press('5');
        assertEquals(1, Upgrades.weaponLevels[0]);
        assertEquals(damage + 15, WeaponStats.getStat(0, 1));
        assertEquals(money - 700, Hud.getTotalMoney());
        Game.press(Game.RIGHT, '5');
        assertTrue("gun 2 unlocked", Upgrades.isUnlocked(1));
        assertEquals(money - 700 - 4000, Hud.getTotalMoney());
        // At exactly 0 money the next gun is refused and state 107 shows; two SOFT_RIGHTs go back
        // to the shop, then to play.
        Hud.addMoney(-Hud.getTotalMoney());
        Game.press(Game.RIGHT, '5');
        assertFalse(Upgrades.isUnlocked(2));
        Game.waitState(107, 2000);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(109, 2000);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(103, 2000);
    }

    /**
     * STAR steps forward over unlocked weapons only, so from 1 it wraps past locked 2-4 to 0;
     * POUND steps back, wrapping 0 to 1.
     */
    @Test
    public void t12SwitchWeaponSkipsLockedOnes() throws Exception {
        assertEquals(0, MainCanvas.player.getWeaponState());
        Game.press(Game.STAR);
        assertEquals(1, MainCanvas.player.getWeaponState());
        Game.press(Game.STAR);
        assertEquals("weapons 2-4 are locked", 0, MainCanvas.player.getWeaponState());
        Game.press(Game.POUND);
        assertEquals(1, MainCanvas.player.getWeaponState());
    }

    /** Score, money, weapon-0 level and damage saved when level 4 was cleared. */
    private static int[] saved;

    /**
     * Same order as saved; a new array each call, so saved keeps its values.
     */
    private static int[] earned() {
        return new int[]{Hud.getTotalScore(), Hud.getTotalMoney(), Upgrades.weaponLevels[0], WeaponStats.getStat(0, 1)};
    }

    /**
     * Clearing level 4 saves and loads level 5, whose totals go into saved. SOFT_LEFT toggles play
     * and the pause menu (108); FIRE there goes to the main menu.
     */
    @Test
    public void t13PauseMenuBackAndMainMenu() throws Exception {
        Game.killAllAliens();
        Game.waitFor("level 5, saved with what level 4 earned and bought", () -> Spawner.level == 5 && MainCanvas.gameState == 103, 30000);
        saved = earned();
        assertTrue(saved[0] > 0 && saved[1] > 0);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(108, 2000);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(103, 2000);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(108, 2000);
        Game.press(Game.FIRE);
        Game.waitState(102, 2000);
        Game.waitFor("Continue, as a game is saved", () -> MainCanvas.gameMenu.isItemEnabled(0), 5000);
    }

    /**
     * Continue reloads level 5 into state 104 with exactly saved's values and gun 2 unlocked.
     */
    @Test
    public void t14ContinueRestoresTheSavedGame() throws Exception {
        for (int i = 0; i < 6 && MainCanvas.gameMenu.getSelected() != 0; i++) {
            Game.press(Game.UP);
        }
        Game.press(Game.FIRE);
        Game.waitFor("the saved level", () -> MainCanvas.levelLoaded && MainCanvas.gameState == 104, 20000);
        assertEquals(5, Spawner.level);
        assertArrayEquals(saved, earned());
        assertTrue("gun 2, bought on level 4", Upgrades.isUnlocked(1));
        Game.press('5');
        Game.waitFor("play", () -> {
            if (MainCanvas.gameState == 106) {
                Game.next();
            }
            return MainCanvas.gameState == 103;
        }, 20000);
    }

    /**
     * At state 113 after a death, SOFT_LEFT continues with full life and SOFT_RIGHT opens the
     * score table; 500 score is added first so there is one to enter.
     */
    @Test
    public void t15DeathContinuesOrEndsInTheScoreTable() throws Exception {
        MainCanvas.player.applyDamage(100000, 0);
        Game.waitState(113, 3000);
        Thread.sleep(500);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(103, 5000);
        assertEquals(Hero.getMaxLife(), MainCanvas.player.getLife());
        Hud.addReward(500, 0);
        MainCanvas.player.applyDamage(100000, 0);
        Game.waitState(113, 3000);
        Thread.sleep(500);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the score table", () -> Display.getDisplay(GameMidlet.instance).getCurrent() instanceof HighScoreCanvas, 15000);
    }

    /**
     * After eight LEFTs, multi-tap gives "BT": '2' twice is B, the pause lets it stand, '8' is T.
     * SOFT_LEFT stores it (state 2), and a new table for the same name reads "BT" back from the
     * record store.
     */
    @Test
    public void t16HighScoreTableTakesANameAndKeepsIt() throws Exception {
        HighScoreCanvas hs = GameMidlet.gameCanvas.dialog;
        assertEquals("asks for a name", 0, Game.get(hs, "state"));
        for (int i = 0; i < 8; i++) {
            Game.press(Game.LEFT);
        }
        Game.press('2', '2');
        Thread.sleep(600);
        Game.press('8');
        Thread.sleep(600);
        Game.press(Game.SOFT_LEFT);
        assertEquals(2, Game.get(hs, "state"));
        int line = hs.activeLine;
        assertEquals("BT", ((String[][]) Game.get(hs, "hsName"))[0][line]);
        HighScoreCanvas again = new HighScoreCanvas("AlienMassacre", GameMidlet.gameCanvas, MainCanvas.menuFont, -6, -7, 2, 0, 20, 216, 320, 240, 320);
        assertEquals("kept in the record store", "BT", ((String[][]) Game.get(again, "hsName"))[0][line]);
        Game.press(Game.RIGHT);
        assertEquals(1, hs.hsType);
        Game.press(Game.LEFT, Game.DOWN);
        assertEquals(line + 1, hs.activeLine);
        Game.press(Game.UP);
    }

    /**
     * The dialog's private state, read anew each time since keys and the saver thread change it.
     */
    private static int hsState() throws Exception {
        return (Integer) Game.get(GameMidlet.gameCanvas.dialog, "state");
    }

    /**
     * Through Game.ask another player owns "BT" with password "W" and adds ZED. A wrong password
     * ('1') gives state 7; two SOFT_RIGHTs reopen the editor (1), '9' gives W and the submit
     * succeeds (2). Synchronising (9, then 2) brings ZED into the table.
     */
    @Test
    public void t17OnlineSubmitRefusesAWrongPasswordAndSyncs() throws Exception {
        HighScoreCanvas hs = GameMidlet.gameCanvas.dialog;
        assertEquals("another player owns the name BT", "ss:OK", Game.ask("valid,BT,W"));
        assertTrue(Game.ask("add,ZED,5,AlienMassacre,999999").startsWith("ss:OK"));
        Game.press(Game.SOFT_RIGHT);
        assertEquals("asks for the password", 4, hsState());
        Game.press(Game.SOFT_RIGHT, '1', Game.SOFT_LEFT);
        Game.waitFor("the wrong password", () -> hsState() == 7, 5000);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertEquals("edits the password again", 1, hsState());
        Thread.sleep(600);
        Game.press('9', Game.SOFT_LEFT);
        Game.waitFor("the submit", () -> hsState() == 2, 5000);
        int line = hs.activeLine;
        assertTrue(((boolean[][]) Game.get(hs, "hsLocal"))[0][line]);
        assertTrue(Game.ask("synchronize,,,AlienMassacre").contains(",BT,"));
        Game.press(Game.SOFT_RIGHT);
        assertEquals("offers to synchronise", 9, hsState());
        Game.press(Game.SOFT_LEFT);
        Game.waitFor("the sync", () -> hsState() == 2, 5000);
        assertTrue(java.util.Arrays.asList(((String[][]) Game.get(hs, "hsName"))[0]).contains("ZED"));
        // With the service stopped the next request fails, giving state 6; SOFT_RIGHT dismisses it
        // and SOFT_LEFT returns to the main menu.
        Game.scoreServer.stop(0);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_LEFT);
        Game.waitFor("can't connect", () -> hsState() == 6, 5000);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(2, hsState());
        Game.press(Game.SOFT_LEFT);
        Game.waitState(102, 3000);
        assertSame(GameMidlet.gameCanvas, Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    /**
     * Survival from item 2: wave 1 has multiplier 1, a kill plus killAllAliens brings wave 2, and
     * a death (115) leads with SOFT_RIGHT to table 1, which asks for a name.
     */
    @Test
    public void t18SurvivalWavesFollowEachOther() throws Exception {
        Game.waitFor("the menu", () -> !MainCanvas.showingMenu || MainCanvas.gameState == 102, 3000);
        if (MainCanvas.showingMenu) {
            Game.press(Game.FIRE);
        }
        MainCanvas.targetIndex = 20; // left by an elite 21st alien of an earlier level
        for (int i = 0; i < 6 && MainCanvas.gameMenu.getSelected() != 2; i++) {
            Game.press(MainCanvas.gameMenu.getSelected() < 2 ? Game.DOWN : Game.UP);
        }
        Game.press(Game.FIRE);
        Game.waitState(112, 2000);
        Game.press(Game.FIRE);
        // Loading stops at state 104, passed with '5'; the wait ends at play or at a dialog, which
        // fightUntil answers itself.
        Game.waitFor("the first wave", () -> {
            if (MainCanvas.gameState == 104) {
                Game.press('5');
            }
            return MainCanvas.gameState == 103 || MainCanvas.gameState == 106;
        }, 30000);
        assertEquals(1, Spawner.multiplier);
        WeaponStats.set(0, 1, 1000);
        Game.fightUntil("the first kill", () -> Hud.getTotalScore() > 0, 120000);
        Game.killAllAliens();
        Game.waitFor("wave 2", () -> Spawner.multiplier == 2 && MainCanvas.gameState == 103, 60000);
        MainCanvas.player.applyDamage(100000, 0);
        Game.waitState(115, 5000);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the survival table", () -> Display.getDisplay(GameMidlet.instance).getCurrent() instanceof HighScoreCanvas, 5000);
        assertEquals(1, GameMidlet.gameCanvas.dialog.hsType);
        assertEquals("asks for a name", 0, hsState());
        Game.press(Game.SOFT_LEFT, Game.SOFT_LEFT);
        Game.waitState(102, 3000);
    }

    /**
     * Options again: with Sounds Off, DOWN and UP start no sound on the counter; once RIGHT turns
     * it On, RIGHT and DOWN start one each.
     */
    @Test
    public void t19SoundsObeyTheOptions() throws Exception {
        for (int i = 0; i < 6 && MainCanvas.gameMenu.getSelected() != 4; i++) {
            Game.press(MainCanvas.gameMenu.getSelected() < 4 ? Game.DOWN : Game.UP);
        }
        Game.press(Game.FIRE);
        Game.waitState(111, 2000);
        Game.press(Game.UP, Game.UP, Game.RIGHT);
        assertEquals("Off", MainCanvas.soundMenu.values[0]);
        int started = SilentSoundCard.started;
        Game.press(Game.DOWN, Game.UP);
        assertEquals("with Sounds Off no menu sound starts", started, SilentSoundCard.started);
        Game.press(Game.RIGHT, Game.DOWN);
        assertEquals("On", MainCanvas.soundMenu.values[0]);
        assertEquals("with Sounds On each menu sound starts", started + 2, SilentSoundCard.started);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(102, 2000);
    }
}
