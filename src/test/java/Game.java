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
    private static boolean started;

    interface Condition {
        boolean holds();
    }

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        try (ServerSocket s = new ServerSocket(0)) {
            scorePort = s.getLocalPort();
        }
        ScoreServer.start(scorePort);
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

    static void waitFor(String what, Condition c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            assertTrue("timed out waiting for " + what + " (state " + MainCanvas.gameState + ")",
                    System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }

    static void waitState(int state, long ms) throws InterruptedException {
        waitFor("state " + state, () -> MainCanvas.gameState == state, ms);
    }
}
