/*
 * TileLayer keeps a column-major grid of tile ids and a tileset Sprite. drawCells is also used by
 * SpriteLayer. It paints only the cells that fall inside the clip narrowed to a view rectangle,
 * then restores the caller's clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The level's base tile grid. Ids are 1-based (0 = empty): id n is frame n-1 of the tileset. */
final class TileLayer {
    private Sprite tiles;
    /**
     * Null until setSize is called; setCell, getTile and drawCells all handle that.
     */
    private int[][] cells;
    private boolean visible = true;
    private int viewW;
    private int viewH;

    TileLayer() {
    }

    void setVisible(boolean v) {
        visible = v;
    }

    void setTiles(Image img, int tw, int th) {
        tiles = new Sprite(img, tw, th);
    }

    void setSize(int cols, int rows) {
        cells = new int[cols][rows];
    }

    void setPosition(int viewW, int viewH, int unused) {
        // Only the view size is stored.
        this.viewW = viewW;
        this.viewH = viewH;
    }

    void setCell(int col, int row, int id) {
        if (cells != null && col >= 0 && row >= 0 && col < cells.length && row < cells[0].length) {
            cells[col][row] = id;
        }
    }

    int getTile(int layer, int col, int row) {
        // Outside the grid, or before setSize, the result is 0, the same as an empty cell.
        if (cells == null || col < 0 || row < 0 || col >= cells.length || row >= cells[0].length) {
            return 0;
        }
        return cells[col][row];
    }

    void render(Graphics g, int x, int y, int w, int h, int offX, int offY) {
        drawCells(g, tiles, cells, x, y, w, h, offX, offY);
    }

    /** Draws the cells in view of (x, y, w, h) within the current clip, and restores the clip. */
    static void drawCells(Graphics g, Sprite tiles, int[][] cells, int x, int y, int w, int h, int offX, int offY) {
        if (tiles == null || cells == null) {
            return;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // clipRect intersects with the caller's clip, so only the overlap is drawn.
        g.clipRect(x, y, w, h);
        int tw = tiles.getWidth(), th = tiles.getHeight(), frames = tiles.getRawFrameCount();
        // With clip x 30, clip width 100, offX -10 and tw 20, columns (30 + 10) / 20 = 2 to (130 +
        // 10) / 20 = 7 are drawn, limited to the grid.
        int firstCol = Math.max(0, (g.getClipX() - offX) / tw);
        int lastCol = Math.min(cells.length - 1, (g.getClipX() + g.getClipWidth() - offX) / tw);
        int firstRow = Math.max(0, (g.getClipY() - offY) / th);
        int lastRow = Math.min(cells[0].length - 1, (g.getClipY() + g.getClipHeight() - offY) / th);
        for (int col = firstCol; col <= lastCol; ++col) {
            for (int row = firstRow; row <= lastRow; ++row) {
                int id = cells[col][row];
                // Ids beyond the tileset's frame count are skipped like empty cells.
                if (id > 0 && id <= frames) {
                    tiles.setFrame(id - 1);
                    tiles.setPosition(offX + col * tw, offY + row * th);
                    tiles.paint(g);
                }
            }
        }
        // Puts back the clip read on entry.
        g.setClip(cx, cy, cw, ch);
    }
}
