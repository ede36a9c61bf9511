public final class Upgrades {
    public static final int[] unlockPrices = {0, 4000, 6000, 0, 0};
    public static final int[] maxLevels0 = new int[]{4, 4, 4, 4};
    public static int[] levels0 = new int[]{0, 0, 0, 0};
    public static final int[] prices0 = new int[]{700, 350, 500, 1000};
    public static final int[] maxLevels1 = new int[]{4, 3, 3, 3, 3};
    public static int[] levels1 = new int[]{0, 0, 0, 0, 0};
    public static final int[] prices1 = new int[]{500, 1000, 1000, 500, 800};
    public static final int[] maxLevels2 = new int[]{4, 4, 3, 3, 3, 3};
    public static int[] levels2 = new int[]{0, 0, 0, 0, 0, 0};
    public static final int[] prices2 = new int[]{1000, 900, 700, 1500, 2000, 4000};
    public static final int[] maxLevels3 = new int[]{4, 3, 3, 3};
    public static int[] levels3 = new int[]{0, 0, 0, 0};
    public static final int[] prices3 = new int[]{1000, 350, 1500, 1200};
    public static final int[] maxLevels4 = new int[]{4, 3, 3};
    public static int[] levels4 = new int[]{0, 0, 0};
    public static final int[] prices4 = new int[]{1000, 350, 1200};
    public static final int[] maxLevels5 = new int[]{5, 3, 5, 5, 3, 3};
    public static int[] levels5 = new int[]{0, 0, 0, 0, 0, 0};
    public static final int[] prices5 = new int[]{2000, 5000, 3000, 3000, 2000, 2000};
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
    public static boolean[] unlocked = new boolean[6];

    public static final void resetLevels()
    {
        levels0 = new int[]{0, 0, 0, 0};
        levels1 = new int[]{0, 0, 0, 0, 0};
        levels2 = new int[]{0, 0, 0, 0, 0, 0};
        levels3 = new int[]{0, 0, 0, 0};
        levels4 = new int[]{0, 0, 0};
    }

    public static final void resetUnlocked()
    {
        unlocked = new boolean[6];
        unlocked[0] = true;
        unlocked[5] = true;
    }

    public static final boolean isUnlocked(int category)
    {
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
        Sound.play(new int[] {33});
        Game.showMessage("Insufficient money.", Game.alertStyle);
    }

    // Unlocks a locked category, or buys the next level of one of its upgrades
    public static final void buy(int category, int slot, int cash)
    {
        new StringBuffer().append("1: ").append(category).toString();
        new StringBuffer().append("1: ").append(slot).toString();

        if (slot < 0)
        {
            slot = 0;
        }

        if (!unlocked[category])
        {
            switch (category)
            {
                case 0:
                    if (slot >= maxLevels0.length)
                    {
                        return;
                    }

                    break;

                case 1:
                    if ((cash - 4000) < 0)
                    {
                        notEnoughMoney();
                    }
                    else
                    {
                        unlock(1);
                        Money.add(-4000);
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
                        Money.add(-6000);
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
                        Money.add(0);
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
                        Money.add(0);
                    }

                    break;
            }

            return;
        }

        switch (category)
        {
            case 0:
                if (unlocked[0])
                {
                    if ((cash - prices0[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (levels0[slot] >= maxLevels0[slot])
                        {
                            break;
                        }

                        Money.add(-prices0[slot]);
                        levels0[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            WeaponStats.set(0, 1, WeaponStats.get(0, 1) + 15);

                            break;

                        case 1:
                            WeaponStats.set(0, 4, WeaponStats.get(0, 4) + 20);

                            break;

                        case 2:
                            WeaponStats.set(0, 3, WeaponStats.get(0, 3) - 40);

                            break;

                        case 3:
                            Stats.speedBonus += 2;

                            break;
                    }
                }

                break;

            case 1:
                if (unlocked[1])
                {
                    if ((cash - prices1[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (levels1[slot] >= maxLevels1[slot])
                        {
                            break;
                        }

                        Money.add(-prices1[slot]);
                        levels1[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            WeaponStats.set(1, 1, WeaponStats.get(1, 1) + 12);

                            break;

                        case 1:
                            WeaponEffects.hitEffect += 5;

                            break;

                        case 2:
                            WeaponEffects.hitMargin++;

                            break;

                        case 3:
                            WeaponStats.set(1, 4, WeaponStats.get(1, 4) + 10);

                            break;

                        case 4:
                            WeaponStats.set(1, 3, WeaponStats.get(1, 3) - 200);

                            break;
                    }
                }

                break;

            case 2:
                if (unlocked[2])
                {
                    if ((cash - prices2[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (levels2[slot] >= maxLevels2[slot])
                        {
                            break;
                        }

                        Money.add(-prices2[slot]);
                        levels2[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            WeaponEffects.zapLevel += 2;

                            break;

                        case 1:
                            WeaponStats.set(2, 1, WeaponStats.get(2, 1) + 350);

                            break;

                        case 2:
                            WeaponStats.set(2, 4, WeaponStats.get(2, 4) + 500);

                            break;

                        case 3:
                            WeaponEffects.zapDuration += 1000;

                            break;

                        case 4:
                            WeaponEffects.fireDelay -= 10;

                            break;

                        case 5:
                            WeaponEffects.shotSlots++;

                            break;
                    }

                    WeaponEffects.refresh();
                }

                break;

            case 3:
                if (unlocked[3])
                {
                    if ((cash - prices3[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (levels3[slot] >= maxLevels3[slot])
                        {
                            break;
                        }

                        Money.add(-prices3[slot]);
                        levels3[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            WeaponStats.set(3, 1, WeaponStats.get(3, 1) + 60);

                            break;

                        case 1:
                            WeaponStats.set(3, 3, WeaponStats.get(3, 3) - 50);

                            break;

                        case 2:
                            Stats.damageBonus += 10;

                            break;

                        case 3:
                            WeaponStats.set(3, 4, WeaponStats.get(3, 4) + 30);

                            break;
                    }
                }

                break;

            case 4:
                if (unlocked[4])
                {
                    if ((cash - prices4[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (levels4[slot] >= maxLevels4[slot])
                        {
                            break;
                        }

                        Money.add(-prices4[slot]);
                        levels4[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            WeaponStats.set(4, 1, WeaponStats.get(4, 1) + 60);

                            break;

                        case 1:
                            WeaponStats.set(4, 3, WeaponStats.get(4, 3) - 60);

                            break;

                        case 2:
                            WeaponStats.set(4, 4, WeaponStats.get(4, 4) + 60);

                            break;
                    }
                }

                break;

            case 5:
                if (unlocked[5])
                {
                    if ((cash - prices5[slot]) < 0)
                    {
                        notEnoughMoney();
                        break;
                    }
                    else
                    {
                        if (levels5[slot] >= maxLevels5[slot])
                        {
                            break;
                        }

                        Money.add(-prices5[slot]);
                        levels5[slot]++;
                    }

                    switch (slot)
                    {
                        case 0:
                            Game.player.setLife(Stats.getMaxLife() + 400);

                            break;

                        case 1:
                            Game.player.setAttackStage(Game.player.getAttackStage() + 1);

                            break;

                        case 2:
                            Game.player.setLifeLossPercent(Game.player.getLifeLossPercent() + 7);

                            break;

                        case 3:
                            Game.player.setArmorPercent(Game.player.getArmorPercent() + 7);

                            break;
                    }
                }

                break;
        }
    }
}
