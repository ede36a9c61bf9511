/**
 * The weapon stat table. Rows are weapons 0-4; columns are
 * 0 heat per shot, 1 damage, 2 damage type (0 physical, 1 acid, 2 pure), 3 fire interval in ms,
 * 4 range (px for beams, lifetime in frames for projectiles).
 */
final class WeaponStats {
    private static final int[][] defaults = {
        {25, 70, 0, 350, 100},
        {0, 120, 0, 800, 50},
        {0, 300, 1, 1500, 150},
        {30, 60, 0, 400, 120},
        {0, 400, 2, 1500, 160}
    };
    static int[][] values;

    static {
        reset();
    }

    static int getStat(int row, int col) {
        return values[row][col];
    }

    static void set(int row, int col, int v) {
        values[row][col] = v;
    }

    /** The stat row of a beam kind (group 0) or a projectile kind (group 1). */
    static int getEntry(int group, int kind) {
        return group == 0 ? (kind == 0 ? 0 : kind + 2) : kind + 1;
    }

    /** Fresh defaults, and the hero's upgrade statics back to theirs; runs for every new game and before every load. */
    static void reset() {
        values = new int[defaults.length][];
        for (int i = 0; i < defaults.length; ++i) {
            values[i] = new int[defaults[i].length];
            System.arraycopy(defaults[i], 0, values[i], 0, defaults[i].length);
        }
        Hero.setLife(2000);
        Hero.setAttackStage(0);
        Hero.setLifeLossPercent(0);
        Hero.setArmorPercent(0);
        Hero.speedBonus = 0;
        Hero.damageBonus = 0;
    }
}
