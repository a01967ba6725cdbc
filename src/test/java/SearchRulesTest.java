import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The search's matching on pages of its own (src/test/resources/t): tatweel and marks inside a
 * word are skipped but highlighted, a word cut by a page's end is not a match, and a match that
 * starts inside a failed partial match or right after a match is found.
 */
public class SearchRulesTest {

	// searches the test pages 1 to lastPage for the book's word
	private static void searchTestPages(int lastPage) {
		Host.startToMenu();
		MainCanvas.pagePrefix = "/t/";
		MainCanvas.lastPage = lastPage;
		// Opens the search and deletes the letters left by earlier tests. valueCount is one less
		// than the number of letters, so -1 means none are left.
		Host.open(3);
		while ((Integer) Host.field(MainCanvas.searchScreen, "valueCount") >= 0) Host.key('*');
		Host.keys(SearchTest.WORD_KEYS);
		Host.key(Host.RIGHT_SOFT);
	}

	private static int searchIndex() {
		return Host.intField(MainCanvas.readerScreen, "searchIndex");
	}

	@Test
	public void skippedCodesAreJumpedAndAMatchNeverSpansTwoPages() {
		// page 1 ends with the word's first two codes, page 2 starts with its last two and then
		// holds the word with a tatweel and a mark inside it, at byte 4
		searchTestPages(2);
		// The word cut by page 1's end is not a match, so the first match is on page 2.
		assertEquals(2, Host.intField(MainCanvas.readerScreen, "pageNumber"));
		// the match starts at byte 4 and covers its 6 codes; the next search resumes after them
		assertEquals(4 + 6, searchIndex());
		int[] screen = Host.screen();
		int width = 0;
		int y = Theme.marginY + MainCanvas.readerScreen.renderer.lineHeight + 1;
		for (int x = 0; x < MainCanvas.screenWidth; x++)
			if ((screen[y * MainCanvas.screenWidth + x] & 0xFFFFFF) == Theme.dimColor) width++;
		int wordWidth = 0;
		// The six codes include the tatweel and the mark, so the highlight must cover them as well
		// as the word's four letters.
		for (int code : new int[] { 99, 85, 28, 125, 6, 21 }) wordWidth += MainCanvas.readerScreen.renderer.glyphWidths[code];
		assertEquals(wordWidth, width);
	}

	@Test
	public void matchesInsideAFailedPartialMatchAndRightAfterAMatchAreFound() {
		// page 3 holds the word's first code, then the word at byte 2 and again at byte 6
		searchTestPages(3);
		// The first press found the match on page 2; this one moves to page 3.
		Host.key(Host.RIGHT_SOFT);
		assertEquals(3, Host.intField(MainCanvas.readerScreen, "pageNumber"));
		// The index is the match start plus the word's 4 codes. The match at byte 2 starts inside
		// the partial match that began with the lone first code.
		assertEquals(2 + 4, searchIndex());
		Host.key(Host.RIGHT_SOFT);
		// This match starts right where the last one ended, so resuming there must not skip it.
		assertEquals(6 + 4, searchIndex());
	}
}
