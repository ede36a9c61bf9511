/**
 * Static counters that drive enemy arrivals and per-level contents. spawnHole is called repeatedly
 * and, on every 70th call, brings the next enemy in the array out at a random point taken from
 * LevelGenerator's flat x, y lists. generateLevel spends a budget of multiplier times 4000 on
 * priced enemy types, recording typeCounts and pickedTotal. generatePicks fills pickCounts from a
 * table keyed by level, and getPickCount reports one of those totals depending on state.
 */
public final class Spawner {
    public static int mode = 0;
    public static int state = 0;
    public static int level = 0;
    /**
     * Calls since the last spawn; it wraps at 70.
     */
    private static int tickCounter = 0;
    /**
     * Index of the next enemy to bring out; spawning stops once it reaches maxCount.
     */
    private static int holeIndex = 0;
    private static int randomHole = 0;
    private static int holesCount = 0;
    /**
     * Number of hole points in the pool; rolls below it pick a hole, and the rest pick a spawn
     * point.
     */
    private static int holesBorder = 0;
    public static int multiplier = 1;
    private static int budget = 0;
    private static int spent = 0;
    private static int lastType = 0;
    private static int pickedTotal = 0;
    private static int pickedCount = 0;
    public static int[] typeCounts = new int[5];
    public static int[] pickCounts = new int[5];
    /**
     * Price of the last chosen type; it persists across calls because the default branch reuses
     * it.
     */
    private static int unitPrice = 0;
    /**
     * A roll equal to half of this, 10, gives a level made of a single type.
     */
    private static int rollThreshold = 20;

    public static final void setHoleIndex(int index) {
        holeIndex = index;
    }

    public static final void spawnHole(Enemy[] enemies, int maxCount) {
        if (holeIndex >= maxCount) {
            return;
        }
        if (++tickCounter >= 70) {
            int tmp = 0;
            tickCounter = tmp;
            // Both lists hold x, y pairs, so size >> 1 is the pair count; the last hole pair is
            // left out of the pool.
            holesBorder = (LevelGenerator.holePoints.size() >> 1) - 1;
            holesCount = holesBorder + (LevelGenerator.spawnPoints.size() >> 1);
            // With 5 hole pairs and 3 spawn pairs, holesBorder is 4 and holesCount is 7. A roll of
            // 2 uses hole pair 2, and a roll of 5 uses spawn pair 1.
            randomHole = RandomUtil.nextInt(holesCount);
            if (randomHole < holesBorder) {
                enemies[holeIndex].appear(true, (Integer)LevelGenerator.holePoints.elementAt(randomHole << 1), (Integer)LevelGenerator.holePoints.elementAt((randomHole << 1) + 1));
            } else {
                tmp = (Integer)LevelGenerator.spawnPoints.elementAt(randomHole - holesBorder << 1);
                int y = (Integer)LevelGenerator.spawnPoints.elementAt((randomHole - holesBorder << 1) + 1);
                enemies[holeIndex].appear(false, tmp, y);
            }
            Spawner.holeIndex++;
        }
    }

    public static final void reset() {
        tickCounter = 0;
        Spawner.holeIndex = 0;
        Spawner.randomHole = 0;
        Spawner.holesCount = 0;
    }

