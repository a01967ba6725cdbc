import javax.microedition.rms.RecordStore;

/**
 * One item of a contents index (its text codes, the page it opens and its sub-index), and the
 * record store helpers. A record holds a number as its decimal text.
 */
public final class Storage {

	public Storage(int size)
	{
		// The size is the caller's choice. The contents index gives the text one slot more than
		// its length, and that slot stays 0.
		text = new int[size];
	}

	// opens a record store, creating it when it is missing
	static RecordStore openStore(String name)
	{
		try {
			// true creates the store when it is missing. On failure this returns null, and
			// getRecordCount then catches the null call and reports 0.
			return RecordStore.openRecordStore(name, true);
		} catch (Exception ex) {
			return null;
		}
	}

	static int getRecordCount(RecordStore store)
	{
		try {
			// Any failure reads as an empty store, so callers fall back to their defaults.
			return store.getNumRecords();
		} catch (Exception ex) {
			return 0;
		}
	}

	static String getRecord(RecordStore store, int id)
	{
		try {
			return new String(store.getRecord(id));
		} catch (Exception ex) {
			return null;
		}
	}

	static void setRecord(RecordStore store, String value, int id)
	{
		try {
			// The values are decimal digits, one byte each, so length() equals the byte count.
			store.setRecord(id, value.getBytes(), 0, value.length());
		} catch (Exception ex) {}
	}

	static void addRecord(RecordStore store, String value)
	{
		try {
			// A fresh store gives ids from 1 upward in the order records are added.
			store.addRecord(value.getBytes(), 0, value.length());
		} catch (Exception ex) {}
	}

	static void closeStore(RecordStore store)
	{
		try {
			store.closeRecordStore();
		} catch (Exception ex) {}
	}

	int[] text;
	int page, subList;
}
