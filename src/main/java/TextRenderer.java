/*
 * TextRenderer draws text from one strip image. Glyph i of the glyphs string starts at offsets[i],
 * is widths[i] wide and is as tall as the image. A character missing from glyphs advances like a
 * space but draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A proportional bitmap font cut from one strip image. Draws with the caller's clip. */
final class TextRenderer {
    private final Image font;
    private final String glyphs;
    private final int[] widths;
    private final int[] offsets;
    private final int spacing;
    private final int height;
    private final int spaceWidth;

    TextRenderer(Image font, String glyphs, int[] widths, int[] offsets, int spacing, boolean unused) {
        this.font = font;
        this.glyphs = glyphs;
        this.widths = widths;
        this.offsets = offsets;
        this.spacing = spacing;
        this.height = font.getHeight();
        int space = glyphs.indexOf(' ');
        // Without a space glyph, the width of glyph 0 stands in for the space.
        this.spaceWidth = space < 0 ? widths[0] : widths[space];
    }

    final int getHeight() {
        return height;
    }

    final int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); ++i) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    private int charWidth(char c) {
        int i = glyphs.indexOf(c);
        // The advance includes spacing: width 5 and spacing 1 move 6 px.
        return (i < 0 ? spaceWidth : widths[i]) + spacing;
    }

    final void drawText(Graphics g, int x, int y, String s) {
        drawTypedText(g, x, y, s, 0, s.length());
    }

    final void drawCenteredText(Graphics g, int areaWidth, int y, String s) {
        // Text wider than the area gets a negative x, so both ends are cut evenly.
        drawText(g, (areaWidth - stringWidth(s)) / 2, y, s);
    }

    /** Draws the characters [from, min(to, length)) and returns their width. */
    final int drawTypedText(Graphics g, int x, int y, String s, int from, int to) {
        int end = Math.min(to, s.length());
        int startX = x;
        for (int k = from; k < end; ++k) {
            char c = s.charAt(k);
            int i = glyphs.indexOf(c);
            // Spaces and unknown characters only advance the pen.
            if (i >= 0 && c != ' ') {
                g.drawRegion(font, offsets[i], 0, widths[i], height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += charWidth(c);
        }
        // The result includes the trailing spacing after the last character.
        return x - startX;
    }
}
