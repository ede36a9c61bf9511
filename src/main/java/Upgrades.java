/**
 * Tracks purchases for six upgrade categories: which categories are unlocked, and for each slot
 * its level, level cap and price. buy is the entry point. For a locked category it only tries to
 * unlock it for a fixed price. For an unlocked one it raises the chosen slot by one level, charges
 * through Hud and changes a value in WeaponStats, Hero, ProjectileManager or the player object.
 * All state is static and shared; initUnlocks opens categories 0 and 5, and resetLevels zeroes the
 * level counters.
 */
public final class Upgrades {
    /**
     * Indexed by category; entries 1 and 2 equal the prices buy charges to unlock those
     * categories, but buy uses literal amounts, so a price change has to be made in both places.
     */
    public static final int[] unlockCosts = {0, 4000, 6000, 0, 0};
    /**
     * Each category has three parallel arrays indexed by slot: MaxLevels caps the count in Levels
     * and Costs is the flat price of every level, so a slot's price does not rise with its level.
     */
    public static final int[] weaponMaxLevels = new int[]{4, 4, 4, 4};
    /**
     * The level arrays are not final because resetLevels swaps in new arrays; code holding a
     * reference to an old array will not see the reset.
     */
    public static int[] weaponLevels = new int[]{0, 0, 0, 0};
    public static final int[] weaponCosts = new int[]{700, 350, 500, 1000};
    public static final int[] modMaxLevels = new int[]{4, 3, 3, 3, 3};
    public static int[] modLevels = new int[]{0, 0, 0, 0, 0};
    public static final int[] modCosts = new int[]{500, 1000, 1000, 500, 800};
    public static final int[] coreMaxLevels = new int[]{4, 4, 3, 3, 3, 3};
    public static int[] coreLevels = new int[]{0, 0, 0, 0, 0, 0};
    public static final int[] coreCosts = new int[]{1000, 900, 700, 1500, 2000, 4000};
    public static final int[] armorMaxLevels = new int[]{4, 3, 3, 3};
    public static int[] armorLevels = new int[]{0, 0, 0, 0};
    public static final int[] armorCosts = new int[]{1000, 350, 1500, 1200};
    public static final int[] bodyMaxLevels = new int[]{4, 3, 3};
    public static int[] bodyLevels = new int[]{0, 0, 0};
    public static final int[] bodyCosts = new int[]{1000, 350, 1200};
    public static final int[] chassisMaxLevels = new int[]{5, 3, 5, 5, 3, 3};
    public static int[] chassisLevels = new int[]{0, 0, 0, 0, 0, 0};
    public static final int[] chassisCosts = new int[]{2000, 5000, 3000, 3000, 2000, 2000};
    public static String damageLabel = "Damage";
    public static String splashDamageLabel = "Splash damage";
    public static String rangeLabel = "Range";
    public static String splashRangeLabel = "Splash range";
    public static String boltDamageLabel = "Bolt damage";
    public static String unconsciousTimeLabel = "Unconscious time";
    public static String chargingTimeLabel = "Charging time";
    public static String boltCountLabel = "Bolt count";
    public static String speedLabel = "Speed";
    public static String coolingLabel = "Cooling";
    public static String healthLabel = "Health";
    public static String armorLabel = "Armor";
    public static String physicalResLabel = "Physical res.";
    public static String acidResLabel = "Acid res.";
    public static String mediumGunsLabel = "Medium guns";
    public static String bigGunsLabel = "Big guns";
    public static String priceLabel = "Price: ";
    /**
     * One flag per category 0–5, all false until initUnlocks runs.
     */
    public static boolean[] unlocked = new boolean[6];

    public static final void resetLevels()
    {
        // The new zeroed arrays have the same lengths as the cap arrays. Stat changes already
        // applied by buy are not reverted here.
        weaponLevels = new int[]{0, 0, 0, 0};
        modLevels = new int[]{0, 0, 0, 0, 0};
        coreLevels = new int[]{0, 0, 0, 0, 0, 0};
        armorLevels = new int[]{0, 0, 0, 0};
        bodyLevels = new int[]{0, 0, 0};
        chassisLevels = new int[]{0, 0, 0, 0, 0, 0};
    }

    public static final void initUnlocks()
    {
        // Replaces the array so every category is locked, then opens categories 0 and 5 without
        // any payment.
        unlocked = new boolean[6];
        unlocked[0] = true;
        unlocked[5] = true;
    }

