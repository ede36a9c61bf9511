import javax.microedition.lcdui.Graphics;

/** What the scripts and the camera use of the hero and the aliens. */
interface Actor {
    int getTileX();

    int getTileYPos();

    int[] getTilePos();

    void setPath(int[] wp);

    void resetWaypoints(int n);

    void remove(boolean f);

    void render(Graphics g, int vx, int vy);
}
