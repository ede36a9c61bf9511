/**
 * Holds a grid of 20-pixel cells matching the screen, filled by tiles through setCell and read by
 * isBlocked. Anything outside the grid counts as blocked.
 */
public final class CollisionMap {
	private static int cols;
	private static int rows;
	public static int[][] grid = null;
	private static int col1;
	private static int col2;
	private static int row1;
	private static int row2;

	static final void createGrid() {
		int width = LevelGenerator.screenWidth;
		int height = LevelGenerator.screenHeight;
		// Rounds to the nearest cell: a width of 240 gives 12 columns, 250 gives 13.
		cols = (width + 10) / 20;
		rows = (height + 10) / 20;
		// Drops the old grid before allocating so its memory can be reclaimed first.
		grid = null;
		System.gc();
		grid = new int[cols][rows];
	}

	static final void setCell(int col, int row, int value) {
		if (col >= 0) {
			if (row >= 0) {
				if (col < cols) {
					if (row < rows) {
						// Cells holding 3 keep that value.
						if (grid[col][row] != 3) {
							grid[col][row] = value;
						}
					}
				}
			}
		}
	}

	static final int getCell(int col, int row) {
		if (col < 0) {
			return 1;
		} else if (row < 0) {
			return 1;
		} else if (col >= cols) {
			return 1;
		} else {
			return row >= rows ? 1 : grid[col][row];
		}
	}

	static final boolean isBlocked(int x, int y, int w, int h) {
		col1 = x / 20;
		// x + w is treated as inclusive: x 15, w 20 checks columns 0 and 1.
		col2 = (x + w) / 20;
		row1 = y / 20;
		row2 = (y + h) / 20;
		if (getCell(col1, row1) != 1 && getCell(col1, row2) != 1 && getCell(col2, row1) != 1
				&& getCell(col2, row2) != 1) {
			return false;
		} else {
			return true;
		}
	}
}