    public static final boolean isUnlocked(int category)
    {
        // Throws ArrayIndexOutOfBoundsException for a category outside 0–5.
        return unlocked[category];
    }

    // Categories 3 and 4 stay locked
    private static void unlock(int category)
    {
        if ((category != 3) && (category != 4))
        {
            unlocked[category] = true;
        }
    }

    private static void notEnoughMoney()
    {
        // Vibrates and shows the message with the current game state passed along; no money or
        // level changes.
        Vibration.play(new int[] {33});
        MainCanvas.showMessage("Insufficient money.", MainCanvas.gameState);
    }

    // Unlocks a locked category, or buys the next level of one of its upgrades
    public static final void buy(int category, int slot, int cash)
    {

        // A negative slot is clamped to 0. A slot past the end of the category's arrays is not
        // checked on the purchase path and throws.
        if (slot < 0)
        {
            slot = 0;
        }

        // For a locked category the call only tries to unlock it and then returns, so slot is
        // ignored and nothing is bought in the same call.
        if (!unlocked[category])
        {
            switch (category)
            {
                case 0:
                    // A locked category 0 ends with no change, whatever the slot.
                    if (slot >= weaponMaxLevels.length)
                    {
                        return;
                    }

                    break;

                case 1:
                    // cash is the value passed in, not read from Hud. With cash 3500 the
                    // difference is -500, so the message shows and the category stays locked. With
                    // cash 4000 it unlocks and Hud.addMoney(-4000) takes the price.
                    if ((cash - 4000) < 0)
                    {
                        notEnoughMoney();
                    }
                    else
                    {
                        unlock(1);
                        Hud.addMoney(-4000);
                    }

                    break;

                case 2:
                    if ((cash - 6000) < 0)
                    {
                        notEnoughMoney();
                    }
                    else
                    {
                        unlock(2);
                        Hud.addMoney(-6000);
                    }

                    break;

                case 3:
                    if (cash < 0)
                    {
                        notEnoughMoney();
                    }
                    else
                    {
                        unlock(3);
                        Hud.addMoney(0);
                    }

                    break;

                case 4:
                    if (cash < 0)
                    {
                        notEnoughMoney();
                    }
                    else
                    {
                        unlock(4);
                        Hud.addMoney(0);
                    }

                    break;
            }

            return;
        }

        // Each case checks the price, then the cap, then charges, increments and applies the
        // slot's effect. After the locked branch has returned, the unlocked test in each case is
        // already true.
        switch (category)
        {
            case 0:
                if (unlocked[0])
                {
                    // Money is checked before the cap, so a slot at its maximum with too little
                    // cash still triggers the message. With enough cash a maxed slot exits
                    // silently with nothing charged.
                    if ((cash - weaponCosts[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (weaponLevels[slot] >= weaponMaxLevels[slot])
                        {
                            break;
                        }

                        // Example: weapon slot 1 costs 350. With cash 500 the check gives 150,
                        // level 0 becomes 1, Hud is charged 350 and stat 4 of weapon 0 rises by
                        // 20.
                        Hud.addMoney(-weaponCosts[slot]);
                        weaponLevels[slot]++;
                    }

                    // Each level adds a fixed step to the current value, so effects stack
                    // linearly: four levels of slot 0 add 60 in total.
                    switch (slot)
                    {
                        case 0:
                            WeaponStats.set(0, 1, WeaponStats.getStat(0, 1) + 15);

                            break;

                        case 1:
                            WeaponStats.set(0, 4, WeaponStats.getStat(0, 4) + 20);

                            break;

                        case 2:
                            // This slot lowers the stored value; four levels take 160 off.
                            WeaponStats.set(0, 3, WeaponStats.getStat(0, 3) - 40);

                            break;

                        case 3:
                            Hero.speedBonus += 2;

                            break;
                    }
                }

                break;

            case 1:
                if (unlocked[1])
                {
                    if ((cash - modCosts[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (modLevels[slot] >= modMaxLevels[slot])
                        {
                            break;
                        }

                        Hud.addMoney(-modCosts[slot]);
                        modLevels[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            WeaponStats.set(1, 1, WeaponStats.getStat(1, 1) + 12);

                            break;

                        case 1:
                            ProjectileManager.hitEffect += 5;

                            break;

                        case 2:
                            ProjectileManager.hitMargin++;

                            break;

                        case 3:
                            WeaponStats.set(1, 4, WeaponStats.getStat(1, 4) + 10);

                            break;

                        case 4:
                            // Each level subtracts 200, so the three allowed levels take 600 off
                            // in total.
                            WeaponStats.set(1, 3, WeaponStats.getStat(1, 3) - 200);

                            break;
                    }
                }

                break;

            case 2:
                if (unlocked[2])
                {
                    if ((cash - coreCosts[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (coreLevels[slot] >= coreMaxLevels[slot])
                        {
                            break;
                        }

                        Hud.addMoney(-coreCosts[slot]);
                        coreLevels[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            ProjectileManager.zapLevel += 2;

                            break;

                        case 1:
                            WeaponStats.set(2, 1, WeaponStats.getStat(2, 1) + 350);

                            break;

                        case 2:
                            WeaponStats.set(2, 4, WeaponStats.getStat(2, 4) + 500);

                            break;

                        case 3:
                            ProjectileManager.zapDuration += 1000;

                            break;

                        case 4:
                            // Each level lowers fireDelay by 10, so the cap of 3 levels takes 30
                            // off.
                            ProjectileManager.fireDelay -= 10;

                            break;

                        case 5:
                            ProjectileManager.shotSlots++;

                            break;
                    }

                    // Runs after every core purchase, whatever the slot, once the new value has
                    // been applied.
                    ProjectileManager.resetChains();
                }

                break;

            case 3:
                if (unlocked[3])
                {
                    if ((cash - armorCosts[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (armorLevels[slot] >= armorMaxLevels[slot])
                        {
                            break;
                        }

                        Hud.addMoney(-armorCosts[slot]);
                        armorLevels[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            WeaponStats.set(3, 1, WeaponStats.getStat(3, 1) + 60);

                            break;

                        case 1:
                            // Each armor level of this slot lowers stat 3 of weapon 3 by 50.
                            WeaponStats.set(3, 3, WeaponStats.getStat(3, 3) - 50);

                            break;

                        case 2:
                            Hero.damageBonus += 10;

                            break;

                        case 3:
                            WeaponStats.set(3, 4, WeaponStats.getStat(3, 4) + 30);

                            break;
                    }
                }

                break;

            case 4:
                if (unlocked[4])
                {
                    if ((cash - bodyCosts[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (bodyLevels[slot] >= bodyMaxLevels[slot])
                        {
                            break;
                        }

                        Hud.addMoney(-bodyCosts[slot]);
                        bodyLevels[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            WeaponStats.set(4, 1, WeaponStats.getStat(4, 1) + 60);

                            break;

                        case 1:
                            // Each level lowers stat 3 of weapon 4 by 60; three levels take 180
                            // off.
                            WeaponStats.set(4, 3, WeaponStats.getStat(4, 3) - 60);

                            break;

                        case 2:
                            WeaponStats.set(4, 4, WeaponStats.getStat(4, 4) + 60);

                            break;
                    }
                }

                break;

            case 5:
                if (unlocked[5])
                {
                    if ((cash - chassisCosts[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (chassisLevels[slot] >= chassisMaxLevels[slot])
                        {
                            break;
                        }

                        Hud.addMoney(-chassisCosts[slot]);
                        chassisLevels[slot]++;
                    }

                    // Chassis slots 4 and 5 have caps and prices but no case here, so buying them
                    // only charges money and raises the counter.
                    switch (slot)
                    {
                        case 0:
                            // Sets life to Hero.getMaxLife() plus 400 on every level rather than
                            // adding 400 to the current life.
                            MainCanvas.player.setLife(Hero.getMaxLife() + 400);

                            break;

                        case 1:
                            MainCanvas.player.setAttackStage(MainCanvas.player.getAttackStage() + 1);

                            break;

                        case 2:
                            // Each level adds 7 to the current percentage read back from the
                            // player; five levels add 35.
                            MainCanvas.player.setLifeLossPercent(MainCanvas.player.getLifeLossPercent() + 7);

                            break;

                        case 3:
                            MainCanvas.player.setArmorPercent(MainCanvas.player.getArmorPercent() + 7);

                            break;
                    }
                }

                break;
        }
    }
}
