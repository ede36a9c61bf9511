/** Points on a circle; screen y points down. */
final class Geometry {
    /** A new {cx + len*cos(deg), cy + len*sin(deg)}. */
    static int[] pointAt(int cx, int cy, int deg, int len) {
        double a = Math.toRadians(deg);
        return new int[]{cx + (int) Math.floor(len * Math.cos(a) + 0.5), cy + (int) Math.floor(len * Math.sin(a) + 0.5)};
    }
}
