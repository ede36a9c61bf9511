import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Word wrapping and number formatting for the bitmap fonts. */
final class TextWrapper {
    static String emptyText = "";

    /**
     * Breaks text at '\n' and at spaces so that each line fits maxWidth, stopping before a line would pass maxHeight.
     * Elements 0 and 1 are headers (Integer line count, Integer widest width); the lines follow.
     */
    static Vector wrap(String text, int maxWidth, int maxHeight, int gap, TextRenderer f) {
        Vector lines = new Vector();
        int maxLines = (maxHeight + gap) / (f.getHeight() + gap);
        String line = "";
        int i = 0;
        while (i <= text.length() && lines.size() < maxLines) {
            int end = i;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                ++end;
            }
            String word = text.substring(i, end);
            if (word.length() > 0) {
                if (line.length() > 0 && f.stringWidth(line + " " + word) > maxWidth) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = line.length() == 0 ? word : line + " " + word;
                }
            }
            if ((end == text.length() || text.charAt(end) == '\n') && lines.size() < maxLines) {
                lines.addElement(line);
                line = "";
            }
            i = end + 1;
        }
        int widest = 0;
        for (int k = 0; k < lines.size(); ++k) {
            widest = Math.max(widest, f.stringWidth((String) lines.elementAt(k)));
        }
        lines.insertElementAt(new Integer(widest), 0);
        lines.insertElementAt(new Integer(lines.size() - 1), 0);
        return lines;
    }

    static void paintLines(Graphics g, Vector lines, int x, int y, int width, int height, int gap, TextRenderer f,
            boolean b1, boolean b2, int lineStep, boolean centered) {
        for (int i = 2; i < lines.size(); ++i) {
            String line = lines.elementAt(i).toString();
            int lineX = centered ? x + (width - f.stringWidth(line)) / 2 : x;
            f.drawText(g, lineX, y + (i - 2) * lineStep, line);
        }
    }

    /** A StringBuffer capacity for n: digits, group separators and sign. */
    static int capacityFor(int n) {
        int digits = String.valueOf(Math.abs((long) n)).length();
        return digits + (digits - 1) / 3 + (n < 0 ? 1 : 0);
    }

    /** Inserts a space every group digits from the right, keeping a leading '-'. */
    static String formatGrouped(StringBuffer digits, int group) {
        int first = digits.length() > 0 && digits.charAt(0) == '-' ? 1 : 0;
        for (int i = digits.length() - group; i > first; i -= group) {
            digits.insert(i, ' ');
        }
        return digits.toString();
    }
}
