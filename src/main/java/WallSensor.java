/** Per-alien wall sensor: flags 0 wall below, 1 above, 2 right, 3 left. */
final class WallSensor {
    private static boolean[][] flags;

    static void setCount(int n) {
        flags = new boolean[n][4];
    }

    /** Probes the box (x, y, w, h) moved 3 px in each direction. */
    static void sense(int i, int x, int y, int w, int h) {
        flags[i][0] = CollisionMap.isBlocked(x, y + 3, w, h);
        flags[i][1] = CollisionMap.isBlocked(x, y - 3, w, h);
        flags[i][2] = CollisionMap.isBlocked(x + 3, y, w, h);
        flags[i][3] = CollisionMap.isBlocked(x - 3, y, w, h);
    }

    static boolean[] wallFlags(int i) {
        return flags[i];
    }
}
