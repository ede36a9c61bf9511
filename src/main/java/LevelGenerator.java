/*
 * Builds a random 40 by 25 level layout in shared static grids and renders it into tile layers and
 * animated objects. generateLevel drives the whole path. It copies the given tile ids and draws a
 * wall border, then grows eight random walls: canPlaceWall picks each spot and extendWall reopens
 * a met wall. It marks two-cell doors in runs of wall, then runs thickenWalls, placeDecor,
 * createLayers and renderLayers in that order. The grids walls ('#' wall, '-' free), doorMarks
 * ('/'), tileCodes and tileIds are all indexed [column][row] and read by every later step, while
 * CollisionMap receives the cell values 1 and 3. placeDecor and renderLayers queue objects through
 * addObject into pendingObjects; renderLayers turns them into levelObjects and drops the vector,
 * so newLevel or generateLevel must run before each render.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * LevelGenerator is a class to generate all level-related stuff, including walls (with small ground decor) and
 * doors. It also repaints the various layers which hold and render the level and it's tiles and real
 * Sprites.
 */
public final class LevelGenerator {
	/**
	 * Used to store the level's wall layout.
	 */
	public static char [][] walls;
	/**
	 * Used to store doors.
	 */
	public static char [][] doorMarks;
	/**
	 * Used to store wall tile codes.
	 */
	public static int [][] tileCodes;
	/**
	 * Tile ids of the main tile layer.
	 */
	public static int [][] tileIds;
	/**
	 * Used to store ground/wall decor.
	 */
	public static int [][] decor;
	/**
	 * Original decor, copied into decor before each render.
	 */
	public static int [][] baseDecor;
	/**
	 * Size for wall radius.
	 */
	private static int radiusH = 5;
	/**
	 * Size for wall radius.
	 */
	private static int radiusV = 5;
	/**
	 * Size of level space.
	 */
	public static int screenWidth = 800;
	/**
	 * Size of level space.
	 */
	public static int screenHeight = 500;
	/**
	 * Number of retries to generate a layout, before giving up and restarting.
	 */
	private static int retryCount = 0;
	/**
	 * Main tile layer.
	 */
	public static TileLayer tileLayer = new TileLayer ();
	/**
	 * Layer for decor.
	 */
	public static SpriteLayer decorLayer;
	/**
	 * Used for walls, in case tiles are needed on top of them.
	 */
	public static SpriteLayer wallLayer;
	/**
	 * Hidden layer holding the wall tile codes.
	 */
	public static SpriteLayer groundLayer;
	/**
	 * Moving or animated objects go in here.
	 */
	public static AnimatedTile [] levelObjects;
	/**
	 * List of objects for the AnimatedTile[] array.
	 */
	private static Vector pendingObjects;
	/**
	 * Stores type of level.
	 */
	private static int levelType = 0;
	/**
	 * Specifies when the level has successfully been generated and is in a usable state.
	 */
	public static boolean generated = false;
	/**
	 * Dimension of walls array.
	 */
	private static int gridCols, gridRows;
	/**
	 * Internal wall placing which determines the layout's limitations.
	 */
	private static boolean blockedLeft = true, blockedRight = true;
	/**
	 * Internal wall placing which determines the layout's limitations.
	 */
	private static boolean blockedUp = true, blockedDown = true;
	/**
	 * Internal gap-based detection which determines if a position is exposed and it's limitations.
	 */
	private static int [] gapBounds = new int [4];
	/**
	 * Internal gap-based detection which determines if a position is exposed and it's limitations.
	 */
	private static boolean inGap = false;
	/**
	 * Spawn points for stuff.
	 */
	public static Vector holePoints, spawnPoints;
	/**
	 * Spawn coordinates handed to the SpritePool.
	 */
	public static int [] spawnX = new int [9];
	/**
	 * Spawn coordinates handed to the SpritePool.
	 */
	public static int [] spawnY = new int [9];

