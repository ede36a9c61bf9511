/*
 * Draws a multi-cell tile from a shared 20-pixel sprite sheet, with optional per-frame animation
 * and a second overlay sprite. The constructor picks a frame list by kind and can mark collision
 * cells, update advances timers once per tick, and paint reads those timers to draw. The sheet
 * sprite is static, so every tile draws through the same Sprite object; it is built from the image
 * given to the first tile created. The static count tracks constructions between resetCount calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedTile {
	/**
	 * Frame lists per kind; the constructor copies one into frames, so these tables are never
	 * changed at run time.
	 */
	private static final int[] baseFrames = new int[] { 60, 72, 84 };
	private static final int[] altBaseFrames = new int[] { 61, 73, 85 };
	private static final int[] wideFrames = new int[] { 74, 75, 86, 87 };
	private static final int[] singleFrame = new int[] { 90 };
	private static final int[] altSingleFrame = new int[] { 91 };
	private static final int[] bigFrames = new int[] { 76, 77, 88, 89 };
	private static final int[] altBigFrames = new int[] { 78, 79, 88, 89 };
	private static final int[] tinyFrame = new int[] { 21 };
	private static final int[] altTinyFrame = new int[] { 58 };
	private static final int[] dotFrame = new int[] { 9 };
	private static final int[] bombFrames = new int[] { 51, 52, 65, 66, 65, 66, 79, 80 };
	private static final int[] coinFrames = new int[] { 53, 67, 81 };
	private static final int[] keyFrames = new int[] { 41, 55, 69 };
	private static final int[] gemFrames = new int[] { 82, 109, 96, 123 };
	private static final int[] altGemFrames = new int[] { 108, 109, 121, 122 };
	private static final int[] sparkFrames = new int[] { 82, 83, 96, 97 };
	private static final int[] altSparkFrames = new int[] { 110, 111, 124, 125 };
	private static final int[] ringFrames = new int[] { 103, 104, 117, 119 };
	private static final int[] altRingFrames = new int[] { 105, 106, 119, 120 };
	private static final int[] flashFrames = new int[] { 107, 121 };
	/**
	 * Lengths cached from the tables above and used as loop bounds and array sizes when copying.
	 */
	private static int baseCount = baseFrames.length;
	private static int wideCount = wideFrames.length;
	private static int singleCount = singleFrame.length;
	private static int bigCount = bigFrames.length;
	private static int tinyCount = tinyFrame.length;
	private static int dotCount = dotFrame.length;
	private static int bombCount = bombFrames.length;
	private static int coinCount = coinFrames.length;
	private static int keyCount = keyFrames.length;
	private static int gemCount = gemFrames.length;
	private static int altGemCount = altGemFrames.length;
	private static int sparkCount = sparkFrames.length;
	private static int altSparkCount = altSparkFrames.length;
	private static int ringCount = ringFrames.length;
	private static int altRingCount = altRingFrames.length;
	private static int flashCount = flashFrames.length;
	private int height;
	private int width;
	private int col;
	private int row;
	private int yOffset = 0;
	private int cellCount;
	private int kind;
	private int[] frames;
	private boolean reversed;
	private boolean hidden = false;
	private int frameTick = 0;
	private int burstCounter = 0;
	private boolean burstActive = false;
	private int burstInterval = 0;
	private boolean hasOverlay = false;
	private Sprite overlay = null;
	/**
	 * Created lazily by the first constructor call, so the image passed to any later tile is
	 * ignored.
	 */
	private static Sprite sprite;
	private boolean loop;
	private int overlayTick = 0;
	private boolean overlayEnding = false;
	private int overlayStart = 0;
	private int overlayEnd = 0;
	private static int count;
	/**
	 * Reset to 0 at the start of each paint and advanced once per cell in row-major order, so cell
	 * (r, c) uses frames[r * width + c].
	 */
	private int frameIndex = 0;

	/**
	 * The image is only used when the shared sprite does not exist yet; cellCount sets how many
	 * columns are marked as blocking when solid is true.
	 */
	AnimatedTile(int col, int row, int kind, boolean reversed, boolean alternate, int height, int width, Image image, boolean solid, int cellCount) {
		this.kind = kind;
		this.col = col;
		this.row = row;
		int[] position = new int[] { this.col, this.row };
		this.reversed = reversed;
		this.height = height;
		this.width = width;
		if (sprite == null) {
			sprite = new Sprite(image, 20, 20);
		}

		this.cellCount = cellCount;
		if (solid) {
			// mark the bottom row of the tile as blocking
			for (int idx = 0; idx < this.cellCount; ++idx) {
				// Writes 1 along the row height - 1 below the tile's top row; CollisionMap.setCell
				// skips cells outside the grid and cells that already hold 3.
				CollisionMap.setCell(this.col + idx, this.row + (this.height - 1), 1);
			}
		}

		// Kinds with no case, such as 9 and 10, leave frames unset, and kind 5 paints dotFrame
		// directly rather than reading frames.
		switch(this.kind) {
		case 0:
			this.frames = new int[baseCount];
			if (!alternate) {
				for (int idx = 0; idx < baseCount; ++idx) {
					this.frames[idx] = baseFrames[idx];
				}
			} else {
				for (int idx = 0; idx < baseCount; ++idx) {
					this.frames[idx] = altBaseFrames[idx];
				}
			}
			break;
		case 1:
			this.frames = new int[wideCount];
			if (!alternate) {
				for (int idx = 0; idx < wideCount; ++idx) {
					this.frames[idx] = wideFrames[idx];
				}
			}
			break;
		case 2:
			this.frames = new int[singleCount];
			if (!alternate) {
				for (int idx = 0; idx < singleCount; ++idx) {
					this.frames[idx] = singleFrame[idx];
				}
			} else {
				for (int idx = 0; idx < singleCount; ++idx) {
					this.frames[idx] = altSingleFrame[idx];
				}
			}
			break;
		case 3:
			this.frames = new int[bigCount];
			if (!alternate) {
				for (int idx = 0; idx < bigCount; ++idx) {
					this.frames[idx] = bigFrames[idx];
				}
			} else {
				for (int idx = 0; idx < bigCount; ++idx) {
					this.frames[idx] = altBigFrames[idx];
				}
			}
			break;
		case 4:
			this.frames = new int[tinyCount];
			if (!alternate) {
				for (int idx = 0; idx < tinyCount; ++idx) {
					this.frames[idx] = tinyFrame[idx];
				}
			} else {
				for (int idx = 0; idx < tinyCount; ++idx) {
					this.frames[idx] = altTinyFrame[idx];
				}
			}
			break;
		case 5:
			this.frames = new int[dotCount];

			for (int idx = 0; idx < dotCount; ++idx) {
				this.frames[idx] = dotFrame[idx];
			}
			break;
		case 6:
			this.frames = new int[bombCount];

			for (int idx = 0; idx < bombCount; ++idx) {
				this.frames[idx] = bombFrames[idx];
			}
			break;
		case 7:
			this.frames = new int[coinCount];

			for (int idx = 0; idx < coinCount; ++idx) {
				this.frames[idx] = coinFrames[idx];
			}
			break;
		case 8:
			this.frames = new int[keyCount];

			for (int idx = 0; idx < keyCount; ++idx) {
				this.frames[idx] = keyFrames[idx];
			}
			break;
		case 11:
			this.frames = new int[gemCount];

			for (int idx = 0; idx < gemCount; ++idx) {
				this.frames[idx] = gemFrames[idx];
			}
			break;
		case 12:
			this.frames = new int[altGemCount];

			for (int idx = 0; idx < altGemCount; ++idx) {
				this.frames[idx] = altGemFrames[idx];
			}
			break;
		case 13:
			this.frames = new int[sparkCount];

			for (int idx = 0; idx < sparkCount; ++idx) {
				this.frames[idx] = sparkFrames[idx];
			}
			break;
		case 14:
			this.frames = new int[altSparkCount];

			for (int idx = 0; idx < altSparkCount; ++idx) {
				this.frames[idx] = altSparkFrames[idx];
			}
			break;
		case 15:
			this.frames = new int[ringCount];

			for (int idx = 0; idx < ringCount; ++idx) {
				this.frames[idx] = ringFrames[idx];
			}
			break;
		case 16:
			this.frames = new int[altRingCount];

			for (int idx = 0; idx < altRingCount; ++idx) {
				this.frames[idx] = altRingFrames[idx];
			}
			break;
		case 17:
			this.frames = new int[flashCount];

			for (int idx = 0; idx < flashCount; ++idx) {
				this.frames[idx] = flashFrames[idx];
			}
			break;
		default:
			break;
		}

		this.frameTick = 0;
		this.burstActive = false;
		this.burstCounter = 0;
		// Each tile gets its own random timings here so tiles built together do not burst or
		// flicker in step.
		this.burstInterval = 10 + RandomUtil.nextInt(20);
		this.overlayStart = 15 + RandomUtil.nextInt(10);
		this.overlayEnd = 50 + RandomUtil.nextInt(10);
		++count;
	}

	/**
	 * Enables the overlay and restarts its timer, so a loop overlay starts hidden until
	 * overlayTick passes overlayStart again.
	 */
	public final void setOverlay(Sprite overlay, boolean loop) {
		this.hasOverlay = true;
		this.loop = loop;
		this.overlay = overlay;
		this.overlayTick = 0;
		this.overlayEnding = false;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public static void resetCount() {
		count = 0;
	}

	public static int getCount() {
		return count;
	}

	/**
	 * Call once per game tick; paint depends on the burst and overlay state set here.
	 */
	public final void update() {
		switch(this.kind) {
		case 5:
			++this.frameTick;
			// When the tick count reaches burstInterval it restarts, and a burst starts only when
			// RandomUtil.nextInt(5) returns 3.
			if (this.frameTick >= this.burstInterval) {
				if (RandomUtil.nextInt(5) == 3) {
					this.burstActive = true;
				}

				this.frameTick = 0;
			}
			break;
		default:
			break;
		}

		if (this.hasOverlay) {
			// Loop overlays are visible while overlayTick is past overlayStart; with overlayStart
			// 20 and overlayEnd 55, ticks 21 to 55 show it and tick 56 resets to 0 and hides it.
			if (this.loop) {
				++this.overlayTick;
				if (this.overlayTick > this.overlayStart) {
					this.overlayEnding = true;
					if (this.overlayTick > this.overlayEnd) {
						this.overlayTick = 0;
						this.overlayEnding = false;
					}
				}
			} else {
				// Non-loop overlays step one frame every fourth update: the tick reaches 4,
				// resets, and advances.
				++this.overlayTick;
				if (this.overlayTick > 3) {
					this.overlayTick = 0;
					this.overlay.nextFrame();
				}
			}
		}

	}

	/**
	 * Sort key from the tile's bottom edge in pixels; row 3, height 2 and base 1 give (3 + 2) * 20
	 * + 1 = 101, and a hidden tile returns 0.
	 */
	public final int getDepth(int base) {
		return this.hidden ? 0 : (this.row + this.height) * 20 + base;
	}

	public final void setYOffset(int offset) {
		this.yOffset = offset;
	}

	/**
	 * Cell positions are col * 20 + colIdx * 20 + offsetX and row * 20 + rowIdx * 20 + yOffset +
	 * offsetY, so yOffset shifts the cells but not the overlay.
	 */
	public final void paint(Graphics gc, int offsetX, int offsetY) {
		this.frameIndex = 0;

		int overlayX;
		for(int rowIdx = 0; rowIdx < this.height; ++rowIdx) {
			for(int colIdx = 0; colIdx < this.width; ++colIdx) {
				if (this.kind == 5) {
					if (this.burstActive) {
						++this.burstCounter;
						sprite.setFrame(dotFrame[0]);
						sprite.setPosition(this.col * 20 + colIdx * 20 + offsetX, this.row * 20 + rowIdx * 20 + this.yOffset + offsetY);
						sprite.paint(gc);
						// burstCounter rises once per painted cell, so a 1x1 tile shows the dot
						// for 5 paint calls and a 2x1 tile for 3 calls.
						if (this.burstCounter >= 5) {
							this.burstActive = false;
							this.burstCounter = 0;
						}
					}
				} else {
					// Needs width * height entries in frames, since frameIndex counts every cell.
					sprite.setFrame(this.frames[this.frameIndex]);
					sprite.setPosition(this.col * 20 + colIdx * 20 + offsetX, this.row * 20 + rowIdx * 20 + this.yOffset + offsetY);
					sprite.paint(gc);
				}

				++this.frameIndex;
			}
		}

		if (this.hasOverlay) {
			overlayX = this.col * 20 + 10;
			int overlayY = this.row * 20;
			// Works out to col * 20 + 15 + offsetX across and the tile's top row down.
			this.overlay.setPosition(overlayX + offsetX + 5, overlayY + offsetY);
			if (this.loop) {
				if (this.overlayEnding) {
					// While the overlay is showing, a random frame is chosen on every third tick,
					// when overlayTick % 3 is 2.
					if (this.overlayTick % 3 == 2) {
						this.overlay.setFrame(RandomUtil.nextInt(6));
					}

					this.overlay.paint(gc);
					return;
				}
			} else {
				this.overlay.paint(gc);
			}
		}

	}
}
