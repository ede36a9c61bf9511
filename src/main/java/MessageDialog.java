/*
 * Shows a framed message box using the layout and paint helpers of MenuFrame. open wraps the text
 * to the dialog width less 40 px of margins and works out the text and total heights. It takes the
 * width and rowHeight values that are not declared here. paintDialog draws the frame, the wrapped
 * lines, an optional icon set between two side images, and two labels under the box. It draws only
 * after show. setFont must come before any open call with non-null text, since wrapping and
 * heights use the font.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageDialog extends MenuFrame {
	private static int textHeight;
	private static int left;
	private static int top;
	private static int dialogWidth;
	private static int height;
	private static TextRenderer font;
	private static Vector lines = null;
	private static String title = TextWrapper.emptyText;
	private static String footer = TextWrapper.emptyText;
	private static Image icon = null;
	private static int textX;
	private static int textY;
	private static int textWidth;
	private static int textAreaHeight;
	private static boolean needsRedraw = false;
	private static boolean redrawPending = false;
	private static boolean visible = false;
	private static boolean centered = false;

	public static final void show() {
		visible = true;
	}

	public static final void hide() {
		visible = false;
	}

	public static final void setFont(TextRenderer renderer) {
		font = renderer;
	}

	public static final void setCentered(boolean flag) {
		centered = flag;
	}

	/**
	 * Moves the box to the top edge and recomputes textY with the same padding as open; textX
	 * keeps its value.
	 */
	public static final void resetPosition(int position) {
		top = 0;
		if (icon == null) {
			textY = top + 20;
		} else {
			textY = top + 20 + icon.getHeight() + 20;
		}

	}

	public static final int getTotalHeight() {
		return height;
	}

	public static final void open(int x, int y, String text, String leftLabel, String rightLabel, Image image) {
		left = x;
		top = y;
		dialogWidth = width;
		icon = image;
		title = leftLabel;
		footer = rightLabel;
		// Null text keeps the lines and textHeight from the previous open.
		if (text != null) {
			lines = new Vector();
			lines = TextWrapper.wrap(text, dialogWidth - 40, 1000, 1, font);
			if (icon == null) {
				// For example, 5 wrapped lines with a 12 px font give (5 - 2) * 13 = 39.
				textHeight = (lines.size() - 2) * (font.getHeight() + 1);
			} else {
				textHeight = (lines.size() - 2) * (font.getHeight() + 1) + icon.getHeight() + 20;
			}
		}

		// An odd height is rounded up, for example 39 to 40.
		if (textHeight % 2 == 1) {
			++textHeight;
		}

		height = textHeight + (rowHeight << 1);
		textX = x + 20;
		if (icon == null) {
			textY = y + 20;
		} else {
			// The text starts below the icon, with 20 px of padding above and below the icon.
			textY = y + 20 + icon.getHeight() + 20;
		}

		textWidth = dialogWidth - 40;
		textAreaHeight = textHeight;
		refreshLayout();
	}

	public static final void paintDialog(Graphics graphics) {
		if (visible) {
			refreshLayout();
			setPosition(left, top, textHeight);
			paintFrame(graphics, false, false, false);
			if (lines != null) {
				TextWrapper.paintLines(graphics, lines, textX, textY, textWidth, textAreaHeight, 1, font, false, false,
						font.getHeight() + 1, centered);
			}

			if (icon != null) {
				// The clip is the icon band across the full screen width, including 20 px of
				// padding on each side of the icon.
				graphics.setClip(0, textY - (icon.getHeight() + 20), MainCanvas.screenWidth, icon.getHeight() + 40);
				graphics.drawImage(ResourceLoader.images[ResourceLoader.communicatorDataLeftSlot],
						6 + (MainCanvas.screenWidth - icon.getWidth() >> 1)
								- ResourceLoader.images[ResourceLoader.communicatorDataLeftSlot].getWidth(),
						textY - (icon.getHeight() + 20), 0);
				// The shift applies to the whole sum. A 240 px screen and a 100 px icon give (20 +
				// 140) >> 1 = 80; the right image lands at (25 + 340) >> 1 = 182.
				graphics.drawImage(icon, 20 + (MainCanvas.screenWidth - icon.getWidth()) >> 1,
						textY - (icon.getHeight() + 20), 0);
				graphics.drawImage(ResourceLoader.images[ResourceLoader.communicatorDataRightSlot],
						25 + (MainCanvas.screenWidth + icon.getWidth()) >> 1, textY - (icon.getHeight() + 20), 0);
			}

			needsRedraw = false;
			redrawPending = false;
			if (title != null) {
				// The title is drawn on the left and the footer right-aligned by its measured
				// width, both 2 px below the box.
				paintLabel(graphics, title, font, left, top + height + 2);
			}

			if (footer != null) {
				paintLabel(graphics, footer, font, left + dialogWidth - measureLabel(footer, font), top + height + 2);
			}

		}
	}
}
