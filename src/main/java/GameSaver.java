/*
 * Saves and restores game progress as one record in a named MIDP record store. saveGame deletes
 * the store and uses writeState to serialise score, money, spawner state, upgrade arrays, weapon
 * stats, projectile settings and player stats. It then adds the bytes as a single record, and
 * loadGame feeds the first record to readState, which reads the fields in the same order. The
 * bytes carry no header or lengths, so reading relies on every array having the same length at
 * load as at save. Exceptions are swallowed throughout, so a failure leaves state partly written
 * or partly restored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameSaver
{

    private static RecordStore recordStore = null;

    /**
     * Writes fields in a fixed order that readState mirrors exactly, so adding or moving a field
     * here needs the same change there. An exception stops writing midway, and saveGame still
     * stores the truncated bytes.
     */
    private void writeState(DataOutputStream os)
    {
        try
        {
            os.writeInt(Hud.getTotalScore());
            os.writeInt(Hud.getTotalMoney());

            os.writeInt(Spawner.mode);
            os.writeInt(Spawner.level);

            writeIntArray(Upgrades.weaponLevels, os);
            writeIntArray(Upgrades.modLevels, os);
            writeIntArray(Upgrades.coreLevels, os);
            writeIntArray(Upgrades.armorLevels, os);
            writeIntArray(Upgrades.bodyLevels, os);
            writeIntArray(Upgrades.chassisLevels, os);

            for (boolean b : Upgrades.unlocked) {
                os.writeBoolean(b);
            }

            // Written row by row, matching the nested loops in readState.
            for (int i = 0; i < WeaponStats.values.length; i++) {
                for (int j = 0; j < WeaponStats.values[i].length; j++) {
                    os.writeInt(WeaponStats.values[i][j]);
                }
            }

            os.writeInt(Hero.speedBonus);
            os.writeInt(ProjectileManager.hitEffect);
            os.writeInt(ProjectileManager.hitMargin);
            os.writeInt(ProjectileManager.zapLevel);
            os.writeInt(ProjectileManager.zapDuration);
            os.writeInt(ProjectileManager.fireDelay);
            os.writeInt(ProjectileManager.shotSlots);

            // This int, taken from Hero.getMaxLife(), is the one readState later passes to
            // player.setLife().
            os.writeInt(Hero.getMaxLife());

            os.writeInt(MainCanvas.player.getAttackStage());
            os.writeInt(MainCanvas.player.getLifeLossPercent());
            os.writeInt(MainCanvas.player.getArmorPercent());

        }
        catch (Exception e)
        {
        }
    }

    private static void writeIntArray(int[] values, DataOutputStream os) throws IOException
    {
        for (int value : values) {
            os.writeInt(value);
        }
    }

    public final void saveGame(String aName)
    {
        // Deleting first leaves the new store holding only this record, which loadGame's read of
        // the first record depends on.
        deleteStore(aName);
        try
        {
            recordStore = RecordStore.openRecordStore(aName, true);

            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            writeState(d);
            byte[] data = b.toByteArray();
            recordStore.addRecord(data, 0, data.length);

            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
        }
        finally
        {
            // Closes again in case the try failed before its own close; any error from this close
            // is ignored.
            if (recordStore != null)
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception ex) {}
        }
    }

    /**
     * Errors, such as the store not existing, are ignored.
     */
    public static void deleteStore(String aName)
    {
        try
        {
            RecordStore.deleteRecordStore(aName);
        }
        catch (Exception e)
        {
        }
    }

    private static void readState(DataInputStream d)
    {
        try
        {
            // Java evaluates arguments left to right, so the first int read (score) becomes the
            // first argument and the second (money) the second.
            Hud.restore(d.readInt(), d.readInt());

            Spawner.mode = d.readInt();
            Spawner.level = d.readInt();

            // Each count comes from the current array length, not from the data, so it must match
            // what was saved.
            for (int i = 0; i < Upgrades.weaponLevels.length; i++) {
                Upgrades.weaponLevels[i] = d.readInt();
            }
            for (int i = 0; i < Upgrades.modLevels.length; i++) {
                Upgrades.modLevels[i] = d.readInt();
            }
            for (int i = 0; i < Upgrades.coreLevels.length; i++) {
                Upgrades.coreLevels[i] = d.readInt();
            }
            for (int i = 0; i < Upgrades.armorLevels.length; i++) {
                Upgrades.armorLevels[i] = d.readInt();
            }
            for (int i = 0; i < Upgrades.bodyLevels.length; i++) {
                Upgrades.bodyLevels[i] = d.readInt();
            }
            for (int i = 0; i < Upgrades.chassisLevels.length; i++) {
                Upgrades.chassisLevels[i] = d.readInt();
            }

            for (int i = 0; i < Upgrades.unlocked.length; i++) {
                Upgrades.unlocked[i] = d.readBoolean();
            }

            for (int i = 0; i < WeaponStats.values.length; i++) {
                for (int j = 0; j < WeaponStats.values[i].length; j++) {
                    WeaponStats.values[i][j] = d.readInt();
                }
            }

            Hero.speedBonus = d.readInt();
            ProjectileManager.hitEffect = d.readInt();
            ProjectileManager.hitMargin = d.readInt();
            ProjectileManager.zapLevel = d.readInt();
            ProjectileManager.zapDuration = d.readInt();
            ProjectileManager.fireDelay = d.readInt();
            ProjectileManager.shotSlots = d.readInt();
            // Runs only after every projectile setting has been read back.
            ProjectileManager.resetChains();

            MainCanvas.player.setLife(d.readInt());
            MainCanvas.player.setAttackStage(d.readInt());
            MainCanvas.player.setLifeLossPercent(d.readInt());
            MainCanvas.player.setArmorPercent(d.readInt());
        }
        catch (Exception e)
        {
        }
    }

    public final void loadGame(String aName)
    {
        try
        {
            recordStore = RecordStore.openRecordStore(aName, false);

            // With no filter or comparator the order is unspecified, but saveGame leaves just one
            // record. An empty store makes nextRecordId throw, and the catch then leaves the game
            // state untouched.
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            int recordId = re.nextRecordId();

            byte[] data = recordStore.getRecord(recordId);
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));

            readState(d);

            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (recordStore != null)
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception ex) {}
        }
    }

    /**
     * Returns true only when the store exists and holds at least one record; opening without
     * create makes a missing store throw, which gives false. The shared recordStore field is
     * cleared afterwards.
     */
    public static boolean hasSavedGame(String aName)
    {
        boolean ret = false;
        try
        {
            recordStore = RecordStore.openRecordStore(aName, false);

            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);

            ret = re.numRecords() > 0;
            recordStore.closeRecordStore();
            recordStore = null;
            System.gc();
        }
        catch (Exception e)
        {
            ret = false;
        }
        finally
        {
            if (recordStore != null)
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception ex) {}
        }
        recordStore = null;
        System.gc();

        return ret;
    }
}
