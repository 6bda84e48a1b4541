package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Saved ints, one record store a key, so that they outlive a restart of the game.
 */
public class SettingsStore {

    /** Returns the int saved under key, or -1 when nothing is saved. */
    public static int getInt(String key) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, false);
            byte[] b = store.getRecord(1);
            store.closeRecordStore();
            return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
        } catch (Exception e) {
            return -1;
        }
    }

    public static void putInt(String key, int value) {
        byte[] b = { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(b, 0, 4);
            } else {
                store.setRecord(1, b, 0, 4);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
