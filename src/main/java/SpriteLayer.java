/*
 * SpriteLayer keeps its own grid of 1-based tile ids and a fixed view rectangle. It hands both to
 * TileLayer.drawCells for drawing. paint draws only when visible, while render always draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A tile grid drawn over the world inside its view rectangle. Ids are 1-based, as in TileLayer. */
final class SpriteLayer {
    private final Sprite tiles;
    private final int[][] cells;
    private final int viewX;
    private final int viewY;
    private final int viewW;
    private final int viewH;
    private boolean visible = true;

    SpriteLayer(Image img, int tw, int th, int cols, int rows, int viewX, int viewY, int viewW, int viewH) {
        tiles = new Sprite(img, tw, th);
        // Column-major: cells[col][row], with 0 meaning empty.
        cells = new int[cols][rows];
        this.viewX = viewX;
        this.viewY = viewY;
        this.viewW = viewW;
        this.viewH = viewH;
    }

    void setVisible(boolean v) {
        visible = v;
    }

    void setHidden(boolean h) {
        setVisible(!h);
    }

    boolean isHidden() {
        return !visible;
    }

    void setCell(int col, int row, int id) {
        // Writes outside the grid are ignored.
        if (col >= 0 && row >= 0 && col < cells.length && row < cells[0].length) {
            cells[col][row] = id;
        }
    }

    /** Always draws. */
    void render(Graphics g, int offX, int offY) {
        // The view rectangle narrows the current clip while drawing; drawCells restores the clip
        // afterwards.
        TileLayer.drawCells(g, tiles, cells, viewX, viewY, viewW, viewH, offX, offY);
    }

    /** Draws only when visible. */
    void paint(Graphics g, int offX, int offY) {
        if (visible) {
            render(g, offX, offY);
        }
    }
}
