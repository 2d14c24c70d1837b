import java.io.DataInputStream;
import java.io.IOException;

final class StringTable {

    public StringTable() {
        stringChars = null;
    }

    /**
     * Reads skipCount unused sections, then one used one: a string, a byte count of labeled pairs,
     * and 7 more strings.
     */
    final void readTable(DataInputStream in, int skipCount) throws IOException {
        // skip the sections that are not used
        for (int section = 0; section < skipCount; section++) {
            in.readUTF();

            byte count = in.readByte();
            // A byte count is signed, so a count above 127 reads as negative and its loop runs
            // zero times.
            for (int pair = 0; pair < count; pair++) {
                in.readUTF();
                in.readByte();
            }
            for (int i = 0; i < 7; i++) {
                in.readUTF();
            }
        }
        stringChars = in.readUTF().toCharArray();
        byte entryCount = in.readByte();
        // Entries past entryCount are the 7 trailing strings, stored with value 0.
        entries = new StringEntry[entryCount + 7];
        for (int k = 0; k < entryCount + 7; k++) {
            if (k < entryCount) {
                String label = in.readUTF();
                byte score = in.readByte();
                entries[k] = new StringEntry();
                entries[k].score = score;
                entries[k].text = label.toCharArray();
                entries[k].length = label.length();
            } else {
                String label = in.readUTF();
                entries[k] = new StringEntry();
                entries[k].score = 0;
                entries[k].text = label.toCharArray();
                entries[k].length = label.length();
            }
        }

    }

    /**
     * Reads one record as the server sends it (readItems/readItem): a version int, then the record
     * itself with no sections to skip.
     */
    final void read(DataInputStream in) throws IOException {
        version = in.readInt();
        readTable(in, 0);
    }

    /** Server-side version of a record read by read(); readTable leaves it at 0. */
    public int version;
    public StringEntry[] entries;
    public char[] stringChars;
    public static int[] offsets;
}
