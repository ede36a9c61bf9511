/**
 * Runs an A* search over a fixed 40 by 25 grid and leaves the route in static buffers. findPath
 * keeps an open list as three parallel arrays (cell index, cost so far, priority) and a per-cell
 * direction flag. It repeatedly expands the lowest-priority entry until the target is chosen, then
 * walks the flags back to the start. The walkable cells come from CollisionMap.grid. Every call
 * reuses the same static state, so each call overwrites the previous path and pathLength. Until
 * setBoardSize runs, width and height are 0 and findPath returns false for any non-negative
 * coordinates.
 */
final class PathFinder {

	private static int MAX_WIDTH = 40 + 1;
	private static int MAX_HEIGHT = 25 + 1;
	private static int width;
	private static int height;

	/**
	 * Two ints per cell: 41 * 26 * 2 = 2132 slots, which is enough for an x,y pair for every cell.
	 */
	private static int pathBufferSize = MAX_WIDTH * MAX_HEIGHT * 2;
	private static int[] costs = new int[pathBufferSize];
	private static int openCount = 1;
	private static int currentIndex = 0;
	private static int[] openNodes = new int[pathBufferSize];

	// Per-cell direction the cell was reached from; -1 means not yet visited
	private static byte[] cellFlags = new byte[MAX_WIDTH * MAX_HEIGHT];
	/**
	 * A flag records the step taken into a cell. For example, a step to x+1 sets RIGHT_BIT, so
	 * when tracing back the parent is at x-1.
	 */
	private static byte DOWN_BIT = 1;
	private static byte UP_BIT = 64;
	private static byte RIGHT_BIT = 4;
	private static byte LEFT_BIT = 16;

	/**
	 * Entry i of openNodes, costs and priorities describes the same open cell. Its priority is the
	 * cost so far plus the heuristic estimate to the target.
	 */
	private static int[] priorities = new int[pathBufferSize];
	private static boolean found = false;
	/**
	 * Holds x,y pairs packed against the end of the buffer. The target occupies the last two
	 * slots, and the start cell is never stored.
	 */
	static int[] path = new int[pathBufferSize];
	private static int MANHATTAN = 1;
	private static int OCTILE = 2;
	private static int DIAGONAL_COST = 14;
	private static int heuristic = MANHATTAN;
	static int pathLength;

	/**
	 * Both arguments are ignored, so the board is always 40 by 25.
	 */
	public static void setBoardSize(int boardWidth, int boardHeight) {
		width = 40;
		height = 25;
	}