    public static final void generateLevel() {
        int roll;
        // For example, a multiplier of 2 gives a budget of 8000.
        budget = multiplier * 4000;
        spent = 0;
        // Fresh arrays and totals, so results from an earlier level don't carry over.
        typeCounts = new int[5];
        pickedTotal = 0;
        if (RandomUtil.nextInt(rollThreshold) == rollThreshold >> 1) {
            roll = RandomUtil.nextInt(4);
            lastType = roll;
            switch (roll) {
                case 0: {
                    roll = 300;
                    break;
                }
                case 1: {
                    roll = 900;
                    break;
                }
                case 2: {
                    roll = 1000;
                    break;
                }
                case 3: {
                    roll = 2000;
                    break;
                }
                case 4: {
                    roll = 50000;
                    break;
                }
                default: {
                    // unknown type keeps the previous price
                    roll = unitPrice;
                    break;
                }
            }
            unitPrice = roll;
            // The whole budget goes to one type, truncated: 4000 / 900 gives 4 units. Nothing is
            // added to spent.
            roll = budget / unitPrice;
            typeCounts[lastType] = roll;
            pickedTotal += roll;
            return;
        }
        do {
            // Picks random types and buys one unit at a time until the budget is used up.
            if (spent >= budget) break;
            roll = RandomUtil.nextInt(4);
            lastType = roll;
            switch (roll) {
                case 0: {
                    roll = 300;
                    break;
                }
                case 1: {
                    roll = 900;
                    break;
                }
                case 2: {
                    roll = 1000;
                    break;
                }
                case 3: {
                    roll = 2000;
                    break;
                }
                case 4: {
                    roll = 50000;
                    break;
                }
                default: {
                    // unknown type keeps the previous price
                    roll = unitPrice;
                    break;
                }
            }
            unitPrice = roll;
            if (roll == 50000 && unitPrice < 50000) continue;
            // A 50000 price is kept only when a further roll of nextInt(90) returns 45; otherwise
            // the loop picks again.
            if (roll == 50000 && RandomUtil.nextInt(90) != 45) continue;
            // Stops at the first unit that doesn't fit, even if a cheaper type would: with 3500
            // spent out of 4000, a 900 pick ends the loop with 500 left.
            if (spent + unitPrice > budget) break;
            spent += unitPrice;
            int[] counts = typeCounts;
            roll = lastType;
            counts[roll] = counts[roll] + 1;
            ++pickedTotal;
        } while (true);
    }

    public static final void generatePicks() {
        int pickCount = 0;
        int pickRange = 0;
        // The level sets how many picks to draw and the range passed to RandomUtil; levels not
        // listed keep 0 picks and leave pickCounts all zero.
        switch (level) {
            case 4: {
                pickCount = 5;
                pickRange = 1;
                break;
            }
            case 5: {
                pickCount = 6;
                pickRange = 1;
                break;
            }
            case 6: {
                pickCount = 7;
                pickRange = 1;
                break;
            }
            case 7: {
                pickCount = 9;
                pickRange = 2;
                break;
            }
            case 8: {
                pickCount = 11;
                pickRange = 2;
                break;
            }
            case 9: {
                pickCount = 13;
                pickRange = 2;
                break;
            }
            case 10: {
                pickCount = 15;
                pickRange = 2;
                break;
            }
            case 11: {
                pickCount = 17;
                pickRange = 3;
                break;
            }
            case 12: {
                pickCount = 19;
                pickRange = 3;
                break;
            }
            case 13: {
                pickCount = 21;
                pickRange = 3;
                break;
            }
            case 14: {
                pickCount = 23;
                pickRange = 4;
                break;
            }
            case 15: 
            case 16: {
                pickCount = 24;
                pickRange = 4;
                break;
            }
            case 17: {
                pickCount = 2;
                pickRange = 4;
            }
        }
        int tmp = 0;
        // A fresh array, so counts from an earlier call don't accumulate.
        pickCounts = new int[5];
        pickedCount = tmp;
        for (tmp = 0; tmp < pickCount; ++tmp) {
            // Each pick adds one to the count of the type that RandomUtil returns for pickRange;
            // for example, level 8 draws 11 picks with a range of 2.
            lastType = RandomUtil.nextInt(pickRange);
            int[] counts = pickCounts;
            int type = lastType;
            counts[type] = counts[type] + 1;
            ++pickedCount;
        }
    }

    public static final int getPickCount() {
        int count = 0;
        // State 0 reports the picks drawn by generatePicks, or a fixed 7 at level 0. States 1 and
        // 2 report generateLevel's unit total, and any other state reports 0.
        switch (state) {
            case 0: {
                count = level == 0 ? 7 : pickedCount;
                break;
            }
            case 1: 
            case 2: {
                count = pickedTotal;
            }
        }
        return count;
    }
}
