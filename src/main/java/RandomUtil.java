import java.util.Random;

/** The game's random numbers. */
final class RandomUtil {
    private static final Random random = new Random();

    /** [0, n); 0 when n <= 0. */
    static int nextInt(int n) {
        return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
    }

    /** (-n, n); 0 when n <= 0. */
    static int nextOffset(int n) {
        return n <= 0 ? 0 : nextInt(2 * n - 1) - (n - 1);
    }

    /** [a, b); a when b <= a. */
    static int nextInRange(int a, int b) {
        return a + nextInt(b - a);
    }
}
