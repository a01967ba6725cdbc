import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The search's matching on pages of its own (src/test/resources/t): tatweel and marks inside a
 * word are skipped but highlighted, and a word cut by a page's end is not a match.
 */
public class SearchRulesTest {

	@Test
	public void skippedCodesAreJumpedAndAMatchNeverSpansTwoPages() {
		Host.startToMenu();
		// page 1 ends with the word's first two codes, page 2 starts with its last two and then
		// holds the word with a tatweel and a mark inside it, at byte 4
		MainCanvas.settingsText = "/t/";
		MainCanvas.selectedLevel = 2;
		Host.open(3);
		while ((Integer) Host.field(MainCanvas.pauseScreen, "valueCount") >= 0) Host.key('*');
		Host.keys(SearchTest.WORD_KEYS);
		Host.key(Host.RIGHT_SOFT);
		assertEquals(2, Host.intField(MainCanvas.listScreen, "pageNumber"));
		// the match starts at byte 4 and covers its 6 codes
		assertEquals(4 + 1 + 6, Host.intField(MainCanvas.listScreen, "scriptIndex"));
		int[] screen = Host.screen();
		int width = 0;
		int y = Theme.marginY + MainCanvas.listScreen.renderer.lineHeight + 1;
		for (int x = 0; x < MainCanvas.screenWidth; x++)
			if ((screen[y * MainCanvas.screenWidth + x] & 0xFFFFFF) == Theme.dimColor) width++;
		int wordWidth = 0;
		for (int code : new int[] { 99, 85, 28, 125, 6, 21 }) wordWidth += MainCanvas.listScreen.renderer.glyphWidths[code];
		assertEquals(wordWidth, width);
	}
}
