import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad SDK: it shows no ads. showAtStart puts up a blank ad screen, as the SDK
 * shows its ad before the game, and hands over to the game at once; showAtEnd ends the MIDlet.
 */
public class VservManager {
    public static boolean startMainApp = false;
    private final MIDlet m;

    public VservManager(MIDlet m, Hashtable config) {
        this.m = m;
    }

    public void showAtStart() {
        Display.getDisplay(m).setCurrent(new Form(""));
        ((GameMidlet) m).constructorMainApp();
        startMainApp = true;
        ((GameMidlet) m).startMainApp();
    }

    public void showAtEnd() {
        m.notifyDestroyed();
    }
}
