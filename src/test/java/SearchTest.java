import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Search: typing with multi-tap and touch, shaping, back, and the search across the pages.
 */
public class SearchTest {

	// keys for the word of the book typed as in the data's README, and its codes in the pages
	static final String WORD_KEYS = "888222332";
	static final int[] WORD = { 99, 28, 6, 21 };

	@Before
	public void openSearch() {
		Host.startToMenu();
		Host.open(3);
		// the typed letters outlive the screen: delete what an earlier test typed
		while (typed().length > 0) Host.key('*');
	}

	private static int[] typed() {
		int count = (Integer) Host.field(MainCanvas.searchScreen, "valueCount");
		// valueCount is the index of the last letter and -1 when none are typed, so count + 1
		// letters are copied.
		return Arrays.copyOf((int[]) Host.field(MainCanvas.searchScreen, "values"), count + 1);
	}

	private static int page() {
		return Host.intField(MainCanvas.readerScreen, "pageNumber");
	}

	private static boolean overlay() {
		return (Boolean) Host.field(MainCanvas.readerScreen, "overlayMode");
	}

	// black pixels below the first two text rows: none when only a message is shown
	private static int textBelowTheMessage() {
		int[] screen = Host.screen();
		int count = 0;
		for (int y = Theme.marginY + 2 * MainCanvas.uiFont.lineHeight; y < MainCanvas.screenHeight - Theme.marginY; y++)
			for (int x = 0; x < MainCanvas.screenWidth; x++)
				if ((screen[y * MainCanvas.screenWidth + x] & 0xFFFFFF) == 0) count++;
		return count;
	}

	@Test
	public void multiTapTypesShapedLettersAndDeletionReshapes() {
		assertEquals(3, MainCanvas.screenState);
		Host.keys(WORD_KEYS);
		assertArrayEquals(WORD, typed());
		Host.key('*');
		// '*' deletes the last letter.
		assertArrayEquals(new int[] { 99, 28, 6 }, typed());
		// the medial form left at the end becomes final, the initial one isolated
		Host.key(Host.CLEAR);
		assertArrayEquals(new int[] { 99, 26 }, typed());
		// Right deletes one letter as well.
		Host.key(Host.RIGHT);
		assertArrayEquals(new int[] { 97 }, typed());
	}

	@Test
	public void sameKeyCyclesItsLettersAndWrapsButAPauseStartsANewLetter() {
		// Presses of the same key within the pause replace the letter, so five presses still give
		// one letter.
		Host.keys("33333");
		assertArrayEquals(new int[] { 4 }, typed());
		Host.keys("3");
		assertArrayEquals(new int[] { 7 }, typed());
		// A wait longer than the pause ends the letter, so the next press of the same key adds a
		// new one.
		Host.pause(1100);
		Host.keys("3");
		assertArrayEquals(new int[] { 7, 7 }, typed());
		// '#' types the digits
		Host.keys("##");
		assertArrayEquals(new int[] { 7, 7, 163 }, typed());
	}

	@Test
	public void tapsOnTheKeypadTypeLikeItsKeys() {
		int cellWidth = Theme.contentWidth / 3;
		// The keypad fills the lower half, less the bottom margin, as 3 columns by 4 rows; '*' is
		// the cell in column 0 of row 3.
		int cellHeight = (MainCanvas.screenHeight / 2 - Theme.marginY) / 4;
		int top = MainCanvas.screenHeight / 2;
		// the keypad is drawn
		assertEquals(Theme.highlightColor, Host.pixel(Theme.marginX + 2, top + 2));
		// the cell of key 2, then the cell of key 3
		Host.tap(Theme.marginX + cellWidth + 5, top + 5);
		Host.tap(Theme.marginX + 2 * cellWidth + 5, top + 5);
		// a letter that joins the next takes its initial form
		assertArrayEquals(new int[] { 23, 8 }, typed());
		// the cell of '*' deletes
		Host.tap(Theme.marginX + 5, top + 3 * cellHeight + 5);
		// Deleting the second letter reshapes the first, which no longer joins a next letter.
		assertArrayEquals(new int[] { 21 }, typed());
	}

	@Test
	public void leftSoftKeyReturnsToTheMenuOrToThePage() {
		Host.key(Host.LEFT_SOFT);
		assertEquals(0, MainCanvas.screenState);
		assertEquals(0, Host.intField(MainCanvas.mainMenu, "selected"));
		// Opened from the reader, the search returns to the page and not to the menu.
		Host.open(0);
		Host.key(Host.RIGHT_SOFT);
		assertEquals(3, MainCanvas.screenState);
		Host.key(Host.LEFT_SOFT);
		assertEquals(1, MainCanvas.screenState);
		assertFalse(overlay());
	}

	@Test
	public void searchNeedsTwoLettersAndShowsTheFirstMatchHighlighted() {
		// One letter is too few: the right soft key leaves the search open.
		Host.keys("2");
		Host.key(Host.RIGHT_SOFT);
		assertEquals(3, MainCanvas.screenState);
		Host.key('*');
		Host.keys(WORD_KEYS);
		// Fire starts the search like the right soft key.
		Host.key(Host.FIRE);
		assertEquals(1, MainCanvas.screenState);
		assertEquals(1, page());
		assertTrue(overlay());
		// the word starts row 2 of page 1, now at the top, in the highlight colour
		assertEquals(2, Host.intField(MainCanvas.readerScreen, "topRow"));
		int[] screen = Host.screen();
		int width = 0;
		for (int x = 0; x < MainCanvas.screenWidth; x++)
			if ((screen[(Theme.marginY + 1) * MainCanvas.screenWidth + x] & 0xFFFFFF) == Theme.dimColor) width++;
		int wordWidth = 0;
		for (int code : WORD) wordWidth += MainCanvas.readerScreen.renderer.glyphWidths[code];
		assertEquals(wordWidth, width);
	}

	@Test
	public void nextStepsThroughEveryMatchThenSaysNotFoundAndCloseShowsThePage() {
		Host.keys(WORD_KEYS);
		Host.key(Host.RIGHT_SOFT);
		// the word stands 3 times on page 1, 6 on page 2, once on 3, 3 times on 4 and once on 5
		int[] pages = { 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 4, 4, 4, 5 };
		for (int i = 0; i < pages.length; i++) {
			assertEquals("match " + i, pages[i], page());
			// While matches remain, the page text shows below the message.
			assertTrue(textBelowTheMessage() > 0);
			Host.key(Host.RIGHT_SOFT);
		}
		// After the last match, only the not-found message is drawn.
		assertEquals(0, textBelowTheMessage());
		Host.key(Host.LEFT_SOFT);
		assertFalse(overlay());
		assertTrue(textBelowTheMessage() > 0);
	}
}
