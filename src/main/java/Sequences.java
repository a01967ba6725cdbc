/**
 * The UI texts as glyph codes of the font's code page, in reading order.
 */
public final class Sequences {

	/**
	 * Each array is drawn whole, because callers pass length - 1 as the last index. No end marker
	 * is stored.
	 */
	static int[] words1 = { 59, 108, 6, 49, 113, 151, 63, 92, 40, 114, 151, 49, 5, 151, 15, 5, 49, 45, 151, 99, 112, 124, 46 }; // enter the page number
	/**
	 * The same codes as item2, but a separate array: changing one leaves the other as it was.
	 */
	static int[] words2 = { 49, 91, 28, 110, 151, 23, 114, 151, 63, 92, 40, 114 }; // go to page (title)
	/**
	 * The same codes as item1, in a separate array.
	 */
	static int[] words3 = { 91, 116, 50, 55, 26, 151, 107, 72, 6, 103, 22 }; // contents (title)
	static int[] words4 = { 107, 112, 16, 121, 151, 5, 63, 104, 122 }; // main menu (title)
	static int[] words5 = { 139, 124, 6, 107, 98, 151, 5, 49, 55, 6, 101, 151, 59, 46, 255 }; // SMS sent
	static int[] words6 = { 99, 104, 108, 114, 151, 49, 5, 151, 23, 6, 151, 63, 92, 40, 114, 151, 99, 104, 124, 46, 151, 23, 112, 16, 123, 56, 124, 46 }; // type the word with the keypad
	static int[] words7 = { 79, 24, 6, 49, 25, 151, 139, 124, 46, 5, 151, 111, 60, 46, 255 }; // phrase not found
	/**
	 * The same codes as key2 and item3; each is its own array.
	 */
	static int[] words8 = { 35, 56, 28, 36, 16 }; // search (title)
	static int[] words9 = { 5, 49, 55, 6, 101, 151, 139, 124, 6, 107, 98, 151, 107, 108, 100, 110, 151, 111, 60, 46, 255 }; // SMS could not be sent
	// soft-key labels by code (HintPanel.drawSoftKeys)
	static int[] key0 = { 23, 6, 51, 147, 60, 26 }; // back
	/**
	 * HintPanel.labels takes key0 to key7 in this order, so a label's code is its position there.
	 */
	static int[] key1 = { 5, 111, 28, 44, 6, 21 }; // select
	static int[] key2 = { 35, 56, 28, 36, 16 }; // search
	static int[] key3 = { 23, 50, 15 }; // go
	static int[] key4 = { 23, 80, 46, 121 }; // next
	static int[] key5 = { 23, 56, 28, 110 }; // close
	static int[] key6 = { 107, 112, 16 }; // menu
	static int[] key7 = { 47, 43, 124, 50, 113 }; // save
	// the main menu's items
	static int[] item0 = { 5, 45, 5, 107, 114, 151, 107, 72, 6, 103, 80, 114 }; // continue reading
	static int[] item1 = { 91, 116, 50, 55, 26, 151, 107, 72, 6, 103, 22 }; // contents
	static int[] item2 = { 49, 91, 28, 110, 151, 23, 114, 151, 63, 92, 40, 114 }; // go to page
	static int[] item3 = { 35, 56, 28, 36, 16 }; // search
	static int[] item4 = { 27, 112, 76, 124, 108, 6, 25 }; // settings
	static int[] item5 = { 5, 49, 55, 6, 101, 151, 139, 124, 6, 107, 98 }; // send SMS
	static int[] item6 = { 43, 50, 15, 33 }; // exit
}
