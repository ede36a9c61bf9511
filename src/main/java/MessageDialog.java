import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageDialog extends MenuFrame {
	private static int textHeight;
	private static int left;
	private static int top;
	private static int width2;
	private static int height;
	private static TextRenderer listener;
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

	public static final void setListener(TextRenderer renderer) {
		listener = renderer;
	}

	public static final void setCentered(boolean flag) {
		centered = flag;
	}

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
		width2 = width;
		icon = image;
		title = leftLabel;
		footer = rightLabel;
		if (text != null) {
			lines = new Vector();
			lines = TextWrapper.wrap(text, width2 - 40, 1000, 1, listener);
			if (icon == null) {
				textHeight = (lines.size() - 2) * (listener.getHeight() + 1);
			} else {
				textHeight = (lines.size() - 2) * (listener.getHeight() + 1) + icon.getHeight() + 20;
			}
		}

		if (textHeight % 2 == 1) {
			++textHeight;
		}

		height = textHeight + (rowHeight << 1);
		textX = x + 20;
		if (icon == null) {
			textY = y + 20;
		} else {
			textY = y + 20 + icon.getHeight() + 20;
		}

		textWidth = width2 - 40;
		textAreaHeight = textHeight;
		refreshLayout();
	}

	public static final void paintDialog(Graphics graphics) {
		if (visible) {
			refreshLayout();
			setPosition2(left, top, textHeight);
			paintFrame(graphics, false, false, false);
			if (lines != null) {
				TextWrapper.paintLines(graphics, lines, textX, textY, textWidth, textAreaHeight, 1, listener, false, false,
						listener.getHeight() + 1, centered);
			}

			if (icon != null) {
				graphics.setClip(0, textY - (icon.getHeight() + 20), MainCanvas.screenWidth, icon.getHeight() + 40);
				graphics.drawImage(ResourceLoader.images[ResourceLoader.communicatorDataLeftSlot],
						6 + (MainCanvas.screenWidth - icon.getWidth() >> 1)
								- ResourceLoader.images[ResourceLoader.communicatorDataLeftSlot].getWidth(),
						textY - (icon.getHeight() + 20), 0);
				graphics.drawImage(icon, 20 + (MainCanvas.screenWidth - icon.getWidth()) >> 1,
						textY - (icon.getHeight() + 20), 0);
				graphics.drawImage(ResourceLoader.images[ResourceLoader.communicatorDataRightSlot],
						25 + (MainCanvas.screenWidth + icon.getWidth()) >> 1, textY - (icon.getHeight() + 20), 0);
			}

			needsRedraw = false;
			redrawPending = false;
			if (title != null) {
				paintLabel(graphics, title, listener, left, top + height + 2);
			}

			if (footer != null) {
				paintLabel(graphics, footer, listener, left + width2 - measureLabel(footer, listener), top + height + 2);
			}

		}
	}
}
