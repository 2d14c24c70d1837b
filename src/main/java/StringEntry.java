/**
 * One labeled entry of a StringTable: the label text, its length and the byte value stored with it
 * (an answer's score; 0 for the trailing strings).
 */
final class StringEntry {

    public char[] text;
    public int length;
    public int score;
}
