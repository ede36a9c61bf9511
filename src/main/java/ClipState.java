/*
 * Saves one Graphics clip rectangle into shared static fields so it can be put back later, or
 * resets the clip to the full MainCanvas screen.
 */
import javax.microedition.lcdui.Graphics;

public final class ClipState {
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    /**
     * Only one saved rectangle exists, so a second call overwrites the first before any restore.
     */
    public static void saveClip(Graphics graphics) {
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
    }

    public static void restoreClip(Graphics graphics) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
}
