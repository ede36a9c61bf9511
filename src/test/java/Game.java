import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;

/** Runs the MIDlet once per test JVM under MicroEmulator headless, with the score-service stand-in beside it. */
final class Game {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int STAR = 42, POUND = 35;
    static int scorePort;
    static com.sun.net.httpserver.HttpServer scoreServer;
    private static boolean started;

    interface Condition {
        boolean holds() throws Exception;
    }

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        try (ServerSocket s = new ServerSocket(0)) {
            scorePort = s.getLocalPort();
        }
        scoreServer = ScoreServer.start(scorePort);
        File jad = File.createTempFile("program", ".jad");
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: Program, , GameMidlet\nMIDlet-Name: Program\nMIDlet-Vendor: Program\nMIDlet-Version: 1.0\n"
                    + "Score-Service-URL: http://127.0.0.1:" + scorePort + "/scoreservice.php?a=\n");
        }
        Thread t = new Thread(() -> org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "GameMidlet", "--propertiesjad", jad.getPath()}));
        t.setDaemon(true);
        t.start();
        waitFor("the sound prompt", () -> MainCanvas.gameState == 100 && GameMidlet.gameCanvas != null
                && MainCanvas.menuFont != null, 20000);
        Thread.sleep(300);
    }

    static void down(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static void up(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** A key pressed and released as a player does. */
    static void press(int... codes) throws InterruptedException {
        for (int code : codes) {
            down(code);
            Thread.sleep(60);
            up(code);
            Thread.sleep(140);
        }
    }

    static void hold(int code, long ms) throws InterruptedException {
        down(code);
        Thread.sleep(ms);
        up(code);
        Thread.sleep(100);
    }

    static void waitFor(String what, Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            assertTrue("timed out waiting for " + what + " (state " + MainCanvas.gameState + ")",
                    System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }

    static void waitState(int state, long ms) throws Exception {
        waitFor("state " + state, () -> MainCanvas.gameState == state, ms);
    }

    /** Walks the soldier to a cell, x first, answering cut-scene dialogs with Next on the way. */
    static void walkTo(int col, int row, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (MainCanvas.gameState == 106) {
                next();
                continue;
            }
            int[] p = MainCanvas.player == null ? null : MainCanvas.player.getTilePos();
            if (MainCanvas.gameState != 103 || p == null) {
                Thread.sleep(50);
                continue;
            }
            if (p[0] == col && p[1] == row) {
                return;
            }
            hold(p[0] < col ? RIGHT : p[0] > col ? LEFT : p[1] < row ? DOWN : UP, 60);
        }
    }

    /** Next in a cut-scene dialog, or 5 to close a full-screen text. */
    static void next() throws InterruptedException {
        press(SOFT_RIGHT, '5');
    }

    /** A private field of the game, read as the screen would show it. */
    static Object field(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Brings the first alien out of its hole in front of the soldier, who turns to it and holds FIRE, until cond holds. */
    static void fightUntil(String what, Condition cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        int[][] sides = {{RIGHT, 1, 0}, {LEFT, -1, 0}, {DOWN, 0, 1}, {UP, 0, -1}};
        while (!cond.holds()) {
            assertTrue("timed out fighting for " + what, System.currentTimeMillis() < end);
            if (MainCanvas.gameState == 106) {
                next();
                continue;
            }
            Enemy target = null;
            for (Enemy e : (Enemy[]) field(MainCanvas.class, "enemies")) {
                if (target == null && e != null && e.isActive() && e.isAlive() && !e.isAppearing()) {
                    target = e;
                }
            }
            if (MainCanvas.gameState != 103 || target == null) {
                Thread.sleep(100);
                continue;
            }
            Hero h = MainCanvas.player;
            for (int[] side : sides) {
                int[] c = h.getTilePos();
                if (CollisionMap.getCell(c[0] + side[1], c[1] + side[2]) == 0 && CollisionMap.getCell(c[0] + 2 * side[1], c[1] + 2 * side[2]) == 0) {
                    hold(side[0], 40);
                    target.placeAt(h.getTileX() + 30 * side[1], h.getTileYPos() + 30 * side[2]);
                    hold(FIRE, 400);
                    break;
                }
            }
        }
    }

    /** A private field of one of the game's objects. */
    static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A score-service request as the game encodes it. */
    static String encode(String plain) throws Exception {
        java.lang.reflect.Method xor = HighScoreCanvas.class.getDeclaredMethod("xorEncode", char[].class);
        java.lang.reflect.Method hex = HighScoreCanvas.class.getDeclaredMethod("toHex", char[].class);
        xor.setAccessible(true);
        hex.setAccessible(true);
        return (String) hex.invoke(null, xor.invoke(null, (Object) plain.toCharArray()));
    }

    /** Kills every alien of the level or wave through the game's own damage rules. */
    static void killAllAliens() throws Exception {
        for (Enemy e : (Enemy[]) field(MainCanvas.class, "enemies")) {
            e.takeDamage(100000, 2, 0);
        }
    }

    /** Sends one request to the score service as another copy of the game would, with the game's own encoding. */
    static String ask(String plain) throws Exception {
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + scorePort + "/scoreservice.php?a=" + encode(plain));
        try (java.io.InputStream in = url.openStream()) {
            return new java.util.Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        }
    }
}
