/*
 * Plays each duration in p as a vibration, waiting that long before the next, only while
 * MainCanvas.soundsEnabled is set; any error ends it quietly.
 */
import javax.microedition.lcdui.Display;

/** Vibration patterns, played when the VIBRATIONS option is on. */
final class Vibration {
    static void play(int[] p) {
        if (!MainCanvas.soundsEnabled) {
            return;
        }
        try {
            for (int i = 0; i < p.length; ++i) {
                Display.getDisplay(GameMidlet.instance).vibrate(p[i]);
                if (i < p.length - 1) {
                    Thread.sleep(p[i]);
                }
            }
        } catch (Throwable t) {
        }
    }
}
