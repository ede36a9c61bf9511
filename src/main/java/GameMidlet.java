/*
 * Runs the MIDlet lifecycle by sending startup through a VservManager start screen until
 * VservManager.startMainApp is set. After that, startApp builds the sound player and MainCanvas
 * once and shows the canvas. showEndAd stops sound and sends control to a VservManager end screen.
 * Each screen gets a fresh configuration table from HashValues or HashValues_End, stored in the
 * shared configHashTable. The two guard flags are never cleared here, so each screen's manager is
 * created at most once.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet
extends MIDlet {
    static GameMidlet instance;
    static MainCanvas gameCanvas = null;
    public static SoundPlayer soundPlayer;
    /**
     * The three arrays are parallel, with 23 entries each, matching the SoundPlayer capacity of 23
     * set in startMainApp; index i describes one sound.
     */
    private static final String[] soundFiles = new String[]{"/am-action.mid", "/am-boss.mid", "/am-calm1.mid", "/am-gameover1.mid", "/am-menu.mid", "/am-mystik1.mid", "/am-theend1.mid", "/destroy1.wav", "/gun1.wav", "/gun1loop.wav", "/gun2.wav", "/heartbeat1.wav", "/komunikator1.wav", "/komunikator2.wav", "/komunikator3.wav", "/logo111-start3s.wav", "/menu-change1.wav", "/menu-move1.wav", "/menu-select1.wav", "/overheat1.wav", "/railgun1.wav", "/railgun2.wav", "/timer1.wav"};
    /**
     * Group 0 covers the seven .mid music tracks and group 1 the sixteen .wav effects.
     */
    private static final byte[] soundGroups = new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static final byte[] soundChannels = new byte[]{4, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
    public static int submenuColor = 15988160;
    public static int startLevel = 5;
    public static boolean initialized = false;
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    static boolean isStartInstanceRunning;
    static boolean isEndInstanceRunning;

    protected void startApp() {
        if (VservManager.startMainApp) {
            this.startMainApp();
        } else {
            // Only the first call before the main app starts builds the start configuration and
            // hands this MIDlet to a VservManager; repeated calls return here because of the flag.
            if (isStartInstanceRunning) {
                return;
            }
            isStartInstanceRunning = true;
            GameMidlet.HashValues();
            VservManager vservObj = new VservManager(this, configHashTable);
            vservObj.showAtStart();
        }
    }

    public void pauseApp() {
        // Before the main app has started there is nothing to pause.
        if (!VservManager.startMainApp) {
            return;
        }
        this.pauseMainApp();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void constructorMainApp() {
        // Sets the shared instance that startMainApp and showEndAd both use; it must run before
        // either of them, or they work with a null instance.
        instance = this;
    }

    public void startMainApp() {
        // Sound and canvas are built only on the first call; later calls, such as on resume, just
        // make the existing canvas current again.
        if (gameCanvas == null) {
            soundPlayer = new SoundPlayer(23);
            soundPlayer.load(soundFiles, soundGroups, soundChannels);
            soundPlayer.setVolume(50);
            gameCanvas = new MainCanvas();
        }
        Display.getDisplay(instance).setCurrent(gameCanvas);
    }

    public void pauseMainApp() {
    }

    static void showEndAd() {
        // Sound is stopped and the empty destroyApp is called on every invocation, before the flag
        // check; only the first call builds the end configuration and shows the end screen.
        soundPlayer.stopAll();
        instance.destroyApp(true);
        vservMidlet = instance;
        if (isEndInstanceRunning) {
            return;
        }
        isEndInstanceRunning = true;
        GameMidlet.HashValues_End();
        VservManager tmp = new VservManager(vservMidlet, configHashTable);
        tmp.showAtEnd();
    }

    static void HashValues() {
        boolean show_ads = true;
        // Replaces any earlier table; its keys match HashValues_End and differ only in the
        // staticAdTemplate file. showAds is stored as the string "true".
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "" + show_ads);
    }

    static void HashValues_End() {
        boolean show_ads = true;
        // Holds the same eight keys as HashValues, but staticAdTemplate names the end template.
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "" + show_ads);
    }
}
