import javax.microedition.rms.RecordStore;

/**
 * One billing point: the full-game unlock ("open"), an item pack or the save feature. It counts
 * the paid parts (SMS messages or an SDK order) against the number the point needs, and keeps the
 * count in RMS, because nothing else remembers that "open" was paid.
 */
public final class Button {
    // Prefix of the record store that keeps the count of one point, by name.
    private static final String STORE = "BTN_";

    // Parts paid so far.
    public int count;
    // Parts the point needs: 1 for the items, the screen ratio for "open" (0 in a standard build,
    // so that point is paid from the start).
    public final int total;
    // Record store key; "zhangda" is used by two points, which then share one record.
    private final String name;

    // The prompt lines are accepted as the callers pass them; nothing reads them yet.
    public Button(String name, byte total, byte count, String[] lines) {
        this.name = name;
        this.total = total;
        this.count = count;
    }

    // loads the count saved by an earlier run, if there is one
    public void init() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE + name, false);
            try {
                if (store.getNumRecords() > 0) {
                    // Only record 1 is used; its single byte is the count.
                    count = store.getRecord(1)[0];
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // no saved count yet: keep the initial one
        }
    }

    // counts one paid part and saves it; true once every part is paid
    public boolean advance() {
        // count never goes past total, so calls after the last part only save again.
        if (count < total) {
            count++;
        }
        save();
        // With total 0 this is true from the first call, as isBusy() is.
        return count >= total;
    }

    // starts over after a consumable was granted, so it can be bought again
    public void reset() {
        count = 0;
        save();
    }

    // true when every part is paid
    public boolean isBusy() {
        return count >= total;
    }

    private void save() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE + name, true);
            try {
                byte[] data = { (byte) count };
                // The first save creates record 1; later saves overwrite it.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, 1);
                } else {
                    store.setRecord(1, data, 0, 1);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // the count then lasts only until the game is closed
        }
    }
}