	/**
	 * Rates a position by the walls around it: 2 for a corner, 1 for three or more walls, -1987 otherwise.
	 */
	private static int wallScore (int p_posX, int p_posY) {
		// Only border cells and interior cells that are not corners reach the final count;
		// interior corners return 2 before anything is counted.
		int wallCount = 0;

		// The four grid corners are rated -1987 at once; without these tests (0, 0) would fall
		// through to the interior branch and read column -1.
		if (p_posX == 0 && p_posY == 0) {
			return -1987;
		}
		else if (p_posX == 0 && p_posY == 24) {
			return -1987;
		}
		else if (p_posX == 39 && p_posY == 0) {
			return -1987;
		}
		else if (p_posX == 39 && p_posY == 24) {
			return -1987;
		}
		else if (p_posX == 0 && p_posY != 0) {
			if (walls [p_posX + 1] [p_posY] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX] [p_posY - 1] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX] [p_posY + 1] == '#') {
				wallCount += 1;
			}
		}
		else if (p_posX != 0 && p_posY == 0) {
			if (walls [p_posX + 1] [p_posY] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX - 1] [p_posY] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX] [p_posY + 1] == '#') {
				wallCount += 1;
			}
		}
		else if (p_posX == 39 && p_posY <= 24) {
			if (walls [p_posX - 1] [p_posY] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX] [p_posY + 1] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX] [p_posY - 1] == '#') {
				wallCount += 1;
			}
		}
		else if (p_posX <= 39 && p_posY == 24) {
			if (walls [p_posX + 1] [p_posY] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX - 1] [p_posY] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX] [p_posY - 1] == '#') {
				wallCount += 1;
			}
		}
		else {
			// A side wall together with a wall above or below returns 2 at once. Any three of the
			// four neighbours include one side and one vertical neighbour, so an interior cell
			// ends as 2 or -1987 and only border cells reach 1. Example: walls to the left and
			// right only count 2 and give -1987; walls to the left and below give 2.
			if (walls [p_posX - 1] [p_posY] == '#') {
				// A wall to the side and one above or below makes a corner.
				if (walls [p_posX] [p_posY + 1] == '#' || walls [p_posX] [p_posY - 1] == '#') {
					return (2);
				}
			}
			else if (walls [p_posX + 1] [p_posY] == '#') {
				// A wall to the side and one above or below makes a corner.
				if (walls [p_posX] [p_posY + 1] == '#' || walls [p_posX] [p_posY - 1] == '#') {
					return (2);
				}
			}
			if (walls [p_posX - 1] [p_posY] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX + 1] [p_posY] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX] [p_posY - 1] == '#') {
				wallCount += 1;
			}
			if (walls [p_posX] [p_posY + 1] == '#') {
				wallCount += 1;
			}
		}

		// For a border cell this means all three of its in-grid neighbours are walls.
		if (wallCount >= 3) {
			return (1);
		}
		return (-1987);
	}

	/**
	 * Clears the wall cells from the given start in the selected direction, up to the next rated position.
	 * Nothing is cleared when the border or a corner is reached.
	 */
	private static void extendWall (int p_xStart, int p_yStart, int p_direction) {
		// j and k walk from the start cell; newLength counts the unrated cells passed before the
		// first rated one.
		int i = 0, j = 0, k = 0, newLength = 0;
		boolean found = false;
		j = p_yStart;
		k = p_xStart;

		// Direction 0 walks up (row falling), 1 down, 2 left (column falling), 3 right. The walk
		// stops at the first cell whose wallScore is not -1987, and found is true only when that
		// score is 1, not the corner score 2.
		switch (p_direction) {
		case 0:
			// A start in the left or right border column is not walked vertically, so found stays
			// false and nothing is cleared.
			if (k != 0 && k != 39) {
				do {
					// wallScore is called twice on the same cell: once to see that it is rated and
					// once to tell a corner from a dead end. Example walking up from row 10: rows
					// 9 and 8 are unrated and row 7 rates 1, so newLength is 2 and found is true.
					// The loop goes on while the decremented row stays above 0, so row 0 is the
					// last one rated.
					if (wallScore (k, j - 1) != -1987) {
						found = wallScore (k, j - 1) != 2;
						break;
					}
					newLength += 1;
				}
				// ..up..
				while (--j > 0);
			}
			break;

		case 1:
			// Downward walk: stops before row 24 is passed, the last rated row being 24.
			if (k != 0 && k != 39) {
				do {
					if (wallScore (k, j + 1) != -1987) {
						found = wallScore (k, j + 1) != 2;
						break;
					}
					newLength += 1;
				}
				// ..down..
				while (++j < 24);
			}
			break;

		case 2:
			// A start in the top or bottom border row is not walked sideways, so nothing is
			// cleared.
			if (j != 0 && j != 24) {
				do {
					if (wallScore (k - 1, j) != -1987) {
						found = wallScore (k - 1, j) != 2;
						break;
					}
					newLength++;
				}
				// ..left..
				while (--k > 0);
			}
			break;

		case 3:
			if (j != 0 && j != 24) {
				do {
					if (wallScore (k + 1, j) != -1987) {
						found = wallScore (k + 1, j) != 2;
						break;
					}
					newLength += 1;
				}
				// ..right..
				while (++k < 39);
			}
			break;

		// Any other direction sets found, but the second switch has no case for it, so nothing
		// changes.
		default:
			found = true;
			break;
		}

		// With no rated cell, or a corner as the first one, the wall is left as it is.
		if (!found) {
			return;
		}
		// The extra one makes the clearing loops run newLength - 1 times. In the example above
		// newLength becomes 3, so rows 9 and 8 (i = 1, 2) are set free: the cells strictly between
		// the start and the rated cell. The start and the rated cell keep their values.
		newLength += 1;

		switch (p_direction) {
		case 0:
			for (i = 1; i < newLength; i++) {
				walls [p_xStart] [p_yStart - i] = '-';
			}
			break;

		case 1:
			for (i = 1; i < newLength; i++) {
				walls [p_xStart] [p_yStart + i] = '-';
			}
			break;

		case 2:
			for (i = 1; i < newLength; i++) {
				walls [p_xStart - i] [p_yStart] = '-';
			}
			break;

		case 3:
			for (i = 1; i < newLength; i++) {
				walls [p_xStart + i] [p_yStart] = '-';
			}
			break;

		default:
			break;
		}
	}

	/**
	 * This function checks if a wall can be placed at a given position.
	 */
	private static boolean canPlaceWall (char [][] p_wallLayout, int p_nx, int p_ny, int p_wallRadius1, int p_wallRadius2,
			int p_orientation) {
		// xOffset and yOffset step through the clearance windows; blockLength walks the free run
		// the new wall would fill.
		int xOffset, yOffset, blockLength;

		// The four static flags are reset on each call; a flag set to false names the side where a
		// wall or the grid edge was found.
		blockedLeft = true;
		blockedRight = true;
		blockedUp = true;
		blockedDown = true;

		// gridCols and gridRows come from the passed layout, while the run walks below read the
		// static walls grid; generateLevel passes walls itself, so both refer to the same cells.
		gridCols = p_wallLayout.length;
		gridRows = p_wallLayout [0].length;

		// Border cells never take a new wall. This also rejects the (0, 0) start that
		// generateLevel uses before its first random pick.
		if (p_nx == 0 || p_ny == 0 || p_nx == 39 || p_ny == 24) {
			return (false);
		}

		// Vertical wall: no wall may lie within p_wallRadius1 columns on either side of the spot,
		// and that window must stay inside the grid. With radius 5 and 40 columns, p_nx must lie
		// in 6..34, since nx - 5 must stay above 0 and nx + 5 below 40.
		if (p_orientation == 0) {
			// Placing vertical wall
			for (xOffset = -p_wallRadius1; xOffset <= +p_wallRadius1; xOffset++) {
				if (p_nx + xOffset < gridCols && p_nx + xOffset > 0) {
					if (xOffset < 0) {
						if (p_wallLayout [p_nx + xOffset] [p_ny] == '#') {
							blockedLeft = false;
							return (false);
						}
					}
					if (xOffset > 0) {
						if (p_wallLayout [p_nx + xOffset] [p_ny] == '#') {
							blockedRight = false;
							return (false);
						}
					}
				}
				else if (p_nx + xOffset >= gridCols) {
					blockedRight = false;
					return (false);
				}
				else if (p_nx + xOffset <= 0) {
					blockedLeft = false;
					return (false);
				}
			}

			// Walks up from the spot to the first wall in its column, row 0 at the latest; xoffset
			// ends as the distance, so p_ny - xoffset is that wall's row.
			int yoffset = p_ny;
			int xoffset = 0;

			while (walls [p_nx] [yoffset] != '#') {
				yoffset--;
				xoffset++;
			}

			// This window only records walls above or below in the flags; it never rejects the
			// spot.
			for (yOffset = -p_wallRadius2; yOffset <= +p_wallRadius2; yOffset++) {
				if (p_ny + yOffset < gridRows && p_ny + yOffset > 0) {
					if (yOffset < 0) {
						if (p_wallLayout [p_nx] [p_ny + yOffset] == '#') {
							blockedUp = false;
						}
					}
					if (yOffset > 0) {
						if (p_wallLayout [p_nx] [p_ny + yOffset] == '#') {
							blockedDown = false;
						}
					}
				}
				else {
					if (p_ny + yOffset >= gridRows) {
						blockedDown = false;
					}
					else if (p_ny + yOffset <= 0) {
						blockedUp = false;
					}
				}
			}

			// Walks every row of the free run, from just below the wall above down to the next
			// wall in the column, and repeats the side test on each row, so the whole future wall
			// line keeps its clearance. Example: spot (20, 10) with walls in column 20 only at
			// rows 0 and 24 checks rows 1 to 23 for walls in columns 15 to 25.
			for (blockLength = 1; (walls [p_nx] [p_ny - xoffset + blockLength] != '#'); blockLength++) {
				for (xOffset = -p_wallRadius1; xOffset <= +p_wallRadius1; xOffset++) {
					if (p_nx + xOffset < gridCols && p_nx + xOffset > 0) {
						if (xOffset < 0) {
							if (p_wallLayout [p_nx + xOffset] [p_ny - xoffset + blockLength] == '#') {
								blockedLeft = false;
								return (false);
							}
						}
						if (xOffset > 0) {
							if (p_wallLayout [p_nx + xOffset] [p_ny - xoffset + blockLength] == '#') {
								blockedRight = false;
								return (false);
							}
						}
					}
					else if (p_nx + xOffset >= gridCols) {
						blockedRight = false;
						return (false);
					}
					else if (p_nx + xOffset <= 0) {
						blockedLeft = false;
						return (false);
					}
				}
			}

			// A second walk over the column records the first walls above and below. While a side
			// is still open, walls within p_wallRadius1 >> 1 columns (2 for radius 5) on that
			// side's rows reject the spot. Each flag is cleared at the wall's row before the inner
			// checks, so rows at or past that wall are not tested.
			for (int i = 0; i < 25; i++) {
				if (p_ny - i >= 0 && p_wallLayout [p_nx] [p_ny - i] == '#') {
					blockedUp = false;
				}
				if (p_ny + i < 25 && p_wallLayout [p_nx] [p_ny + i] == '#') {
					blockedDown = false;
				}
				for (int j = 1; j <= p_wallRadius1>>1; j++) {
					if (p_nx - j > 0 && p_ny - i > 0) {
						if (blockedUp && p_wallLayout [p_nx - j] [p_ny - i] == '#') {
							blockedLeft = false;
							return (false);
						}
					}

					if (p_nx + j < 40 && p_ny - i > 0) {
						if (blockedUp && p_wallLayout [p_nx + j] [p_ny - i] == '#') {
							blockedRight = false;
							return (false);
						}
					}

					if (p_nx - j > 0 && p_ny + i < 25) {
						if (blockedDown && p_wallLayout [p_nx - j] [p_ny + i] == '#') {
							blockedLeft = false;
							return (false);
						}
					}

					if (p_nx + j < 40 && p_ny + i < 25) {
						if (blockedDown && p_wallLayout [p_nx + j] [p_ny + i] == '#') {
							blockedRight = false;
							return (false);
						}
					}
				}
			}

			// Every path above that clears blockedLeft or blockedRight also returns, so reaching
			// this test means both are true and the spot is accepted.
			if (blockedLeft && blockedRight) {
				return (true);
			}
		}
		// Horizontal wall, the vertical case with rows and columns swapped: no wall within
		// p_wallRadius2 rows above or below, and the window inside the grid. With radius 5 and 25
		// rows, p_ny must lie in 6..19.
		if (p_orientation == 1) {
			// Placing horizontal wall
			for (yOffset = -p_wallRadius2; yOffset <= +p_wallRadius2; yOffset++) {
				if (p_ny + yOffset < gridRows && p_ny + yOffset > 0) {
					if (yOffset < 0) {
						if (p_wallLayout [p_nx] [p_ny + yOffset] == '#') {
							blockedUp = false;
							return (false);
						}
					}
					if (yOffset > 0) {
						if (p_wallLayout [p_nx] [p_ny + yOffset] == '#') {
							blockedDown = false;
							return (false);
						}
					}
				}
				else {
					if (p_ny + yOffset >= gridRows) {
						blockedUp = false;
						return (false);
					}
					if (p_ny + yOffset <= 0) {
						blockedDown = false;
						return (false);
					}
				}
			}

			// Walks left to the first wall in the row, column 0 at the latest; p_nx - yoffset is
			// its column.
			int xoffset = p_nx;
			int yoffset = 0;
			while (walls [xoffset] [p_ny] != '#') {
				xoffset--;
				yoffset++;
			}

			// Records side walls within p_wallRadius1 in the flags without rejecting.
			for (xOffset = -p_wallRadius1; xOffset <= +p_wallRadius1; xOffset++) {
				if (p_nx + xOffset < gridCols && p_nx + xOffset > 0) {
					if (xOffset < 0) {
						if (p_wallLayout [p_nx + xOffset] [p_ny] == '#') {
							blockedLeft = false;
						}
					}
					if (xOffset > 0) {
						if (p_wallLayout [p_nx + xOffset] [p_ny] == '#') {
							blockedRight = false;
						}
					}
				}
				else if (p_nx + xOffset >= gridCols) {
					blockedRight = false;
				}
				else if (p_nx + xOffset <= 0) {
					blockedLeft = false;
				}
			}

			// Walks each column of the free run right of that wall, up to the next wall in the
			// row, and checks the vertical window on each, so the whole future wall line keeps its
			// clearance.
			for (blockLength = 1; walls [p_nx - yoffset + blockLength] [p_ny] != '#'; blockLength++) {
				for (yOffset = -p_wallRadius2; yOffset <= +p_wallRadius2; yOffset++) {
					if (p_ny + yOffset < gridRows && p_ny + yOffset > 0) {
						if (yOffset < 0) {
							if (p_wallLayout [p_nx - yoffset + blockLength] [p_ny + yOffset] == '#') {
								blockedUp = false;
								return (false);
							}
						}
						if (yOffset > 0) {
							if (p_wallLayout [p_nx - yoffset + blockLength] [p_ny + yOffset] == '#') {
								blockedDown = false;
								return (false);
							}
						}
					}
					else if (p_ny + yOffset >= gridRows) {
						blockedUp = false;
						return (false);
					}
					else if (p_ny + yOffset <= 0) {
						blockedDown = false;
						return (false);
					}
				}
			}

			// Mirror of the column walk: records the first walls left and right, and while a side
			// is open rejects walls within p_wallRadius2 >> 1 rows above or below it.
			for (int i = 0; i < 40; i++) {
				if (p_nx - i >= 0 && p_wallLayout [p_nx - i] [p_ny] == '#') {
					blockedLeft = false;
				}
				if (p_nx + i < 40 && p_wallLayout [p_nx + i] [p_ny] == '#') {
					blockedRight = false;
				}

				for (int j = 1; j <= p_wallRadius2>>1; j++) {
					if (p_nx - i > 0 && p_ny - j > 0) {
						if (blockedLeft && p_wallLayout [p_nx - i] [p_ny - j] == '#') {
							blockedUp = false;
							return (false);
						}
					}

					if (p_nx + i < 40 && p_ny - j > 0) {
						if (blockedRight && p_wallLayout [p_nx + i] [p_ny - j] == '#') {
							blockedUp = false;
							return (false);
						}
					}

					if (p_nx - i > 0 && p_ny + j < 25) {
						if (blockedLeft && p_wallLayout [p_nx - i] [p_ny + j] == '#') {
							blockedDown = false;
							return (false);
						}
					}

					if (p_nx + i < 40 && p_ny + j < 25) {
						if (blockedRight && p_wallLayout [p_nx + i] [p_ny + j] == '#') {
							blockedDown = false;
							return (false);
						}
					}
				}
			}

			// As in the vertical case, each path that clears blockedUp or blockedDown returns, so
			// this accepts the spot.
			if (blockedUp && blockedDown) {
				return (true);
			}
		}
		// Both orientation branches return on their own, so only any other orientation value
		// reaches this.
		return (false);
	}

	/**
	 * This function adds extra filling to make the level more solid.
	 */
	private static void thickenWalls () {
		int rows, cols, numWalls;
		boolean fullPos;

		// First pass, row by row: each interior wall cell also makes its left neighbour a wall.
		// That neighbour's column was already visited in this row, so the growth does not cascade
		// and a one-cell-wide wall becomes two wide. Example: a vertical wall in column 12 also
		// fills column 11.
		for (rows = 0; rows < 25; rows++) {
			for (cols = 0; cols < 40; cols++) {
				// Border cells are never sources, though a wall in column 1 or row 1 writes into
				// the border, which is already wall.
				if (rows == 0 || cols == 0 || cols == 39 || rows == 24) {
					// For borders just skip everything.
				}
				else {
					numWalls = 0;
					fullPos = false;

					if (walls [cols] [rows] == '#') {
						fullPos = true;
					}

					if (walls [cols - 1] [rows] != '#') {
						if (fullPos != false) {
							walls [cols - 1] [rows] = '#';
						}
					}
				}
			}
		}

		// Second pass, column by column: each interior wall cell makes the cell above a wall. That
		// row was already visited in this column, so again only one row is added. Because it runs
		// after the first pass, it also lifts the cells added there; a horizontal wall in row 8
		// gains row 7 over its widened length.
		for (cols = 0; cols < 40; cols++) {
			for (rows = 0; rows < 25; rows++) {
				if (rows == 0 || cols == 0 || cols == 39 || rows == 24) {
					// For borders just skip everything.
				}
				else {
					numWalls = 0;
					fullPos = false;

					if (walls [cols] [rows] == '#') {
						fullPos = true;
					}

					if (walls [cols] [rows - 1] != '#') {
						if (fullPos != false) {
							walls [cols] [rows - 1] = '#';
						}
					}
				}
			}
		}
	}

	/**
	 * Picks the wall and ground tiles around the walls, cuts holes into walls and collects spawn points.
	 */
	private static void placeDecor () {
		// random holds the latest draw; several conditions below assign it inline and read it in
		// the same expression.
		int rows, cols, random;

		// Both vectors hold flat pairs of Integers, column then row, two entries per point, and
		// are rebuilt on each call.
		holePoints = new Vector ();
		spawnPoints = new Vector ();

		// First pass, row by row. Wall codes go into tileCodes two rows above the wall cell they
		// belong to; every rule below uses this offset, and paintTilesMode1/2/3 later turn the
		// codes into wallLayer tiles.
		for (rows = 0; rows < 25; rows++) {
			for (cols = 0; cols < 40; cols++) {
				switch (levelType) {
				case 1:
					// Tile 56 marks the top-left of a 2 by 2 block. If any block cell is a wall it
					// becomes tiles 53, 54, 65 and 66; otherwise its top-left cell becomes a spawn
					// point. The block reads column cols + 1 and row rows + 1.
					if (tileIds [cols] [rows] == 56) {
						if (walls [cols] [rows] == '#' || walls [cols + 1] [rows] == '#' ||
								walls [cols] [rows + 1] == '#' || walls [cols + 1] [rows + 1] == '#') {
							tileIds [cols] [rows] = 53;
							tileIds [cols + 1] [rows] = 54;
							tileIds [cols] [rows + 1] = 65;
							tileIds [cols + 1] [rows + 1] = 66;
						}
						else {
							spawnPoints.addElement (new Integer (cols));
							spawnPoints.addElement (new Integer (rows));
						}
					}
					if (CollisionMap.getCell (cols, rows) != 3) {
						random = RandomUtil.nextInt (30);
						if (tileIds == null) {
							if (random == 10) {
								tileIds [cols] [rows] = 7;
							}
							else if (random == 11) {
								tileIds [cols] [rows] = 8;
							}
							else {
								tileIds [cols] [rows] = 6;
							}
						}
					}
					// Row 1: row 0 gets tile 17, 22 or 59 when nextInt(8) returns 1, 2 or 3, else
					// 16; row 1 gets 29 when nextInt(7) returns 1, else 28.
					if (rows == 1) {
						if ((random = RandomUtil.nextInt (8)) == 1) {
							tileIds [cols] [rows - 1] = 17;
						}
						else if (random == 2) {
							tileIds [cols] [rows - 1] = 22;
						}
						else if (random == 3) {
							tileIds [cols] [rows - 1] = 59;
						}
						else {
							tileIds [cols] [rows - 1] = 16;
						}
						if ((random = RandomUtil.nextInt (7)) == 1) {
							tileIds [cols] [rows] = 29;
						}
						else {
							tileIds [cols] [rows] = 28;
						}
					}
					// Wall cell with a free cell to its left: code 24 two rows up. When
					// nextInt(15) returns 5 this becomes code 12, and the two left-hand cells get
					// tiles 11 and 23 and are marked 1 in CollisionMap.
					if (walls [cols] [rows] == '#') {
						if (cols - 1 > 0) {
							if (rows - 2 >= 0) {
								if (walls [cols - 1] [rows] != '#') {
									tileCodes [cols] [rows - 2] = 24;
									if (rows - 3 > 0 && cols - 1 < 40) {
										// No passage is made when there is a wall two rows up on
										// the left, a passage code one row higher, or any door
										// cell (3) in this column from rows - 3 down to rows.
										if (walls [cols - 1] [rows - 2] == '#' || tileCodes [cols] [rows - 3] == 12 ||
												CollisionMap.getCell (cols, rows) == 3 ||
												CollisionMap.getCell (cols, rows - 1) == 3 ||
												CollisionMap.getCell (cols, rows - 2) == 3 ||
												CollisionMap.getCell (cols, rows - 3) == 3) {
											// ...passable wall is already present or blocked
										}
										else {
											if ((random = RandomUtil.nextInt (15)) == 5) {
												tileCodes [cols] [rows - 2] = 12;
												tileIds [cols - 1] [rows - 2] = 11;
												CollisionMap.setCell ((cols - 1), rows - 2, 1);
												tileIds [cols - 1] [rows - 1] = 23;
												CollisionMap.setCell ((cols - 1), rows - 1, 1);
											}
										}
									}
								}
							}
						}
						// Right-hand counterpart: code 15, or 34 when nextInt(15) returns 5, with
						// one of two tile pairs (46/58 or 35/47) in the cells to the right. Its
						// test also reads column cols + 2.
						if (cols + 1 < 40) {
							if (rows - 2 >= 0) {
								if (walls [cols + 1] [rows] != '#') {
									tileCodes [cols] [rows - 2] = 15;
									if (rows - 3 > 0 && cols + 1 > 0) {
										if (walls [cols + 1] [rows - 2] == '#' || tileCodes [cols] [rows - 3] == 34 ||
												walls [cols + 2] [rows] == '#' ||
												CollisionMap.getCell (cols, rows) == 3 ||
												CollisionMap.getCell (cols, rows - 1) == 3 ||
												CollisionMap.getCell (cols, rows - 2) == 3 ||
												CollisionMap.getCell (cols, rows - 3) == 3) {
											// ...passable wall is already present or blocked
										}
										else {
											if ((random = RandomUtil.nextInt (15)) == 5) {
												tileCodes [cols] [rows - 2] = 34;
												if ((random = RandomUtil.nextInt (2)) == 1) {
													tileIds [cols + 1] [rows - 2] = 46;
													CollisionMap.setCell ((cols + 1), rows - 2, 1);
													tileIds [cols + 1] [rows - 1] = 58;
													CollisionMap.setCell ((cols + 1), rows - 1, 1);
												}
												else {
													tileIds [cols + 1] [rows - 2] = 35;
													CollisionMap.setCell ((cols + 1), rows - 2, 1);
													tileIds [cols + 1] [rows - 1] = 47;
													CollisionMap.setCell ((cols + 1), rows - 1, 1);
												}
											}
										}
									}
								}
							}
						}
						// A wall cell in the bottom row writes 97 into its own row and the one
						// above.
						if (rows == 24) {
							tileCodes [cols] [rows - 1] = 97;
							tileCodes [cols] [rows] = 97;
						}
						// A wall cell walled on all four sides marks its code cell with 97, as
						// does a cell in column 39 walled left, above and below.
						if (cols + 1 < 40 && cols - 1 >= 0 && rows - 2 >= 0 && rows + 1 < 25) {
							if (walls [cols - 1] [rows] == '#' && walls [cols + 1] [rows] == '#' &&
									walls [cols] [rows - 1] == '#' && walls [cols] [rows + 1] == '#') {
								tileCodes [cols] [rows - 2] = 97;
							}
						}
						if (cols == 39 && rows - 1 >= 0 && rows + 1 < 25) {
							if (walls [cols - 1] [rows] == '#' && walls [cols] [rows - 1] == '#' && walls [cols] [rows + 1] == '#') {
								tileCodes [cols] [rows - 2] = 97;
							}
						}
					}
					break;
				case 2:
					// Level type 2 follows the same plan with its own values: tile 71 blocks,
					// top-row tiles, codes 69/55 and 17/41 beside walls, 127 for enclosed cells.
					// Its 2 by 2 block tests CollisionMap value 1 instead of walls.
					if (tileIds [cols] [rows] == 71) {
						if (CollisionMap.getCell (cols, rows) == 1 || CollisionMap.getCell (cols + 1, rows) == 1 ||
								CollisionMap.getCell (cols, rows + 1) == 1 || CollisionMap.getCell (cols + 1, rows + 1) == 1) {
							// The tile left of the block decides the order of the 73 and 87 pair,
							// so neighbouring blocks alternate. Each override, taken when
							// nextInt(10) returns above 7, writes 88 or 89 into the left cell of
							// that row, including those that follow the write of the right cell.
							if (tileIds [cols - 1] [rows] == 73) {
								tileIds [cols] [rows] = 87;
								if (RandomUtil.nextInt (10) > 7) {
									tileIds [cols] [rows] = 89;
								}
								tileIds [cols + 1] [rows] = 73;
								if (RandomUtil.nextInt (10) > 7) {
									tileIds [cols] [rows] = 88;
								}
							}
							else {
								tileIds [cols] [rows] = 73;
								if (RandomUtil.nextInt (10) > 7) {
									tileIds [cols] [rows] = 88;
								}
								tileIds [cols + 1] [rows] = 87;
								if (RandomUtil.nextInt (10) > 7) {
									tileIds [cols] [rows] = 89;
								}
							}
							if (tileIds [cols - 1] [rows + 1] == 73) {
								tileIds [cols] [rows + 1] = 87;
								if (RandomUtil.nextInt (10) > 7) {
									tileIds [cols] [rows + 1] = 89;
								}
								tileIds [cols + 1] [rows + 1] = 73;
								if (RandomUtil.nextInt (10) > 7) {
									tileIds [cols] [rows + 1] = 88;
								}
							}
							else {
								tileIds [cols] [rows + 1] = 73;
								if (RandomUtil.nextInt (10) > 7) {
									tileIds [cols] [rows + 1] = 88;
								}
								tileIds [cols + 1] [rows + 1] = 87;
								if (RandomUtil.nextInt (10) > 7) {
									tileIds [cols] [rows + 1] = 89;
								}
							}
						}
						else {
							spawnPoints.addElement (new Integer (cols));
							spawnPoints.addElement (new Integer (rows));
						}
					}
					if (rows == 1) {
						if ((random = RandomUtil.nextInt (8)) == 1) {
							tileIds [cols] [rows - 1] = 20;
						}
						else if (random == 2) {
							tileIds [cols] [rows - 1] = 24;
						}
						else if (random == 3) {
							tileIds [cols] [rows - 1] = 18;
						}
						else {
							tileIds [cols] [rows - 1] = 19;
						}
						if (random != 2 && random != 3) {
							if ((random = RandomUtil.nextInt (7)) == 1) {
								tileIds [cols] [rows] = 34;
							}
							else {
								tileIds [cols] [rows] = 33;
							}
						}
						else {
							if (RandomUtil.nextInt (5) > 3) {
								tileIds [cols] [rows] = 38;
							}
							else {
								tileIds [cols] [rows] = 32;
							}
						}
					}
					if (walls [cols] [rows] == '#') {
						if (cols - 1 > 0 && rows - 2 >= 0) {
							if (walls [cols - 1] [rows] != '#') {
								tileCodes [cols] [rows - 2] = 69;
								if (rows - 3 > 0 && cols - 1 < 40) {
									if (walls [cols - 1] [rows - 2] == '#' || tileCodes [cols] [rows - 3] == 55 ||
											CollisionMap.getCell (cols, rows) == 3 ||
											CollisionMap.getCell (cols, rows - 1) == 3 ||
											CollisionMap.getCell (cols, rows - 2) == 3 ||
											CollisionMap.getCell (cols, rows - 3) == 3) {
										// ...passable wall is already present or blocked
									}
									else {
										if ((random = RandomUtil.nextInt (15)) == 5) {
											tileCodes [cols] [rows - 2] = 55;
											// Here the passage is an animated object (type 7, 3 by
											// 1 frames) queued through addObject, not two tiles
											// with collision as in level type 1.
											addObject (cols - 1, rows - 2, 7, false, false, 3, 1,
													ResourceLoader.images [ResourceLoader.map2TilesSlot],
													false, 0, false, 0, null, false);
										}
									}
								}
							}
						}
						if (cols + 1 < 40) {
							if (rows - 2 >= 0) {
								if (walls [cols + 1] [rows] != '#') {
									tileCodes [cols] [rows - 2] = 17;
									if (rows - 3 > 0 && cols + 1 > 0) {
										if (walls [cols + 1] [rows - 2] == '#' || tileCodes [cols] [rows - 3] == 41 ||
												walls [cols + 2] [rows] == '#' ||
												CollisionMap.getCell (cols, rows) == 3 ||
												CollisionMap.getCell (cols, rows - 1) == 3 ||
												CollisionMap.getCell (cols, rows - 2) == 3 ||
												CollisionMap.getCell (cols, rows - 3) == 3) {
											// ...passable wall is already present or blocked
										}
										else {
											if ((random = RandomUtil.nextInt (15)) == 5) {
												tileCodes [cols] [rows - 2] = 41;
												// Right-hand passage as object type 8.
												addObject (cols + 1, rows - 2, 8, false, false, 3, 1,
														ResourceLoader.images [ResourceLoader.map2TilesSlot],
														false, 0, false, 0, null, false);
											}
										}
									}
								}
							}
						}
						if (rows == 24) {
							tileCodes [cols] [rows - 1] = 127;
							tileCodes [cols] [rows] = 127;
						}
						if (cols + 1 < 40 && cols - 1 >= 0 && rows - 2 >= 0 && rows + 1 < 25) {
							if (walls [cols - 1] [rows] == '#' && walls [cols + 1] [rows] == '#' &&
									walls [cols] [rows - 1] == '#' && walls [cols] [rows + 1] == '#') {
								tileCodes [cols] [rows - 2] = 127;
							}
						}
						if (cols == 39 && rows - 1 >= 0 && rows + 1 < 25) {
							if (walls [cols - 1] [rows] == '#' && walls [cols] [rows - 1] == '#' && walls [cols] [rows + 1] == '#') {
								tileCodes [cols] [rows - 2] = 127;
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}

		// Second pass, column by column, refining the codes. Several rules write the same cell
		// tileCodes[cols][rows - 2], and the last matching rule wins, so their order sets
		// priority. Example: a wall cell free above, left, up-left, down-left and below, walled on
		// the right, passes through codes 2, 4 or 5 and 1 and ends with 36. Rules guarded by rows
		// - 2 > 0 need rows of at least 3.
		for (cols = 0; cols < 40; cols++) {
			for (rows = 0; rows < 25; rows++) {
				switch (levelType) {
				case 1:
					if (walls [cols] [rows] == '#') {
						// Free cell above: code 2.
						if (rows - 2 > 0 && walls [cols] [rows - 1] != '#') {
							tileCodes [cols] [rows - 2] = 2;
						}

						// Free cell below: code 4, or 5 when nextInt(8) returns 1 and both cells
						// two rows up on either side are free.
						if (rows + 1 < 25 && rows - 2 > 0 && walls [cols] [rows + 1] != '#') {
							if ((random = RandomUtil.nextInt (8)) == 1) {
								if (cols - 1 >= 0 && cols + 1 < 40) {
									if (walls [cols + 1] [rows - 2] != '#' && walls [cols - 1] [rows - 2] != '#') {
										tileCodes [cols] [rows - 2] = 5;
									}
									else {
										tileCodes [cols] [rows - 2] = 4;
									}
								}
							}
							else {
								tileCodes [cols] [rows - 2] = 4;
							}
							// Unless this is a door cell (3), the cell above and the wall cell get
							// random face tiles.
							if (CollisionMap.getCell (cols, rows) != 3) {
								if ((random = RandomUtil.nextInt (9)) == 1) {
									tileIds [cols] [rows - 1] = 17;
								}
								else if (random == 2) {
									tileIds [cols] [rows - 1] = 22;
								}
								else if (random == 3) {
									tileIds [cols] [rows - 1] = 59;
								}
								else {
									tileIds [cols] [rows - 1] = 16;
								}
								if ((random = RandomUtil.nextInt (9)) == 2) {
									tileIds [cols] [rows] = 29;
								}
								else {
									tileIds [cols] [rows] = 28;
								}
							}
						}

						// Enclosed on all four sides: 97, overriding the face codes.
						if (rows + 1 < 25 && rows - 2 > 0 && cols - 1 >= 0 && cols + 1 < 40) {
							if (walls [cols] [rows - 1] == '#' && walls [cols] [rows + 1] == '#' &&
									walls [cols - 1] [rows] == '#' && walls [cols + 1] [rows] == '#') {
								tileCodes [cols] [rows - 2] = 97;
							}
						}

						// Upper corners: 25 when there is wall above and to the right with the
						// up-right cell free, and 3 when above, up-right and right are all free;
						// the left-hand tests give 26 or 1 the same way.
						if (cols + 1 < 40 && rows - 2 > 0) {
							if (walls [cols] [rows - 1] == '#' && walls [cols + 1] [rows - 1] != '#' && walls [cols + 1] [rows] == '#') {
								tileCodes [cols] [rows - 2] = 25;
							}
							if (walls [cols] [rows - 1] != '#' && walls [cols + 1] [rows - 1] != '#' && walls [cols + 1] [rows] != '#') {
								tileCodes [cols] [rows - 2] = 3;
							}
						}

						if (cols - 1 > 0 && rows - 2 > 0) {
							if (walls [cols] [rows - 1] == '#' && walls [cols - 1] [rows - 1] != '#' && walls [cols - 1] [rows] == '#') {
								tileCodes [cols] [rows - 2] = 26;
							}
							if (walls [cols] [rows - 1] != '#' && walls [cols - 1] [rows - 1] != '#' && walls [cols - 1] [rows] != '#') {
								tileCodes [cols] [rows - 2] = 1;
							}
						}

						// Lower corners: 14 or 36 on the left and 13 or 27 on the right. 36 and 27
						// also set the tiles of this cell and the one above.
						if (cols - 1 > 0 && rows + 1 < 25 && rows - 2 > 0) {
							if (walls [cols - 1] [rows] == '#' && walls [cols - 1] [rows + 1] != '#' && walls [cols] [rows + 1] == '#') {
								tileCodes [cols] [rows - 2] = 14;
							}
							if (walls [cols - 1] [rows] != '#' && walls [cols - 1] [rows + 1] != '#' && walls [cols] [rows + 1] != '#') {
								tileCodes [cols] [rows - 2] = 36;
								tileIds [cols] [rows - 1] = 48;
								tileIds [cols] [rows] = 60;
							}
						}

						if (cols + 1 < 40 && rows + 1 < 25 && rows - 2 > 0) {
							if (walls [cols + 1] [rows] == '#' && walls [cols + 1] [rows + 1] != '#' && walls [cols] [rows + 1] == '#') {
								tileCodes [cols] [rows - 2] = 13;
							}
							if (walls [cols + 1] [rows] != '#' && walls [cols + 1] [rows + 1] != '#' && walls [cols] [rows + 1] != '#') {
								tileCodes [cols] [rows - 2] = 27;
								tileIds [cols] [rows - 1] = 39;
								tileIds [cols] [rows] = 51;
							}
						}

						// nextInt(10) returning above 8 gives one chance in ten when the wall goes
						// on to the left. Columns cols - 1 and cols, rows rows - 1 and rows get
						// the hole tiles 37/49 and 38/50, and (cols - 1, rows - 1) goes into
						// holePoints. The tile and code tests keep holes off corner tiles, earlier
						// holes and door cells.
						if (rows + 1 < 25 && rows - 2 > 0 && walls [cols] [rows + 1] != '#') {
							// Cut a hole into the wall.
							if ((random = RandomUtil.nextInt (10)) > 8 && walls [cols - 1] [rows] == '#' &&
									tileIds [cols - 1] [rows] != 33 && tileIds [cols - 1] [rows] != 50 &&
									tileIds [cols] [rows] != 51 && tileIds [cols - 1] [rows] != 60 &&
									tileCodes [cols] [rows - 2] != 14 && tileCodes [cols - 1] [rows - 2] != 13 &&
									CollisionMap.getCell (cols, rows) != 3 && CollisionMap.getCell (cols - 1, rows) != 3) {
								tileIds [cols - 1] [rows] = 49;
								tileIds [cols - 1] [rows - 1] = 37;
								holePoints.addElement (new Integer (cols - 1));
								holePoints.addElement (new Integer (rows - 1));
								tileIds [cols] [rows] = 50;
								tileIds [cols] [rows - 1] = 38;
							}
							// A rarer variant, when nextInt(13) returns 8, paints tiles 20/32 and
							// 21/33 over the same 2 by 2 area but records no hole point; the 37
							// test stops it from covering a hole just cut here.
							if ((random = RandomUtil.nextInt (13)) == 8 && walls [cols - 1] [rows] == '#' &&
									tileIds [cols - 1] [rows] != 50 && tileIds [cols - 1] [rows] != 33 &&
									tileIds [cols] [rows] != 51 && tileIds [cols - 1] [rows] != 60 &&
									tileIds [cols - 1] [rows] != 50 && tileIds [cols] [rows] != 49 &&
									CollisionMap.getCell (cols, rows) != 3 && CollisionMap.getCell (cols - 1, rows) != 3 &&
									tileIds [cols - 1] [rows - 1] != 37) {
								tileIds [cols - 1] [rows] = 32;
								tileIds [cols - 1] [rows - 1] = 20;
								tileIds [cols] [rows] = 33;
								tileIds [cols] [rows - 1] = 21;
							}
						}
					}

					// Along row 1 the same two variants cut into the top border; the hole covers
					// rows 0 and 1 and is recorded at row 0.
					if (rows == 1 && cols - 1 > 0) {
						// Cut a hole into the top wall.
						if ((random = RandomUtil.nextInt (10)) > 8 && tileIds [cols - 1] [rows] != 33 &&
								tileIds [cols - 1] [rows] != 50 && tileIds [cols] [rows] != 51 &&
								tileIds [cols - 1] [rows] != 60 && tileCodes [cols] [rows] != 24 &&
								tileCodes [cols - 1] [rows] != 15) {
							tileIds [cols - 1] [rows] = 49;
							tileIds [cols - 1] [rows - 1] = 37;
							holePoints.addElement (new Integer (cols - 1));
							holePoints.addElement (new Integer (rows - 1));
							tileIds [cols] [rows] = 50;
							tileIds [cols] [rows - 1] = 38;
						}
						if ((random = RandomUtil.nextInt (15)) == 8 && tileIds [cols - 1] [rows] != 50 &&
								tileIds [cols - 1] [rows] != 33 && tileIds [cols] [rows] != 51 &&
								tileIds [cols - 1] [rows] != 60 && tileIds [cols - 1] [rows] != 50 &&
								tileIds [cols] [rows] != 49 && tileIds [cols - 1] [rows - 1] != 37) {
							tileIds [cols - 1] [rows] = 32;
							tileIds [cols - 1] [rows - 1] = 20;
							tileIds [cols] [rows] = 33;
							tileIds [cols] [rows - 1] = 21;
						}
					}
					break;

				case 2:
					if (walls [cols] [rows] == '#') {
						// A door wall cell (mark '/' and CollisionMap 3) gets the frame codes 161
						// to 164 in the 2 by 2 block from one row up and one column right.
						if (CollisionMap.getCell (cols, rows) == 3 && cols - 1 >= 0 && cols + 2 < 40 && rows - 1 > 0 &&
								rows + 2 < 25 && doorMarks [cols] [rows] == '/') {
							tileCodes [cols] [rows - 1] = 161;
							tileCodes [cols + 1] [rows - 1] = 162;
							tileCodes [cols] [rows] = 163;
							tileCodes [cols + 1] [rows] = 164;
						}

						// Free cell above: code 2, unless nearby codes already hold one of the
						// passage or frame codes 7 to 13. A door mark here or to the left, beside
						// codes 10 to 12, clears the code to 0.
						if (rows - 2 > 0 && walls [cols] [rows - 1] != '#') {
							if (tileCodes [cols] [rows - 1] != 11 && tileCodes [cols] [rows - 1] != 10 &&
									tileCodes [cols] [rows - 1] != 12 && tileCodes [cols] [rows - 1] != 13 &&
									tileCodes [cols] [rows - 1] != 9 && tileCodes [cols] [rows - 2] != 7 &&
									tileCodes [cols] [rows - 2] != 8) {
								tileCodes [cols] [rows - 2] = 2;
							}
							if ((doorMarks [cols] [rows] == '/' || doorMarks [cols - 1] [rows] == '/') &&
									(tileCodes [cols - 1] [rows - 1] == 11 || tileCodes [cols - 1] [rows - 1] == 10 ||
									tileCodes [cols - 1] [rows - 1] == 12 || tileCodes [cols + 1] [rows - 1] == 11 ||
									tileCodes [cols + 1] [rows - 1] == 10 || tileCodes [cols + 1] [rows - 1] == 12)) {
								tileCodes [cols] [rows - 2] = 0;
							}
						}

						if (rows + 1 < 25 && rows - 2 > 0 && walls [cols] [rows + 1] != '#') {
							// Free cell below: code 5, or 6 when the draw is 1 and both cells two
							// rows up beside it are free; skipped next to codes 7 to 13.
							random = RandomUtil.nextInt (18);
							if (tileCodes [cols] [rows - 2] != 11 && tileCodes [cols] [rows - 2] != 10 &&
									tileCodes [cols] [rows - 2] != 12 && tileCodes [cols] [rows - 2] != 13 &&
									tileCodes [cols] [rows - 2] != 9 && tileCodes [cols] [rows - 3] != 7 &&
									tileCodes [cols] [rows - 3] != 8) {
								if (random == 1) {
									if (cols - 1 >= 0 && cols + 1 < 40) {
										if (walls [cols + 1] [rows - 2] != '#' && walls [cols - 1] [rows - 2] != '#') {
											tileCodes [cols] [rows - 2] = 6;
										}
										else {
											tileCodes [cols] [rows - 2] = 5;
										}
									}
								}
								else {
									tileCodes [cols] [rows - 2] = 5;
								}
							}
							// A door mark one row up beside codes 10 to 12 clears this code. For a
							// mark in this column, the column to the left gets frame codes 7 and
							// 13, those two cells are blocked in CollisionMap, and an object of
							// type 6 is queued three rows up. For a mark in the left column the
							// right-hand column gets codes 8 and 9 instead.
							if ((doorMarks [cols] [rows - 1] == '/' || doorMarks [cols - 1] [rows - 1] == '/') &&
									(tileCodes [cols - 1] [rows - 2] == 11 || tileCodes [cols - 1] [rows - 2] == 10 ||
									tileCodes [cols - 1] [rows - 2] == 12 || tileCodes [cols + 1] [rows - 2] == 11 ||
									tileCodes [cols + 1] [rows - 2] == 10 || tileCodes [cols + 1] [rows - 2] == 12)) {
								tileCodes [cols] [rows - 2] = 0;
								if (doorMarks [cols] [rows - 1] == '/') {
									tileCodes [cols - 1] [rows - 3] = 7;
									tileCodes [cols - 1] [rows - 2] = 13;
									CollisionMap.setCell (cols - 1, rows - 3, 1);
									CollisionMap.setCell (cols - 1, rows - 2, 1);
									addObject (cols, rows - 3, 6, false, false, 4, 2,
											ResourceLoader.images [ResourceLoader.map2TilesSlot],
											false, 0, true, 0, null, false);
								}
								if (doorMarks [cols - 1] [rows - 1] == '/') {
									tileCodes [cols + 1] [rows - 3] = 8;
									tileCodes [cols + 1] [rows - 2] = 9;
									CollisionMap.setCell (cols + 1, rows - 3, 1);
									CollisionMap.setCell (cols + 1, rows - 2, 1);
								}
							}
							// Not a door cell: random face tiles as on the top row, skipped where
							// tiles 59 or 37 already stand. Draws 2 and 3 also turn codes 10 to 12
							// two rows up into 10.
							if (CollisionMap.getCell (cols, rows) != 3) {
								random = RandomUtil.nextInt (9);
								if (tileIds [cols] [rows] != 59 && tileIds [cols] [rows] != 37) {
									if (random == 1) {
										tileIds [cols] [rows - 1] = 20;
									}
									else if (random == 2) {
										tileIds [cols] [rows - 1] = 24;
										if (tileCodes [cols] [rows - 2] == 11 || tileCodes [cols] [rows - 2] == 10 || tileCodes [cols] [rows - 2] == 12) {
											tileCodes [cols] [rows - 2] = 10;
										}
									}
									else if (random == 3) {
										tileIds [cols] [rows - 1] = 18;
										if (tileCodes [cols] [rows - 2] == 11 || tileCodes [cols] [rows - 2] == 10 || tileCodes [cols] [rows - 2] == 12) {
											tileCodes [cols] [rows - 2] = 10;
										}
									}
									else {
										tileIds [cols] [rows - 1] = 19;
									}
									if (random != 2 && random != 3) {
										if (RandomUtil.nextInt (9) == 1) {
											tileIds [cols] [rows] = 34;
										}
										else {
											tileIds [cols] [rows] = 33;
										}
									}
									else if (RandomUtil.nextInt (5) > 3) {
										tileIds [cols] [rows] = 38;
									}
									else {
										tileIds [cols] [rows] = 32;
									}
								}
								// Code 9 also repaints two cells three columns to the left.
								if (tileCodes [cols] [rows - 2] == 9) {
									tileIds [cols] [rows - 1] = 23;
									tileIds [cols] [rows] = 37;
									tileIds [cols - 3] [rows - 1] = 45;
									tileIds [cols - 3] [rows] = 59;
								}
							}
							// Tile 24 up-left turns that column's code into 4 unless it is 10.
							if (tileIds [cols - 1] [rows - 1] == 24 && tileCodes [cols - 1] [rows - 2] != 10) {
								tileCodes [cols - 1] [rows - 2] = 4;
							}
						}

						// Enclosed cells get 127; the corner tests below give 29, 3, 30, 1, 16,
						// 14, 15 and 31 in the same order and with the same shapes as level type
						// 1.
						if (rows + 1 < 25 && rows - 2 > 0 && cols - 1 >= 0 && cols + 1 < 40) {
							if (walls [cols] [rows - 1] == '#' && walls [cols] [rows + 1] == '#' &&
									walls [cols - 1] [rows] == '#' && walls [cols + 1] [rows] == '#') {
								tileCodes [cols] [rows - 2] = 127;
							}
						}

						if (cols + 1 < 40 && rows - 2 > 0) {
							if (walls [cols] [rows - 1] == '#' && walls [cols + 1] [rows - 1] != '#' && walls [cols + 1] [rows] == '#') {
								tileCodes [cols] [rows - 2] = 29;
							}
							if (walls [cols] [rows - 1] != '#' && walls [cols + 1] [rows - 1] != '#' && walls [cols + 1] [rows] != '#') {
								tileCodes [cols] [rows - 2] = 3;
							}
						}

						if (cols - 1 > 0 && rows - 2 > 0) {
							if (walls [cols] [rows - 1] == '#' && walls [cols - 1] [rows - 1] != '#' && walls [cols - 1] [rows] == '#') {
								tileCodes [cols] [rows - 2] = 30;
							}
							if (walls [cols] [rows - 1] != '#' && walls [cols - 1] [rows - 1] != '#' && walls [cols - 1] [rows] != '#') {
								tileCodes [cols] [rows - 2] = 1;
							}
						}

						if (cols - 1 > 0 && rows + 1 < 25 && rows - 2 > 0) {
							if (walls [cols - 1] [rows] == '#' && walls [cols - 1] [rows + 1] != '#' && walls [cols] [rows + 1] == '#') {
								tileCodes [cols] [rows - 2] = 16;
							}
							if (walls [cols - 1] [rows] != '#' && walls [cols - 1] [rows + 1] != '#' && walls [cols] [rows + 1] != '#') {
								tileCodes [cols] [rows - 2] = 14;
								tileIds [cols] [rows - 1] = 23;
								tileIds [cols] [rows] = 37;
							}
						}

						if (cols + 1 < 40 && rows + 1 < 25 && rows - 2 > 0) {
							if (walls [cols + 1] [rows] == '#' && walls [cols + 1] [rows + 1] != '#' && walls [cols] [rows + 1] == '#') {
								tileCodes [cols] [rows - 2] = 15;
							}
							if (walls [cols + 1] [rows] != '#' && walls [cols + 1] [rows + 1] != '#' && walls [cols] [rows + 1] != '#') {
								tileCodes [cols] [rows - 2] = 31;
								tileIds [cols] [rows - 1] = 45;
								tileIds [cols] [rows] = 59;
							}
						}

						// Cut a hole into the wall.
						if (rows + 1 < 25 && rows - 2 > 0 && walls [cols] [rows + 1] != '#' &&
								(random = RandomUtil.nextInt (10)) > 8 && walls [cols - 1] [rows] == '#' &&
								tileIds [cols] [rows] != 59 && tileIds [cols - 1] [rows] != 37 &&
								tileCodes [cols] [rows - 2] != 16 && tileCodes [cols - 1] [rows - 2] != 15 &&
								CollisionMap.getCell (cols, rows) != 3 && CollisionMap.getCell (cols - 1, rows) != 3) {
							// Level type 2 hole tiles are 43/57 and 44/58; the point is recorded
							// as in level type 1.
							tileIds [cols - 1] [rows] = 57;
							tileIds [cols - 1] [rows - 1] = 43;
							holePoints.addElement (new Integer (cols - 1));
							holePoints.addElement (new Integer (rows - 1));
							tileIds [cols] [rows] = 58;
							tileIds [cols] [rows - 1] = 44;
						}
					}

					// Cut a hole into the top wall.
					if (rows == 1 && cols - 1 > 0 && (random = RandomUtil.nextInt (10)) > 8 &&
							tileIds [cols - 1] [rows] != 58 && tileIds [cols] [rows] != 59 &&
							tileIds [cols - 1] [rows] != 37 && tileCodes [cols] [rows] != 69 &&
							tileCodes [cols - 1] [rows] != 17) {
						// Top-border hole for level type 2, kept off cells with passage codes 69
						// and 17.
						tileIds [cols - 1] [rows] = 57;
						tileIds [cols - 1] [rows - 1] = 43;
						holePoints.addElement (new Integer (cols - 1));
						holePoints.addElement (new Integer (rows - 1));
						tileIds [cols] [rows] = 58;
						tileIds [cols] [rows - 1] = 44;
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * This method will add a sprite snap to our vector, which helps for building the tile map of level.
	 */
	private static void addObject (int p_xPos, int p_yPos, int p_isOfType, boolean p_flipX, boolean p_flipY, int p_widthFrames, int p_heightFrames, Image p_img, boolean p_framesInSeries, int p_spriteIdx, boolean p_hasParticleEffect, int p_yOffset, Sprite p_overlay, boolean p_isOverlaySprite) {
		// Appends exactly 14 entries per object in a fixed order: position, type, two flip flags,
		// frame counts, image, series flag, sprite index, effect flag, y offset, overlay and
		// overlay flag. renderLayers reads them back by offsets 0 to 13, so the two orders must
		// match. pendingObjects must exist; newLevel or generateLevel creates it, and renderLayers
		// sets it to null.
		pendingObjects.addElement (new Integer (p_xPos));
		pendingObjects.addElement (new Integer (p_yPos));
		pendingObjects.addElement (new Integer (p_isOfType));
		pendingObjects.addElement (new Boolean (p_flipX));
		pendingObjects.addElement (new Boolean (p_flipY));
		pendingObjects.addElement (new Integer (p_widthFrames));
		pendingObjects.addElement (new Integer (p_heightFrames));
		pendingObjects.addElement (p_img);
		pendingObjects.addElement (new Boolean (p_framesInSeries));
		pendingObjects.addElement (new Integer (p_spriteIdx));
		pendingObjects.addElement (new Boolean (p_hasParticleEffect));
		pendingObjects.addElement (new Integer (p_yOffset));
		pendingObjects.addElement (p_overlay);
		pendingObjects.addElement (new Boolean (p_isOverlaySprite));
	}

	/**
	 * Initializes the tile layer.
	 */
	private static void createLayers (Image imageTiles) {
		// The hidden tileLayer cuts the image into 20 by 20 pixel tiles over a 40 by 25 grid, 800
		// by 500 pixels in all.
		tileLayer.setVisible (false);

		tileLayer.setTiles (imageTiles, 20, 20);
		tileLayer.setSize (40, 25);
		tileLayer.setPosition (MainCanvas.screenWidth, MainCanvas.screenHeight - 64, 0);

		// Fresh SpriteLayers replace the previous ones on each call and share the same tile image
		// and grid. wallLayer and decorLayer are shown, while groundLayer stays hidden and only
		// receives raw codes in renderLayers.
		wallLayer = new SpriteLayer (imageTiles, 20, 20, 40,
				25, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 64);
		groundLayer = new SpriteLayer (imageTiles, 20, 20,
				40, 25, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 64);
		decorLayer = new SpriteLayer (imageTiles, 20, 20,
				40, 25, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 64);

		groundLayer.setVisible (false);
		wallLayer.setVisible (true);
		decorLayer.setVisible (true);
	}

	/**
	 * Actually renders the generated level tiles into the various layers.
	 */
	public final static void renderLayers (int p_levelOfHell, boolean p_gameStage) {
		int x, y, u, v, i, j, doorEnabled;
		int tempDecor;
		int myTileDecor;
		int offsetX;
		int offsetY;
		int extraWidth;
		int extraHeight;
		int areaWidth;
		int areaHeight;
		int objectWidth;
		int objectHeight;
		boolean tilesRepaint;

		// reset decoration (initial decor) for clean contours
		for (v = 0; v < decor.length; v++) {
			for (u = 0; u < decor [0].length; u++) {
				decor [v] [u] = baseDecor [v] [u];
			}
		}

		for (y = 0; y < 25; y++) {
			for (x = 0; x < 40; x++) {
				// In the game stage every wall cell is blocked in CollisionMap before its tiles
				// are chosen.
				if (p_gameStage && walls [x] [y] == '#') {
					CollisionMap.setCell (x, y, 1);
				}

				// groundLayer gets the raw code of every cell.
				groundLayer.setCell (x, y, tileCodes [x] [y]);

				// Free cells in the game stage, and cells not marked 1 otherwise, are painted by
				// the level type's paintTilesMode. This is where codes written two rows above a
				// wall become wall-face tiles. Wall cells copy the raw code into wallLayer
				// instead.
				if (p_gameStage) {
					if (walls [x] [y] != '#') {
						switch (levelType) {
						case 1:
							paintTilesMode1 (y, x);
							break;
						case 2:
							paintTilesMode2 (y, x);
							break;
						case 3:
							paintTilesMode3 (y, x);
							break;
						default:
							break;
						}
					}
					else {
						wallLayer.setCell (x, y, tileCodes [x] [y]);
					}
				}
				else {
					if (CollisionMap.getCell (x, y) != 1) {
						switch (levelType) {
						case 1:
							paintTilesMode1 (y, x);
							break;
						case 2:
							paintTilesMode2 (y, x);
							break;
						case 3:
							paintTilesMode3 (y, x);
							break;
						default:
							break;
						}
					}
					else {
						wallLayer.setCell (x, y, tileCodes [x] [y]);
					}
				}

				tileLayer.setCell (x, y, tileIds [x] [y]);

				// myTileDecor selects an objectWidth by objectHeight footprint. tempDecor marks
				// decor that becomes an animated object, doorEnabled = 0 keeps the footprint out
				// of CollisionMap, and j = 1 drops the free border checked around it. i = 1 will
				// mean the static decor is removed.
				myTileDecor = decor [x] [y];

				i = 0;
				j = 0;
				tempDecor = 0;
				tilesRepaint = false;

				objectHeight = 0;
				objectWidth = 0;

				doorEnabled = 1;

				switch (p_levelOfHell) {
				// Level 1: 70 (3 by 3), 63 and 81 stay static and block. 75, 61, 62, 77, 79, 91,
				// 92 and 9 become animated objects without collision. 96 and 9 skip the border.
				case 1:
					if (myTileDecor == 70) {
						objectWidth = 3;
						objectHeight = 3;
					}
					else if (myTileDecor == 63) {
						objectWidth = 1;
						objectHeight = 1;
					}
					else if (myTileDecor == 75) {
						objectWidth = 2;
						objectHeight = 2;
						tempDecor = 1;
						doorEnabled = 0;
					}
					else if (myTileDecor == 61) {
						objectWidth = 1;
						objectHeight = 3;
						tempDecor = 1;
						doorEnabled = 0;
					}
					else if (myTileDecor == 62) {
						objectWidth = 1;
						objectHeight = 3;
						tempDecor = 1;
						doorEnabled = 0;
					}
					else if (myTileDecor == 77) {
						objectWidth = 2;
						objectHeight = 2;
						tempDecor = 1;
						doorEnabled = 0;
					}
					else if (myTileDecor == 79) {
						objectWidth = 2;
						objectHeight = 2;
						tempDecor = 1;
						doorEnabled = 0;
					}
					else if (myTileDecor == 81) {
						objectWidth = 1;
						objectHeight = 2;
					}
					else if (myTileDecor == 92) {
						objectWidth = 1;
						objectHeight = 1;
						tempDecor = 1;
						doorEnabled = 0;
					}
					else if (myTileDecor == 91) {
						objectWidth = 1;
						objectHeight = 1;
						tempDecor = 1;
						doorEnabled = 0;
					}
					else if (myTileDecor == 96) {
						objectWidth = 1;
						objectHeight = 1;
						doorEnabled = 0;
						j = 1;
					}
					else if (myTileDecor == 9) {
						objectWidth = 1;
						objectHeight = 1;
						tempDecor = 1;
						doorEnabled = 0;
						j = 1;
					}
					break;
				case 2:
					// Level 2: 90, 93 and 95 block but never become objects, and 91 and 92 skip
					// the border and collision. 83, 109, 104, 106, 108 and 111 block and become
					// objects.
					if (myTileDecor == 90) {
						objectWidth = 1;
						objectHeight = 1;
						doorEnabled = 1;
					}
					else if (myTileDecor == 91) {
						objectWidth = 1;
						objectHeight = 1;
						doorEnabled = 0;
						j = 1;
					}
					else if (myTileDecor == 92) {
						objectWidth = 1;
						objectHeight = 1;
						doorEnabled = 0;
						j = 1;
					}
					else if (myTileDecor == 93) {
						objectWidth = 1;
						objectHeight = 2;
						doorEnabled = 1;
					}
					else if (myTileDecor == 95) {
						objectWidth = 1;
						objectHeight = 2;
						doorEnabled = 1;
					}
					else if (myTileDecor == 83) {
						objectWidth = 2;
						objectHeight = 2;
						doorEnabled = 1;
					}
					else if (myTileDecor == 109) {
						objectWidth = 2;
						objectHeight = 2;
						tempDecor = 1;
						doorEnabled = 1;
					}
					else if (myTileDecor == 104) {
						objectWidth = 2;
						objectHeight = 2;
						tempDecor = 1;
						doorEnabled = 1;
					}
					else if (myTileDecor == 106) {
						objectWidth = 2;
						objectHeight = 2;
						tempDecor = 1;
						doorEnabled = 1;
					}
					else if (myTileDecor == 108) {
						objectWidth = 1;
						objectHeight = 2;
						tempDecor = 1;
						doorEnabled = 1;
					}
					else if (myTileDecor == 111) {
						objectWidth = 2;
						objectHeight = 2;
						tempDecor = 1;
						doorEnabled = 1;
					}
					break;
				default:
					break;
				}

				// Outside the game stage decor that becomes an object is removed from the static
				// layer at once.
				if (tempDecor != 0 && !p_gameStage) {
					i = 1;
				}

				// Objects are checked together with a free border around them.
				if (j == 0) {
					// With a border the checked area reaches 2 columns left and right and 1 row
					// above and below. For a 2 by 2 object at (10, 5) it covers columns 8 to 13
					// and rows 4 to 7.
					extraWidth = 4;
					extraHeight = 2;
					offsetX = 2;
					offsetY = 1;
				}
				else {
					extraWidth = 0;
					extraHeight = 0;
					offsetX = 0;
					offsetY = 0;
				}

				areaWidth = objectWidth + extraWidth;
				areaHeight = objectHeight + extraHeight;

				// Any wall or door mark in the area sets i, so the decor is removed. With
				// tempDecor any in-grid cell sets it, and the object's own cell is always in the
				// area, so such decor is always removed in the game stage. tilesRepaint records
				// tempDecor decor that touches a wall or door.
				if (p_gameStage) {
					for (v = 0; v < areaHeight; v++) {
						for (u = 0; u < areaWidth; u++) {
							if ((x - offsetX + u >= 0) && (y - offsetY + v >= 0) && (x - offsetX + u < 40) && (y - offsetY + v < 25) &&
									(walls [x - offsetX + u] [y - offsetY + v] == '#' || tempDecor != 0 ||
									doorMarks [x - offsetX + u] [y - offsetY + v] == '/')) {
								i = 1;
							}
							if ((x - offsetX + u >= 0) && (y - offsetY + v >= 0) && (x - offsetX + u < 40) && (y - offsetY + v < 25) &&
									tempDecor != 0 && (walls [x - offsetX + u] [y - offsetY + v] == '#' ||
									doorMarks [x - offsetX + u] [y - offsetY + v] == '/')) {
								tilesRepaint = true;
							}
						}
					}
				}

				switch (p_levelOfHell) {
				case 1:
					// Level 1 queues the object only when tilesRepaint stayed false, so animated
					// decor near walls or doors is dropped with no replacement; 70 and 63 never
					// become objects.
					if (tilesRepaint == false && myTileDecor != 70 && myTileDecor != 63) {
						if (myTileDecor == 75) {
							addObject (x, y, 1, true, false, 2, 2, ResourceLoader.images [0], true, 2, false, 0, null, false);
						}
						else if (myTileDecor == 61) {
							addObject (x, y, 0, true, false, 3, 1, ResourceLoader.images [0], true, 1, false, 10, null, false);
						}
						else if (myTileDecor == 62) {
							addObject (x, y, 0, true, true, 3, 1, ResourceLoader.images [0], true, 1, false, 10, null, false);
						}
						else if (myTileDecor == 77) {
							addObject (x, y, 3, true, false, 2, 2, ResourceLoader.images [0], true, 2, false, 0, null, false);
						}
						else if (myTileDecor == 79) {
							addObject (x, y, 3, true, true, 2, 2, ResourceLoader.images [0], true, 2, false, 0,
									ResourceLoader.sprites [ResourceLoader.map1LightningSlot], true);
						}
						else if (myTileDecor == 92) {
							addObject (x, y, 2, true, true, 1, 1, ResourceLoader.images [0], true, 1, false, 0, null, false);
						}
						else if (myTileDecor == 91) {
							addObject (x, y, 2, true, false, 1, 1, ResourceLoader.images [0], true, 1, false, 0, null, false);
						}
						else if (myTileDecor == 9) {
							addObject (x, y, 5, false, false, 1, 1, ResourceLoader.images [0], false, 0, true, 0, null, false);
						}
					}
					break;
				case 2:
					// Level 2 queues its objects whether or not tilesRepaint was set.
					if (myTileDecor != 90 && myTileDecor != 91 && myTileDecor != 92 && myTileDecor != 93 && myTileDecor != 95) {
						if (myTileDecor == 83) {
							addObject (x, y, 11, true, false, 2, 2, ResourceLoader.images [ResourceLoader.map2TilesSlot], true, 2, false, 0, null, false);
						}
						else if (myTileDecor == 109) {
							// Decor 109 becomes object type 12 or 13 at random, both with the
							// sparks overlay.
							switch (RandomUtil.nextInt (2)) {
							case 0:
								addObject (x, y, 12, true, true, 2, 2, ResourceLoader.images [ResourceLoader.map2TilesSlot], true, 2, false, 0,
										ResourceLoader.sprites [ResourceLoader.map2SparksSlot], false);
								break;
							case 1:
								addObject (x, y, 13, true, true, 2, 2, ResourceLoader.images [ResourceLoader.map2TilesSlot], true, 2, false, 0,
										ResourceLoader.sprites [ResourceLoader.map2SparksSlot], false);
								break;
							default:
								break;
							}
						}
						else if (myTileDecor == 104) {
							addObject (x, y, 15, false, false, 2, 2, ResourceLoader.images [ResourceLoader.map2TilesSlot], true, 2, false, 0, null, false);
						}
						else if (myTileDecor == 106) {
							addObject (x, y, 16, false, false, 2, 2, ResourceLoader.images [ResourceLoader.map2TilesSlot], true, 2, false, 0, null, false);
						}
						else if (myTileDecor == 108) {
							addObject (x, y, 17, false, false, 2, 1, ResourceLoader.images [ResourceLoader.map2TilesSlot], true, 1, false, 0, null, false);
						}
						else if (myTileDecor == 111) {
							addObject (x, y, 14, false, false, 2, 2, ResourceLoader.images [ResourceLoader.map2TilesSlot], true, 1, false, 0, null, false);
						}
					}
					break;
				default:
					break;
				}

				// Footprint loop from (x, y). Kept decor with doorEnabled blocks its cells in
				// CollisionMap, though for 70 in level 1 only the top-left 2 by 2 of its 3 by 3
				// blocks. Removed decor zeroes its footprint; cells right of and below (x, y) are
				// visited later and so reach decorLayer as 0. For 70 the break skips only the last
				// cell (2, 2), which keeps its decor.
				for (v = 0; v < areaHeight - extraHeight; v++) {
					for (u = 0; u < areaWidth - extraWidth; u++) {
						if (doorEnabled != 0 && i == 0 && (myTileDecor != 70 || p_levelOfHell != 1 || v < 2 && u < 2)) {
							CollisionMap.setCell (x + u, y + v, 1);
						}
						if (i != 0) {
							if (myTileDecor == 70 && p_levelOfHell == 1 && v == 2 && u == 2) {
								break;
							}
							decor [x + u] [y + v] = 0;
						}
					}
				}

				// Written after the footprint loop, so a cell zeroed by this or an earlier object
				// already reads 0.
				decorLayer.setCell (x, y, decor [x] [y]);

				// When the cell up-left of this one has a door mark with a wall above it, the door
				// frame is written into both groundLayer and wallLayer as a 2 by 2 block. In level
				// 1 it holds 131 to 134 and ends one row above this cell; in level 2 it holds 161
				// to 164 and ends two rows above.
				if (x - 1 >= 0 && y - 2 >= 0 && doorMarks [x - 1] [y - 1] == '/' && walls [x - 1] [y - 2] == '#') {
					switch (p_levelOfHell) {
					case 1:
						groundLayer.setCell (x - 1, y - 2, 131);
						groundLayer.setCell (x, y - 2, 132);
						groundLayer.setCell ((x - 1), y - 1, 133);
						groundLayer.setCell ((x), y - 1, 134);

						wallLayer.setCell (x - 1, y - 2, 131);
						wallLayer.setCell (x, y - 2, 132);
						wallLayer.setCell ((x - 1), y - 1, 133);
						wallLayer.setCell ((x), y - 1, 134);
						break;
					case 2:
						groundLayer.setCell (x - 1, y - 3, 161);
						groundLayer.setCell (x, y - 3, 162);
						groundLayer.setCell ((x - 1), y - 2, 163);
						groundLayer.setCell ((x), y - 2, 164);

						wallLayer.setCell (x - 1, y - 3, 161);
						wallLayer.setCell (x, y - 3, 162);
						wallLayer.setCell ((x - 1), y - 2, 163);
						wallLayer.setCell ((x), y - 2, 164);
						break;
					default:
						break;
					}
				}
			} //end for x
		} //end for y

		// Each object takes 14 entries in the vector.
		levelObjects = new AnimatedTile [pendingObjects.size () / 14];

		x = levelObjects.length;

		// - Populate level objects. -
		for (v = 0; v < x; v++) {
			// Object v reads entries u to u + 13, so object 2 uses entries 28 to 41. Entry 10 goes
			// to setHidden and entry 11 to setYOffset; an overlay is set only when entry 12 is not
			// null.
			u = v * 14;

			levelObjects [v] = new AnimatedTile ((Integer) pendingObjects.elementAt (u),
					(Integer) pendingObjects.elementAt (u + 1),
					(Integer) pendingObjects.elementAt (u + 2),
					(Boolean) pendingObjects.elementAt (u + 3),
					(Boolean) pendingObjects.elementAt (u + 4),
					(Integer) pendingObjects.elementAt (u + 5),
					(Integer) pendingObjects.elementAt (u + 6),
					(Image) pendingObjects.elementAt (u + 7),
					(Boolean) pendingObjects.elementAt (u + 8),
					(Integer) pendingObjects.elementAt (u + 9));
			levelObjects [v].setHidden (((Boolean) pendingObjects.elementAt (u + 10)).booleanValue ());
			levelObjects [v].setYOffset (((Integer) pendingObjects.elementAt (u + 11)).intValue ());

			if (pendingObjects.elementAt (u+12) != null) {
				levelObjects [v].setOverlay ((Sprite) pendingObjects.elementAt (u+12), ((Boolean) pendingObjects.elementAt (u+13)).booleanValue ());
			}
		}

		// From here on addObject and another render need a fresh vector from newLevel or
		// generateLevel.
		pendingObjects = null; // signal that we've no further use for these
		System.gc ();
	}

	/**
	 * Paints the wall tiles for level type 1.
	 */
	private static void paintTilesMode1 (int row, int col) {
		// Maps the code at this cell to a level type 1 wallLayer tile, some choices depending on
		// the neighbouring walls. Codes without a case leave the wallLayer cell unchanged.
		switch (tileCodes [col] [row]) {
		case 1:
			wallLayer.setCell (col, row, 98);
			break;
		case 2:
			// Code 2: 114 with a wall to the left, 99 without; a wall to the right then overrides
			// either with 117, so the right side wins when both are walls. In column 0 only the
			// right test runs.
			if (col - 1 >= 0) {
				if (walls [col - 1] [row] == '#') {
					wallLayer.setCell (col, row, 114);
				}
				else {
					wallLayer.setCell (col, row, 99);
				}
			}

			if (col + 1 < 40) {
				if (walls [col + 1] [row] == '#') {
					wallLayer.setCell (col, row, 117);
				}
			}
			break;
		case 3:
			wallLayer.setCell (col, row, 100);
			break;
		case 4:
			// Code 4 follows the same pattern with 115, 125 and 118.
			if (col - 1 >= 0) {
				if (walls [col - 1] [row] == '#') {
					wallLayer.setCell (col, row, 115);
				}
				else {
					wallLayer.setCell (col, row, 125);
				}
			}

			if (col + 1 < 40) {
				if (walls [col + 1] [row] == '#') {
					wallLayer.setCell (col, row, 118);
				}
			}
			break;
		case 5:
			wallLayer.setCell (col, row, 126);
			break;
		case 12:
			wallLayer.setCell (col, row, 107);
			break;
		case 13:
			// Code 13: 128 when the right cell is wall with code 4 or 5 and code 15 below; 123
			// when the right cell is free with code 4 and 15 below; else 103. placeDecor writes
			// code 13 only where cols + 1 < 40, so col + 1 stays in range.
			if (walls [col + 1] [row] == '#' && tileCodes [col] [row + 1] == 15 &&
					(tileCodes [col + 1] [row] == 4 || tileCodes [col + 1] [row] == 5)) {
				wallLayer.setCell (col, row, 128);
				break;
			}
			if (walls [col + 1] [row] != '#' && tileCodes [col] [row + 1] == 15 &&
					tileCodes [col + 1] [row] == 4) {
				wallLayer.setCell (col, row, 123);
			}
			else {
				wallLayer.setCell (col, row, 103);
			}
			break;
		case 14:
			// Code 14 mirrors code 13 on the left: 127 or 124 next to codes 4 or 5 with 24 below,
			// else 104. It is written only where cols - 1 > 0.
			if (walls [col - 1] [row] == '#' && tileCodes [col] [row + 1] == 24 &&
					(tileCodes [col - 1] [row] == 4 || tileCodes [col - 1] [row] == 5)) {
				wallLayer.setCell (col, row, 127);
				break;
			}
			if (walls [col - 1] [row] != '#' && tileCodes [col] [row + 1] == 24 &&
					(tileCodes [col - 1] [row] == 4 || tileCodes [col - 1] [row] == 5)) {
				wallLayer.setCell (col, row, 124);
				break;
			}
			wallLayer.setCell (col, row, 104);
			break;
		case 15:
			// Codes 15 and 24 switch to 120 and 121 when the cell below is wall.
			wallLayer.setCell (col, row, 111);
			if (row + 1 < 25) {
				if (walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 120);
				}
			}
			break;
		case 24:
			wallLayer.setCell (col, row, 108);
			if (row + 1 < 25) {
				if (walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 121);
				}
			}
			break;
		case 25:
			wallLayer.setCell (col, row, 105);
			break;
		case 26:
			wallLayer.setCell (col, row, 106);
			break;
		case 27:
			wallLayer.setCell (col, row, 112);
			break;
		case 34:
			wallLayer.setCell (col, row, 110);
			break;
		case 36:
			wallLayer.setCell (col, row, 109);
			break;
		case 97:
			// Code 97 defaults to 113. With a wall below it becomes 129 when the left is also
			// wall, else 130 when the right is, else 122; in columns 0 and 39 and in the last row
			// the default stays.
			wallLayer.setCell (col, row, 113);

			if (col - 1 >= 0 && row + 1 < 25 && col + 1 < 40) {
				if (walls [col - 1] [row] == '#' && walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 129);
				}
				else if (walls [col + 1] [row] == '#' && walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 130);
				}
				else if (walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 122);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Paints the wall tiles for level type 2.
	 */
	private static void paintTilesMode2 (int row, int col) {
		// Level type 2 mapping, the same shapes as type 1 over its own codes; codes 7 to 13 map to
		// tiles of the same number and codes 4 and 6 both to 156.
		switch (tileCodes [col] [row]) {
		case 1:
			wallLayer.setCell (col, row, 128);
			break;
		case 2:
			// Code 2: 144 with a wall left, 129 without, then 147 if the right is wall. Code 5
			// below follows the same pattern with 145, 155 and 148.
			if (col - 1 >= 0) {
				if (walls [col - 1] [row] == '#') {
					wallLayer.setCell (col, row, 144);
				}
				else {
					wallLayer.setCell (col, row, 129);
				}
			}

			if (col + 1 < 40) {
				if (walls [col + 1] [row] == '#') {
					wallLayer.setCell (col, row, 147);
				}
			}
			break;
		case 3:
			wallLayer.setCell (col, row, 130);
			break;
		case 4:
			wallLayer.setCell (col, row, 156);
			break;
		case 5:
			if (col - 1 >= 0) {
				if (walls [col - 1] [row] == '#') {
					wallLayer.setCell (col, row, 145);
				}
				else {
					wallLayer.setCell (col, row, 155);
				}
			}

			if (col + 1 < 40) {
				if (walls [col + 1] [row] == '#') {
					wallLayer.setCell (col, row, 148);
				}
			}
			break;
		case 6:
			wallLayer.setCell (col, row, 156);
			break;
		case 7:
			wallLayer.setCell (col, row, 7);
			break;
		case 8:
			wallLayer.setCell (col, row, 8);
			break;
		case 9:
			wallLayer.setCell (col, row, 9);
			break;
		case 10:
			wallLayer.setCell (col, row, 10);
			break;
		case 11:
			wallLayer.setCell (col, row, 11);
			break;
		case 12:
			wallLayer.setCell (col, row, 12);
			break;
		case 13:
			wallLayer.setCell (col, row, 13);
			break;
		case 14:
			wallLayer.setCell (col, row, 139);
			break;
		case 15:
			// Code 15: 158 or 153 next to codes 5 or 6 on the right with 17 below, else 133;
			// placeDecor writes it only where cols + 1 < 40.
			if (walls [col + 1] [row] == '#' && tileCodes [col] [row + 1] == 17 &&
					(tileCodes [col + 1] [row] == 5 || tileCodes [col + 1] [row] == 6)) {
				wallLayer.setCell (col, row, 158);
				break;
			}
			if (walls [col + 1] [row] != '#' && tileCodes [col] [row + 1] == 17 &&
					(tileCodes [col + 1] [row] == 5)) {
				wallLayer.setCell (col, row, 153);
			}
			else {
				wallLayer.setCell (col, row, 133);
			}
			break;
		case 16:
			// Code 16 mirrors code 15 on the left with 69 below: 157 or 154, else 134.
			if (walls [col - 1] [row] == '#' && tileCodes [col] [row + 1] == 69 &&
					(tileCodes [col - 1] [row] == 5 || tileCodes [col - 1] [row] == 6)) {
				wallLayer.setCell (col, row, 157);
				break;
			}
			if (walls [col - 1] [row] != '#' && tileCodes [col] [row + 1] == 69 &&
					(tileCodes [col - 1] [row] == 5 || tileCodes [col - 1] [row] == 6)) {
				wallLayer.setCell (col, row, 154);
				break;
			}
			wallLayer.setCell (col, row, 134);
			break;
		case 17:
			wallLayer.setCell (col, row, 141);
			if (row + 1 < 25) {
				if (walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 150);
				}
			}
			break;
		case 29:
			wallLayer.setCell (col, row, 135);
			break;
		case 30:
			wallLayer.setCell (col, row, 136);
			break;
		case 31:
			wallLayer.setCell (col, row, 142);
			break;
		case 41:
			wallLayer.setCell (col, row, 140);
			break;
		case 55:
			wallLayer.setCell (col, row, 137);
			break;
		case 69:
			wallLayer.setCell (col, row, 138);
			if (row + 1 < 25) {
				if (walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 151);
				}
			}
			break;
		case 127:
			// Code 127: 143 by default, else 159, 160 or 152 by the same wall tests as code 97 in
			// level type 1.
			wallLayer.setCell (col, row, 143);

			if (col - 1 >= 0 && row + 1 < 25 && col + 1 < 40) {
				if (walls [col - 1] [row] == '#' && walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 159);
				}
				else if (walls [col + 1] [row] == '#' && walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 160);
				}
				else if (walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 152);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Paints the wall tiles for level type 3.
	 */
	private static void paintTilesMode3 (int row, int col) {
		// Level type 3 mapping over the codes found in tileCodes; several codes share the
		// side-wall pattern.
		switch (tileCodes [col] [row]) {
		case 1:
			wallLayer.setCell (col, row, 90);
			break;
		case 2:
			if (col - 1 >= 0) {
				if (walls [col - 1] [row] == '#') {
					wallLayer.setCell (col, row, 106);
				}
				else {
					wallLayer.setCell (col, row, 91);
				}
			}

			if (col + 1 < 40) {
				if (walls [col + 1] [row] == '#') {
					wallLayer.setCell (col, row, 109);
				}
			}
			break;
		case 3:
			wallLayer.setCell (col, row, 92);
			break;
		case 4:
			if (col - 1 >= 0) {
				if (walls [col - 1] [row] == '#') {
					wallLayer.setCell (col, row, 107);
				}
				else {
					wallLayer.setCell (col, row, 117);
				}
			}

			if (col + 1 < 40) {
				if (walls [col + 1] [row] == '#') {
					wallLayer.setCell (col, row, 110);
				}
			}
			break;
		case 5:
		// Codes 5, 6, 7 and 9 start at 118, then always take 107 or 117 when a column exists to
		// the left, so 118 survives only in column 0 when the right cell is not wall.
		case 6:
		case 7:
		case 9:
			wallLayer.setCell (col, row, 118);

			if (col - 1 >= 0) {
				if (walls [col - 1] [row] == '#') {
					wallLayer.setCell (col, row, 107);
				}
				else {
					wallLayer.setCell (col, row, 117);
				}
			}

			if (col + 1 < 40) {
				if (walls [col + 1] [row] == '#') {
					wallLayer.setCell (col, row, 110);
				}
			}
			break;
		case 12:
			// Code 12: 120 or 115 next to codes 4 to 7 or 9 on the right with code 14 below, else
			// 95.
			if (walls [col + 1] [row] == '#' && tileCodes [col] [row + 1] == 14 &&
					(tileCodes [col + 1] [row] == 4 || tileCodes [col + 1] [row] == 5 ||
					tileCodes [col + 1] [row] == 6 || tileCodes [col + 1] [row] == 7 ||
					tileCodes [col + 1] [row] == 9)) {
				wallLayer.setCell (col, row, 120);
				break;
			}
			if (walls [col + 1] [row] != '#' && tileCodes [col] [row + 1] == 14 &&
					(tileCodes [col + 1] [row] == 4 || tileCodes [col + 1] [row] == 5 ||
					tileCodes [col + 1] [row] == 6 || tileCodes [col + 1] [row] == 7 ||
					tileCodes [col + 1] [row] == 9)) {
				wallLayer.setCell (col, row, 115);
				break;
			}
			wallLayer.setCell (col, row, 95);
			break;
		case 13:
			// Code 13 mirrors code 12 on the left with code 55 below: 119 or 116, else 96.
			if (walls [col - 1] [row] == '#' && tileCodes [col] [row + 1] == 55 &&
					(tileCodes [col - 1] [row] == 4 || tileCodes [col - 1] [row] == 5 ||
					tileCodes [col - 1] [row] == 6 || tileCodes [col - 1] [row] == 7 ||
					tileCodes [col - 1] [row] == 9)) {
				wallLayer.setCell (col, row, 119);
				break;
			}
			if (walls [col - 1] [row] != '#' && tileCodes [col] [row + 1] == 55 &&
					(tileCodes [col - 1] [row] == 4 || tileCodes [col - 1] [row] == 5 ||
					tileCodes [col - 1] [row] == 6 || tileCodes [col - 1] [row] == 7 ||
					tileCodes [col - 1] [row] == 9)) {
				wallLayer.setCell (col, row, 116);
				break;
			}
			wallLayer.setCell (col, row, 96);
			break;
		case 14:
			wallLayer.setCell (col, row, 103);
			if (row + 1 < 25) {
				if (walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 112);
				}
			}
			break;
		case 23:
			wallLayer.setCell (col, row, 97);
			break;
		case 24:
			wallLayer.setCell (col, row, 98);
			break;
		case 25:
			wallLayer.setCell (col, row, 104);
			break;
		case 55:
			wallLayer.setCell (col, row, 100);
			if (row + 1 < 25) {
				if (walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 113);
				}
			}
			break;
		case 66:
			wallLayer.setCell (col, row, 101);
			break;
		case 89:
			// Code 89: 105 by default, else 121, 122 or 114 by the same wall tests as the other
			// enclosed codes.
			wallLayer.setCell (col, row, 105);

			if (col - 1 >= 0 && row + 1 < 25 && col + 1 < 40) {
				if (walls [col - 1] [row] == '#' && walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 121);
				}
				else if (walls [col + 1] [row] == '#' && walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 122);
				}
				else if (walls [col] [row + 1] == '#') {
					wallLayer.setCell (col, row, 114);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Repaints the game canvas when asked to.
	 */
	public static void repaintCanvas (boolean p_repaint) {
		if (!p_repaint) {
			return;
		}

		// repaint queues a redraw and serviceRepaints blocks until pending repaints are done, so
		// the canvas is drawn before the calling step goes on.
		GameMidlet.gameCanvas.repaint ();
		GameMidlet.gameCanvas.serviceRepaints ();
	}

	/**
	 * Resets the level data and creates fresh layers.
	 */
	public final static void newLevel (Image imageTiles, int p_levelOfHell, boolean p_gameStage) {
		// Prepares empty grids and layers without building a layout. walls and decor are left as
		// they are, tileCodes and tileIds start zeroed, and spawnX and spawnY get 9 slots.
		levelType = p_levelOfHell;
		pendingObjects = new Vector ();
		AnimatedTile.resetCount ();
		spawnX = new int [9];
		spawnY = new int [9];
		repaintCanvas (true);
		// Old arrays are released and a collection is requested before doorMarks is allocated
		// again.
		doorMarks = null;
		tileCodes = new int [40] [25];
		tileIds = new int [40] [25];
		System.gc ();
		doorMarks = new char [40] [25];
		CollisionMap.createGrid ();
		repaintCanvas (true);
		repaintCanvas (true);
		// Only the layers are rebuilt; renderLayers is not called here.
		createLayers (imageTiles);
	}

	/**
	 * Builds a new random level layout: places walls, marks doors in the gaps between them,
	 * decorates the walls and renders the result into the layers.
	 */
	public final static void generateLevel (Image imageTiles, int p_levelOfHell, int [] [] tileId, boolean p_gameStage) {
		int cols, rows;
		int wallX, wallY, orientation, attempts, step, spawnCount, pos, pickRandom, k;
		boolean startBlocked, endBlocked;

		// generated stays false until the whole build ends; after a restart through the recursive
		// call below it is set by the inner call.
		levelType = p_levelOfHell;
		pendingObjects = new Vector ();
		AnimatedTile.resetCount ();
		generated = false;

		// Sized for one spawn per grid cell, 40 * 25 = 1000 entries, since spawnCount grows with
		// each door found in the first gap scan.
		spawnX = new int [40 * 25];
		spawnY = new int [40 * 25];

		repaintCanvas (p_gameStage);

		walls = null;
		doorMarks = null;
		tileCodes = null;

		// tileId must have at least 40 columns of 25 rows. It is copied cell by cell, so later
		// changes to tileIds do not reach it.
		tileIds = new int [40] [25];

		for (rows = 0; rows < 25; rows++) {
			for (cols = 0; cols < 40; cols++) {
				tileIds [cols] [rows] = tileId [cols] [rows];
			}
		}

		System.gc ();

		walls = new char [40] [25];
		doorMarks = new char [40] [25];
		tileCodes = new int [40] [25];
		CollisionMap.createGrid ();

		// Create starting level border.
		for (rows = 0; rows < 25; rows++) {
			for (cols = 0; cols < 40; cols++) {
				// Every cell starts free and the outer ring becomes wall; row 1 is blocked in
				// CollisionMap while staying free in walls.
				walls [cols] [rows] = '-';

				if (rows == 0 || rows == 24 || cols == 0 || cols == 39) {
					walls [cols] [rows] = '#';
				}

				// Row 1 is not walkable.
				if (rows == 1) {
					CollisionMap.setCell (cols, rows, 1);
				}
			}
		}

		// The result of this draw is not used.
		RandomUtil.nextInt (2);

		// Places eight walls one after another; each later wall may end against an earlier one.
		for (pickRandom = 0; pickRandom < 8; pickRandom++) {
			repaintCanvas (p_gameStage);

			// Starting at (0, 0), a border cell that canPlaceWall always rejects, forces at least
			// one random pick.
			wallX = 0;
			wallY = 0;
			// 0 is a vertical wall, 1 a horizontal one.
			orientation = (RandomUtil.nextInt (2) == 0) ? 1 : 0;
			attempts = 0;

			// Randomly move around until a spot is found where the wall can be placed.
			while (!canPlaceWall (walls, wallX, wallY, radiusH, radiusV, orientation) || walls [wallX] [wallY] == '#') {
				// Each rejected spot counts toward attempts, reset for every wall, and toward
				// retryCount. retryCount is static and reset only when it passes 450, so failures
				// carry over from earlier walls and earlier calls.
				attempts++;
				retryCount++;

				wallX = RandomUtil.nextInt (40);
				wallY = RandomUtil.nextInt (25);

				// Past 450 rejected spots the whole generation starts over through a recursive
				// call, and this call returns at once; each restart adds one level of recursion.
				if (retryCount > 450) {
					retryCount = 0;
					System.out.println ("nastala chyba pri hladani: " + ((orientation == 1) ? "O_HORIZONTAL" : "O_VERTICAL") + " (" + orientation + ")");
					generateLevel (imageTiles, p_levelOfHell, tileId, p_gameStage);
					return;
				}

				// After 10 failures in a row the orientation flips, so a spot that does not fit
				// one way is tried the other way.
				if (attempts >= 10) {
					attempts = 0;
					if (orientation == 0) {
						orientation = 1;
					}
					else {
						orientation = 0;
					}
				}
			}

			// The seed cell becomes wall, and the wall then grows from it in both directions along
			// its orientation.
			walls [wallX] [wallY] = '#';

			switch (orientation) {
			case 0:
				startBlocked = false;
				endBlocked = false;
				// Vertical growth, up to 22 steps each way. Each side stops at the first wall it
				// meets, where extendWall may open that wall to the left or right at random. The
				// upward side stops before row 0, so a wall that reaches row 1 never sets
				// startBlocked; the loop then ends when the downward side is blocked or the steps
				// run out.
				for (step = 1; step < 23; step++) {
					// upwards
					if (wallY - step > 0 && !startBlocked) {
						if (walls [wallX] [wallY - step] != '#') {
							walls [wallX] [wallY - step] = '#';
						}
						else {
							if (RandomUtil.nextInt (1) == 0) {
								extendWall (wallX, wallY - step, (RandomUtil.nextInt (2) == 0) ? 3 : 2);
							}
							startBlocked = true;
						}
					}
					// downwards
					if (wallY + step < 25 && !endBlocked) {
						if (walls [wallX] [wallY + step] != '#') {
							walls [wallX] [wallY + step] = '#';
						}
						else {
							if (RandomUtil.nextInt (1) == 0) {
								extendWall (wallX, wallY + step, (RandomUtil.nextInt (2) == 0) ? 3 : 2);
							}
							endBlocked = true;
						}
					}
					if (startBlocked && endBlocked) {
						break;
					}
				}
				break;

			case 1:
				startBlocked = false;
				endBlocked = false;
				// Horizontal growth, up to 37 steps each way; each side stops at the first wall it
				// meets, and extendWall may open that wall upward or downward from the meeting
				// cell.
				for (step = 1; step < 38; step++) {
					// do leva
					if (wallX - step >= 0 && !startBlocked) {
						if (walls [wallX - step] [wallY] != '#') {
							walls [wallX - step] [wallY] = '#';
						}
						else {
							if (RandomUtil.nextInt (1) == 0) {
								extendWall (wallX - step, wallY, (RandomUtil.nextInt (2) == 0) ? 0 : 1);
							}
							startBlocked = true;
						}
					}

					// do prava
					if (wallX + step <= 40 && !endBlocked) {
						if (walls [wallX + step] [wallY] != '#') {
							walls [wallX + step] [wallY] = '#';
						}
						else {
							if (RandomUtil.nextInt (1) == 0) {
								extendWall (wallX + step, wallY, (RandomUtil.nextInt (2) == 0) ? 0 : 1);
							}
							endBlocked = true;
						}
					}
					if (startBlocked && endBlocked) {
						break;
					}
				}
				break;

			default:
				break;
			}
		}

		// Initialization of spawnpoints, etc.
		repaintCanvas (p_gameStage);
		// First gap scan, row by row, for runs of horizontal wall. A run starts at a wall cell
		// whose left neighbour is wall on this row and on the row below (or above) while this
		// cell's own lower (or upper) neighbour is free. It ends at the mirrored shape on the
		// right. gapBounds holds the start and end column and row, and inGap keeps a run open
		// across cells.
		inGap = false;
		spawnCount = 0;

		for (rows = 0; rows < 25; rows++) {
			for (cols = 0; cols < 40; cols++) {
				// .. left and right ..
				if (rows + 1 < 25 && cols - 1 >= 0 && rows - 1 >= 0 && cols + 1 <= 40 && walls [cols] [rows + 1] != '#') {
					if ((walls [cols - 1] [rows] == '#' && walls [cols - 1] [rows + 1] == '#' && walls [cols] [rows] == '#' && walls [cols] [rows + 1] != '#') ||
							(walls [cols - 1] [rows - 1] == '#' && walls [cols - 1] [rows] == '#' && walls [cols] [rows] == '#' && walls [cols] [rows - 1] != '#')) {
						// Start of free space.
						inGap = true;
						gapBounds [0] = cols;
						gapBounds [1] = rows;
					}

					if (inGap && ((walls [cols + 1] [rows - 1] == '#' && walls [cols + 1] [rows] == '#' && walls [cols] [rows] == '#' && walls [cols] [rows - 1] != '#') ||
							(walls [cols + 1] [rows] == '#' && walls [cols + 1] [rows + 1] == '#' && walls [cols] [rows] == '#' && walls [cols] [rows + 1] != '#'))) {
						// End of free space, since there's ground to the right after it.
						gapBounds [2] = cols;
						gapBounds [3] = rows;

						// pos is the door's offset from the run start, drawn from nextInt(end - 1
						// - start). A run ending at column 38 is widened to 39 after the draw, and
						// a width of exactly 4 fixes pos at 1.
						pos = RandomUtil.nextInt (gapBounds [2] - 1 - gapBounds [0]);

						if (gapBounds [2] == 38) {
							gapBounds [2]++;
						}

						if (gapBounds [2] - gapBounds [0] == 4) {
							pos = 1;
						}

						// A door needs a width of at least 2 and at least 2 columns from pos to
						// the run end; otherwise pos is drawn again. Example: start 10, end 16 and
						// a draw of 3 mark column 13, and columns 13 and 14 on rows rows - 1 and
						// rows become door cells (3). The block reaches the row above, which
						// thickenWalls later turns into wall, so the door spans the thickened
						// wall.
						if (gapBounds [2] - gapBounds [0] >= 2) {
							if ((gapBounds [2] - gapBounds [0] - pos) >= 2) {
								doorMarks [gapBounds [0] + pos] [rows - 1] = '/';
								CollisionMap.setCell (gapBounds [0] + pos, rows - 1, 3);
								CollisionMap.setCell (gapBounds [0] + pos, rows, 3);
								CollisionMap.setCell (gapBounds [0] + pos + 1, rows - 1, 3);
								CollisionMap.setCell (gapBounds [0] + pos + 1, rows, 3);

								// Outside level type 2 the four door cells get tile 6.
								if (p_levelOfHell != 2) {
									tileIds [gapBounds [0] + pos] [rows - 1] = 6;
									tileIds [gapBounds [0] + pos] [rows] = 6;
									tileIds [gapBounds [0] + pos + 1] [rows - 1] = 6;
									tileIds [gapBounds [0] + pos + 1] [rows] = 6;
								}
							}
							else {
								// Pick again until the door fits.
								while ((gapBounds [2] - gapBounds [0]) - pos < 2) {
									pos = RandomUtil.nextInt (gapBounds [2] - gapBounds [0] - 1);
								}

								doorMarks [gapBounds [0] + pos] [rows - 1] = '/';
								CollisionMap.setCell (gapBounds [0] + pos, rows - 1, 3);
								CollisionMap.setCell (gapBounds [0] + pos, rows, 3);
								CollisionMap.setCell (gapBounds [0] + pos + 1, rows - 1, 3);
								CollisionMap.setCell (gapBounds [0] + pos + 1, rows, 3);

								if (p_levelOfHell != 2) {
									tileIds [gapBounds [0] + pos] [rows - 1] = 6;
									tileIds [gapBounds [0] + pos] [rows] = 6;
									tileIds [gapBounds [0] + pos + 1] [rows - 1] = 6;
									tileIds [gapBounds [0] + pos + 1] [rows] = 6;
								}
							}

							// When nextInt(8) returns above 3, level type 2 lays codes 11 or 12
							// two rows up along the run, skipping the two door columns; otherwise
							// it records the door as a spawn. Level type 1 always records it. A
							// spawn is the door's top-left cell.
							switch (p_levelOfHell) {
							case 2:
								if (RandomUtil.nextInt (8) > 3) {
									// Generate tiles above gap, if there is any distance.
									if (gapBounds [2] - gapBounds [0] - pos >= 2) {
										for (k = 0; k <= Math.abs ((gapBounds [2] - 1) - gapBounds [0]); k++) {
											if (k != pos && k != pos + 1) {
												if (RandomUtil.nextInt (8) >= 6) {
													tileCodes [gapBounds [0] + k] [rows - 2] = 12;
												}
												else {
													tileCodes [gapBounds [0] + k] [rows - 2] = 11;
												}
											}
										}
									}
								}
								else {
									spawnX [spawnCount] = gapBounds [0] + pos;
									spawnY [spawnCount] = rows - 1;
									spawnCount++;
								}
								break;
							case 1:
								spawnX [spawnCount] = gapBounds [0] + pos;
								spawnY [spawnCount] = rows - 1;
								spawnCount++;
								break;
							default:
								break;
							}
						}

						// A fresh gapBounds for each run; clearing inGap means the next run needs
						// a new start.
						gapBounds = new int [4];
						inGap = false;
					}
				}
			}
		}

		repaintCanvas (p_gameStage);

		// SpritePool receives the spawn count and the door graphics of the level type; types 2 and
		// 3 share the same door images.
		switch (p_levelOfHell) {
		case 1:
			SpritePool.init (p_levelOfHell, spawnCount, ResourceLoader.sprites [ResourceLoader.map1DoorSlot],
					ResourceLoader.images [ResourceLoader.map1DoorPart1Slot], ResourceLoader.images [ResourceLoader.map1DoorPart2Slot]);
			break;
		case 2:
		case 3:
			SpritePool.init (p_levelOfHell, spawnCount, ResourceLoader.sprites [ResourceLoader.map2DoorSlot],
					ResourceLoader.images [ResourceLoader.map2DoorPartSlot], null);
			break;
		default:
			break;
		}

		// Entries whose column is 0 are not added.
		for (rows = 0; rows < spawnCount; rows++) {
			if (spawnX [rows] != 0) {
				SpritePool.add (spawnX [rows], spawnY [rows]);
			}
		}

		// Second gap scan, column by column, for runs of vertical wall. A run starts at a wall
		// cell with wall above it and a wall up-left or up-right whose cell below it is free, and
		// ends at the mirrored shape below. A start on row 1 is moved to row 2.
		inGap = false;

		for (cols = 0; cols < 40; cols++) {
			for (rows = 0; rows < 25; rows++) {
				// .. top & bottom ..
				if (rows + 1 < 25 && cols - 1 >= 0 && rows - 1 >= 0 && cols + 1 < 40 && walls [cols + 1] [rows] != '#') {
					if ((walls [cols] [rows] == '#' && walls [cols] [rows - 1] == '#' && walls [cols - 1] [rows - 1] == '#' && walls [cols - 1] [rows] != '#') ||
							(walls [cols] [rows] == '#' && walls [cols] [rows - 1] == '#' && walls [cols + 1] [rows - 1] == '#' && walls [cols + 1] [rows] != '#')) {
						// Start of free space.
						inGap = true;
						gapBounds [0] = cols;
						gapBounds [1] = rows;

						if (rows == 1) {
							gapBounds [1] = rows + 1;
						}
					}

					if (inGap && ((walls [cols] [rows] == '#' && walls [cols] [rows + 1] == '#' && walls [cols + 1] [rows + 1] == '#' && walls [cols + 1] [rows] != '#') ||
							(walls [cols] [rows] == '#' && walls [cols] [rows + 1] == '#' && walls [cols - 1] [rows + 1] == '#' && walls [cols - 1] [rows] != '#'))) {
						// End of free space.
						gapBounds [2] = cols;
						gapBounds [3] = rows;

						// pos is drawn from nextInt(end - start - 1) and redrawn until at least 2
						// rows remain. The mark goes in column cols - 1, and the door cells cover
						// columns cols - 1 and cols, so they take in the column thickenWalls adds
						// on the left. Example: start 4, end 11 and pos 2 give door cells on rows
						// 6 and 7. This scan sets no tiles or spawns.
						pos = RandomUtil.nextInt (gapBounds [3] - gapBounds [1] - 1);

						if (gapBounds [3] - gapBounds [1] >= 2) {
							if ((gapBounds [3] - gapBounds [1] - pos) < 2) {
								// Pick again until the door fits.
								while ((gapBounds [3] - gapBounds [1] - pos) < 2) {
									pos = RandomUtil.nextInt (gapBounds [3] - gapBounds [1] - 1);
								}
							}

							doorMarks [cols - 1] [gapBounds [1] + pos] = '/';
							CollisionMap.setCell (cols - 1, gapBounds [1] + pos, 3);
							CollisionMap.setCell (cols - 1, gapBounds [1] + pos + 1, 3);
							CollisionMap.setCell (cols, gapBounds [1] + pos, 3);
							CollisionMap.setCell (cols, gapBounds [1] + pos + 1, 3);
						}

						gapBounds = new int [4];
						inGap = false;
					}
				}
			}
		}

		repaintCanvas (p_gameStage);
		repaintCanvas (p_gameStage);
		// thickenWalls runs after both scans, so the scans see the walls before they are widened.
		// placeDecor then reads the thickened walls and door cells, createLayers builds fresh
		// layers, and renderLayers draws in game-stage mode.
		thickenWalls ();
		repaintCanvas (p_gameStage);
		placeDecor ();

		repaintCanvas (p_gameStage);
		createLayers (imageTiles);
		repaintCanvas (p_gameStage);
		renderLayers (p_levelOfHell, true);
		// Set only after the layers and level objects exist.
		generated = true;
	}
}