	/**
	 * Returns true when a route exists. The route's length is then in pathLength and its cells are
	 * at the tail of path. Coordinates outside the board return false with pathLength 0.
	 */
	public static final boolean findPath(int nodeX, int nodeY, int newX, int newY) {
		System.gc();
		pathLength = 0;
		if (nodeX < 0 || nodeY < 0 || nodeX > width - 1 || nodeY > height - 1 || newX < 0 || newY < 0
				|| newX > width - 1 || newY > height - 1) {
			return false;
		}

		found = false;
		for (int a = 0; a <= width * height - 1; a++) {
			// (byte) 255 is -1, which marks a cell as unvisited. Only the first width*height cells
			// are reset.
			cellFlags[a] = (byte) 255;
		}
		openCount = 1;
		currentIndex = 0;
		costs[currentIndex] = 0;
		openNodes[currentIndex] = nodeY * width + nodeX;
		cellFlags[openNodes[currentIndex]] = 0;
		int vNodeX = 0;
		int vNodeY = 0;

		// Cells are indexed as y*width + x. With a start at (2,3) and a target at (5,3), the index
		// is 122 and the Manhattan priority is (3+0)*10 = 30.
		vNodeX = Math.abs(openNodes[0] % width - newX);
		vNodeY = Math.abs(rowOf(openNodes[0]) - newY);

		if (heuristic == MANHATTAN) {
			priorities[0] = (vNodeX + vNodeY) * 10;
		}
		if (heuristic == OCTILE) {
			if (vNodeX > vNodeY) {
				priorities[0] = vNodeY * DIAGONAL_COST + (vNodeX - vNodeY) * 10;
			} else {
				priorities[0] = vNodeX * DIAGONAL_COST + (vNodeY - vNodeX) * 10;
			}
		}
		priorities[0] += costs[0];

		while (found != true) {
			currentIndex = 0;
			// Linear scan for the smallest priority. On a tie, the earliest entry wins.
			for (int a = 0; a <= openCount - 1; a++) {
				if (priorities[a] < priorities[currentIndex]) {
					currentIndex = a;
				}
			}

			int minX, maxX, minY, maxY;

			// These bounds clamp the neighbour offsets so that cells on an edge never look off the
			// board.
			if (openNodes[currentIndex] % width <= 0) {
				minX = 0;
			} else {
				minX = -1;
			}
			if (openNodes[currentIndex] % width >= width - 1) {
				maxX = 0;
			} else {
				maxX = 1;
			}
			if (rowOf(openNodes[currentIndex]) <= 0) {
				minY = 0;
			} else {
				minY = -1;
			}
			if (rowOf(openNodes[currentIndex]) >= height - 1) {
				maxY = 0;
			} else {
				maxY = 1;
			}

			for (int b = minX; b <= maxX; b++) {
				for (int c = minY; c <= maxY; c++) {
					// This skips the centre cell and all four diagonals, so only up, down, left
					// and right are explored.
					if (Math.abs(b) == Math.abs(c)) {
						continue;
					}
					int neighborNodeX = openNodes[currentIndex] % width + b;
					int neighborNodeY = rowOf(openNodes[currentIndex]) + c;

					// The start cell is never re-added, since it carries flag 0 rather than -1.
					if ((b == 0 && c == 0) || neighborNodeY * width + neighborNodeX == nodeY * width + nodeX) {
						continue;
					}

					boolean break1 = false;

					int[][] grid = CollisionMap.grid;
					int y1 = neighborNodeY;
					int x1 = neighborNodeX;
					// Only grid values 0 and 3 are walkable; any other value skips the cell. Note
					// that the grid is indexed [x][y].
					if ((grid[x1][y1] == 0) || (grid[x1][y1] == 3)) {
						break1 = true;
					}
					if (grid[x1][y1] == 1) {
						break1 = false;
					}
					if (break1 == false) {
						continue;
					}

					int movementCost = 0;
					if (b != 0) {
						movementCost += 10;
					}
					if (c != 0) {
						movementCost += 10;
					}
					if (movementCost == 20)
						movementCost = 14;

					// A positive flag means the cell was reached earlier. If the cell has already
					// left the open list, the scan below finds nothing and it is never reopened.
					if (cellFlags[neighborNodeY * width + neighborNodeX] > 0) {
						boolean isOnList = false;
						int a = 0;
						for (a = 0; a <= openCount - 1; a++) {
							if (openNodes[a] == neighborNodeY * width + neighborNodeX) {
								isOnList = true;
								break;
							}
						}
						if (isOnList == true) {
							vNodeX = Math.abs(neighborNodeX - newX);
							vNodeY = Math.abs(neighborNodeY - newY);
							// The entry is updated only on a strictly cheaper cost. Here a is the
							// matching open-list index, so the new cost, priority and incoming
							// direction all overwrite that entry.
							if (costs[currentIndex] + movementCost < costs[a]) {
								costs[a] = costs[currentIndex] + movementCost;
								if (heuristic == MANHATTAN) {
									priorities[a] = (vNodeX + vNodeY) * 10;
								}
								if (heuristic == OCTILE) {
									if (vNodeX > vNodeY) {
										priorities[a] = vNodeY * DIAGONAL_COST + (vNodeX - vNodeY) * 10;
									} else {
										priorities[a] = vNodeX * DIAGONAL_COST + (vNodeY - vNodeX) * 10;
									}
								}
								priorities[a] += costs[a];
								cellFlags[openNodes[a]] = 0;
								if (b == 1) {
									cellFlags[openNodes[a]] += RIGHT_BIT;
								}
								if (b == -1) {
									cellFlags[openNodes[a]] += LEFT_BIT;
								}
								if (c == 1) {
									cellFlags[openNodes[a]] += DOWN_BIT;
								}
								if (c == -1) {
									cellFlags[openNodes[a]] += UP_BIT;
								}
							}
						}
					} else {
						// A first-time cell is appended at the end of the open list with its cost,
						// priority and direction.
						openNodes[openCount] = neighborNodeY * width + neighborNodeX;
						costs[openCount] = costs[currentIndex] + movementCost;
						vNodeX = Math.abs(neighborNodeX - newX);
						vNodeY = Math.abs(neighborNodeY - newY);
						if (heuristic == MANHATTAN) {
							priorities[openCount] = (vNodeX + vNodeY) * 10;
						}
						if (heuristic == OCTILE) {
							if (vNodeX > vNodeY) {
								priorities[openCount] = vNodeY * DIAGONAL_COST + (vNodeX - vNodeY) * 10;
							} else {
								priorities[openCount] = vNodeX * DIAGONAL_COST + (vNodeY - vNodeX) * 10;
							}
						}
						priorities[openCount] += costs[openCount];
						cellFlags[openNodes[openCount]] = 0;
						if (b == 1) {
							cellFlags[openNodes[openCount]] += RIGHT_BIT;
						}
						if (b == -1) {
							cellFlags[openNodes[openCount]] += LEFT_BIT;
						}
						if (c == 1) {
							cellFlags[openNodes[openCount]] += DOWN_BIT;
						}
						if (c == -1) {
							cellFlags[openNodes[openCount]] += UP_BIT;
						}
						openCount++;
					}
				}
			}

			if (found == true) {
				continue;
			}

			// The target is tested only after its neighbours have been expanded. The search
			// therefore ends when the target is selected, not when it is first discovered.
			if (openNodes[currentIndex] == newY * width + newX) {
				found = true;
			}

			// If only the current entry remains and it was not the target, there is nowhere left
			// to go, so found stays false.
			if (openCount == 1) {
				break;
			}

			// Shifting the later entries down removes the expanded node while keeping the three
			// arrays aligned.
			for (int a = currentIndex + 1; a <= openCount - 1; a++) {
				costs[a - 1] = costs[a];
				openNodes[a - 1] = openNodes[a];
				priorities[a - 1] = priorities[a];
			}

			openCount = openCount - 1;
		}

		if (found == false) {
			return false;
		}

		// Walk back from the target to the start, storing the path from the end of the buffer
		int currentNodeX = newX;
		int currentNodeY = newY;
		int counter = 0;

		// Each flag sends the walk one step toward the start. When start equals target, this loop
		// does not run and pathLength stays 0.
		while (currentNodeX != nodeX || currentNodeY != nodeY) {
			if (cellFlags[currentNodeY * width + currentNodeX] == RIGHT_BIT) {
				// The counter-th step from the target goes to slots 2131-2c (y) and 2130-2c (x).
				// For example, with counter 1 the y lands at 2129 and the x at 2128.
				path[pathBufferSize - (counter << 1) - 1] = currentNodeY;
				path[pathBufferSize - (counter << 1) - 2] = currentNodeX;
				pathLength++;
				currentNodeX--;
			} else if (cellFlags[currentNodeY * width + currentNodeX] == RIGHT_BIT + DOWN_BIT) {
				path[pathBufferSize - (counter << 1) - 1] = currentNodeY;
				path[pathBufferSize - (counter << 1) - 2] = currentNodeX;
				pathLength++;
				currentNodeX--;
				currentNodeY--;
			} else if (cellFlags[currentNodeY * width + currentNodeX] == DOWN_BIT) {
				path[pathBufferSize - (counter << 1) - 1] = currentNodeY;
				path[pathBufferSize - (counter << 1) - 2] = currentNodeX;
				pathLength++;
				currentNodeY--;
			} else if (cellFlags[currentNodeY * width + currentNodeX] == LEFT_BIT + DOWN_BIT) {
				path[pathBufferSize - (counter << 1) - 1] = currentNodeY;
				path[pathBufferSize - (counter << 1) - 2] = currentNodeX;
				pathLength++;
				currentNodeX++;
				currentNodeY--;
			} else if (cellFlags[currentNodeY * width + currentNodeX] == LEFT_BIT) {
				path[pathBufferSize - (counter << 1) - 1] = currentNodeY;
				path[pathBufferSize - (counter << 1) - 2] = currentNodeX;
				pathLength++;
				currentNodeX++;
			} else if (cellFlags[currentNodeY * width + currentNodeX] == LEFT_BIT + UP_BIT) {
				path[pathBufferSize - (counter << 1) - 1] = currentNodeY;
				path[pathBufferSize - (counter << 1) - 2] = currentNodeX;
				pathLength++;
				currentNodeX++;
				currentNodeY++;
			} else if (cellFlags[currentNodeY * width + currentNodeX] == UP_BIT) {
				path[pathBufferSize - (counter << 1) - 1] = currentNodeY;
				path[pathBufferSize - (counter << 1) - 2] = currentNodeX;
				pathLength++;
				currentNodeY++;
			} else if (cellFlags[currentNodeY * width + currentNodeX] == RIGHT_BIT + UP_BIT) {
				path[pathBufferSize - (counter << 1) - 1] = currentNodeY;
				path[pathBufferSize - (counter << 1) - 2] = currentNodeX;
				pathLength++;
				currentNodeX--;
				currentNodeY++;
			}
			counter++;
		}
		return true;
	}

	/**
	 * Returns the row of a cell index. For example, 122 gives (122 - 2) / 40 = 3.
	 */
	private static int rowOf(int y) {
		int x = y;
		x = x - x % width;
		x /= width;
		return x;
	}
	
	/**
	 * Zeros the whole path buffer. pathLength is left unchanged.
	 */
	static final void clearPath(){
		for(int i=0;i<pathBufferSize;i++){
			path[i] = 0;
		}
	}
}
