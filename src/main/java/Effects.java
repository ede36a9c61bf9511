/*
 * Keeps a fixed pool of 30 floating images that rise and expire, draws jittered lightning lines,
 * builds a brightened copy of an image strip, and runs one scrolling text banner. All state is
 * static: callers add images, then call update and draw each frame. startBanner, updateBanner and
 * drawBanner share the banner fields. createGlowImage keeps its pixel buffer in a static field
 * until releaseBuffer drops it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effects
{

    /**
     * Slot that the next add writes; once it reaches 30 it wraps to 0 and overwrites that slot
     * even if its image is still live.
     */
    private static int nextSlot = 0;
    private static int[][] position = new int[30][2];
    private static int[] age = new int[30];
    private static boolean[] live = new boolean[30];
    private static Image[] images = new Image[30];
    private static int[] halfHeights = new int[30];
    private static int[] halfWidths = new int[30];
    private static int pixel;
    private static int alpha;
    private static int r;
    private static int g;
    private static int b;
    private static int brightness;
    private static int column;
    private static int width;
    private static int height;
    private static int bandWidth;
    private static int[] pixels;

    private static int gap = 10;
    private static int diff = 4;
    private static int tickUntilFree = 40;
    private static int finalX = 0;

    private static TextRenderer font = null;
    private static TextRenderer shadowFont = null;

    private static boolean alive = false;
    private static boolean waiting = false;

    private static int initialX = 0;
    private static int y = 0;
    private static int boxWidth = 0;
    private static int textWidth = 0;
    private static int posInit = 0;
    private static int waitingTicks = 0;

    private static String displayMessage = "";

    public static final void add(Image i, int posx, int posy)
    {
        if (nextSlot >= 30) {
            nextSlot = 0;
        }
        images[nextSlot] = i;

        position[nextSlot][0] = posx;
        position[nextSlot][1] = posy;
        live[nextSlot] = true;
        age[nextSlot] = 0;

        halfHeights[nextSlot] = (i.getHeight() >> 1);
        halfWidths[nextSlot] = (i.getWidth() >> 1);
        nextSlot++;
    }

    public static final void update()
    {
        for (int i = 0; i < 30; i++) {
            if (live[i])
            {
                position[i][1] -= 3;

                age[i] += 3;
                // Age grows by 3 per update, so a slot lives for 17 updates (3 x 17 = 51 >= 50)
                // and rises 51 pixels in that time.
                if (age[i] >= 50) {
                    live[i] = false;
                }
            }
        }
    }

    public static final void draw(Graphics g)
    {
        for (int i = 0; i < 30; i++) {
            if (live[i]) {
                // Subtracting the camera offsets turns world coordinates into screen ones; anchor
                // 0 places the image by its top-left corner, hence the half-size shift that
                // centres it.
                g.drawImage(images[i], position[i][0] - halfWidths[i] - MainCanvas.cameraX, position[i][1] - halfHeights[i] - MainCanvas.cameraY, 0);
            }
        }
    }

    /**
     * Walks the straight line from (x1,y1) to (x2,y2) one step per pixel of the longer axis, and
     * whenever a countdown from RandomUtil.nextInt(maxV) runs out it draws a segment to a point
     * shifted by RandomUtil.nextOffset(delta). The parameters x1, y1, x2 and vy are reused as loop
     * and fixed-point variables, so endX and y2 keep the real end point.
     */
    public static final void drawLightning(Graphics g, int maxV, int delta, int x1, int y1, int x2, int y2, int color)
    {
        int lastY = y1;
        int lastX = x1;
        int endX = x2;
        int v = x2 - x1;
        int vy = y2 - y1;
        int steps = Math.abs(v) > Math.abs(vy) ? Math.abs(v) : Math.abs(vy);

        int v2 = RandomUtil.nextInt(maxV);
        int vx;
        int nextY;
        if (steps != 0) {
            // Per-step increments in 8-bit fixed point: v * 65536 / (steps * 256) equals v * 256 /
            // steps. From (0,0) to (10,4), steps is 10, vx is 256 and nextY is 102, so after five
            // steps the point is (1280 >> 8, 510 >> 8) = (5, 1).
            vx = (v << 8 << 8) / (steps << 8);
            nextY = (vy << 8 << 8) / (steps << 8);
        }
        else {
            vx = nextY = 0;
        }
        vy = x1 << 8;
        x2 = y1 << 8;
        for (x1 = 1; x1 <= steps; x1++)
        {
            vy += vx;x2 += nextY;

            if (v2 > 0)
            {
                v2--;
            }
            else
            {
                v2 = RandomUtil.nextInt(maxV);

                int nextX = (vy >> 8) + RandomUtil.nextOffset(delta);
                y1 = (x2 >> 8) + RandomUtil.nextOffset(delta);

                g.setColor(color);

                g.drawLine(lastX, lastY, nextX, y1);

                lastX = nextX;
                lastY = y1;
            }
            // The final step joins the last vertex to the exact end point, so the bolt ends where
            // asked whatever the jitter; when steps is 0 the loop never runs and nothing is drawn.
            if (x1 == steps) {
                g.drawLine(lastX, lastY, endX, y2);
            }
        }
    }

    /**
     * Copies the columns startX to startX + length of i, clamped to the image, and brightens every
     * pixel whose alpha is not 0 by an amount that depends on its column. Returns null when the
     * clamped width is 0 or less.
     */
    public static final Image createGlowImage(Image i, int color, int startX, int length)
    {
        width = length;
        if (startX < 0)
        {
            startX = 0;
        }
        if (startX + width >= i.getWidth()) {
            width = i.getWidth() - startX;
        }
        if (width <= 0) {
            return null;
        }
        bandWidth = width >> 3;
        height = i.getHeight();
        brightness = 50;
        column = 0;
        pixels = new int[width * height];
        i.getRGB(pixels, 0, width, startX, 0, width, height);

        for (int c = 0; c < pixels.length; c++)
        {

            pixel = pixels[c];

            // The arithmetic shift keeps the sign, so an opaque pixel gives alpha -1; alpha << 24
            // still rebuilds 0xFF000000 when the pixel is reassembled.
            alpha = pixel >> 24;
            r = pixel >> 16 & 0xFF;
            g = pixel >> 8 & 0xFF;
            b = pixel & 0xFF;

            if (c % width == 0) {
                column = 0;
            }
            column++;
            if (alpha != 0)
            {
                // The strip is cut into eight bands of width / 8 columns with boosts 50, 60, 70,
                // 90, 90, 70, 60, 50, brightest in the middle. A column exactly on a band edge
                // matches no branch and keeps the previous boost; when width is under 8, bandWidth
                // is 0 and every pixel gets the color argument.
                if (column < bandWidth) {
                    color = brightness;
                } else if ((column > bandWidth) && (column < bandWidth << 1)) {
                    color = brightness + 10;
                } else if ((column > bandWidth << 1) && (column < bandWidth * 3)) {
                    color = brightness + 20;
                } else if ((column > bandWidth * 3) && (column < bandWidth << 2)) {
                    color = brightness + 40;
                } else if ((column > bandWidth << 2) && (column < bandWidth * 5)) {
                    color = brightness + 40;
                } else if ((column > bandWidth * 5) && (column < bandWidth * 6)) {
                    color = brightness + 20;
                } else if ((column > bandWidth * 6) && (column < bandWidth * 7)) {
                    color = brightness + 10;
                } else if ((column > bandWidth * 7) && (column < bandWidth << 3)) {
                    color = brightness;
                }
                // Each channel is capped at 255: r = 220 with a boost of 50 becomes 255, not 270.
                if (r + color < 255) {
                    r += color;
                } else {
                    r += 255 - r;
                }
                if (g + color < 255) {
                    g += color;
                } else {
                    g += 255 - g;
                }
                if (b + color < 255) {
                    b += color;
                } else {
                    b += 255 - b;
                }
                pixels[c] = (alpha << 24) + (r << 16) + (g << 8) + b;
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    static final void releaseBuffer()
    {
        pixels = null;
        System.gc();
    }

    /**
     * Restarts the banner for a new message: gap (a quarter of the text width) shifts the shadow
     * sideways, diff (a quarter of the font height) drops it, and the hold lasts as many ticks as
     * the text is wide.
     */
    public static final void startBanner(TextRenderer aFont, TextRenderer aShadowFont, int border, String aText, int screenWidth)
    {
        boxWidth = screenWidth;

        displayMessage = aText;

        waiting = false;

        alive = true;

        font = aFont;
        shadowFont = aShadowFont;

        textWidth = font.stringWidth(displayMessage);

        posInit = -textWidth;

        y = 50;

        finalX = 0;

        waitingTicks = 0;

        initialX = (boxWidth >> 1) - (textWidth >> 1);

        gap = textWidth >> 2;
        tickUntilFree = textWidth;

        diff = font.getHeight() >> 2;
    }

    public static void updateBanner() {
        if (alive) {
            // Checked only before the hold, while waitingTicks is 0. With screenWidth 240 and
            // textWidth 80, initialX is 80; finalX climbs by 13 to 117, where -80 + 117 + 13 + 40
            // = 90 >= 80, so it snaps to 120 and the hold begins.
            if ((posInit + finalX + 13 + (textWidth >> 1) >= initialX) && (waitingTicks == 0))
            {
                waiting = true;
                finalX = (initialX + (textWidth >> 1));
            }
            if (!waiting) {
                finalX += 13;
            }
            // During the hold the text creeps 1 pixel per tick; after tickUntilFree ticks it moves
            // 13 per tick again until finalX passes boxWidth and the banner stops.
            if (waiting)
            {
                finalX += 1;

                waitingTicks += 1;
                if (waitingTicks >= tickUntilFree) {
                    waiting = false;
                }
            }
            if (finalX > boxWidth) {
                alive = false;
            }
        }
    }

    public static void drawBanner(Graphics g)
    {
        if (!alive) return;
        // The shadow's x, boxWidth - finalX + gap, falls as finalX rises, so the shadow travels
        // opposite to the main text, which sits at finalX - textWidth.
        shadowFont.drawText(g, posInit + boxWidth + textWidth - finalX + gap, y + diff, displayMessage);

        font.drawText(g, posInit + finalX, y, displayMessage);
    }
}
