import javax.microedition.lcdui.Graphics;

/** How the high-score table draws its frame, fields and soft keys, and hands back to the game. */
interface FrameRenderer {
    void drawBackground(Graphics g);

    void drawTextField(Graphics g, int x, int y, int w, int h, HighScoreCanvas c);

    void drawLeftSoftKey(Graphics g, String t);

    void drawRightSoftKey(Graphics g, String t);

    void drawScoreRow(Graphics g, int x, int y, boolean filled, boolean selected, HighScoreCanvas c);

    void exitHighScores();
}
