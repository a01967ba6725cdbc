import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The page reader: reading, moving, zoom, skins, the help page, the saved position and back.
 */
public class ReaderTest {

	private ColorUtil reader;

	@Before
	public void startAtTheMenu() {
		Host.startToMenu();
		reader = MainCanvas.readerScreen;
	}

	private int page() {
		return Host.intField(reader, "pageNumber");
	}

	private int top() {
		return Host.intField(reader, "topRow");
	}

	private int[] offsets() {
		return (int[]) Host.field(reader, "pageOffsets");
	}

	private byte[] data() {
		return (byte[]) Host.field(reader, "pageData");
	}

	private int background(int x, int y) {
		int[] pixel = new int[1];
		// The skin's background at that point, for comparison with the screen.
		Theme.topImage.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	// the leftmost black pixel in the text rows of row number row on the screen
	private int textStart(int row) {
		// The glyphs are black and every skin colour is light, so a 0 pixel is text.
		int[] screen = Host.screen();
		int lineHeight = reader.renderer.lineHeight;
		for (int x = 0; x < MainCanvas.screenWidth; x++)
			for (int y = Theme.marginY + (row - top()) * lineHeight; y < Theme.marginY + (row - top() + 1) * lineHeight; y++)
				if ((screen[y * MainCanvas.screenWidth + x] & 0xFFFFFF) == 0) return x;
		return -1;
	}

	@Test
	public void continueWithoutASavedPositionShowsPageOneWithTitleScrollbarAndSoftKeys() {
		Host.open(0);
		assertEquals(1, MainCanvas.screenState);
		assertEquals(1, page());
		// Rows are numbered from 1.
		assertEquals(1, top());
		assertTrue("title", textStartInBand(0) >= 0);
		assertTrue("soft keys", textStartInBand(MainCanvas.screenHeight - Theme.marginY) >= 0);
		// At the top the thumb starts at the track's top, so this pixel shows the thumb colour.
		assertEquals("scrollbar thumb", Theme.dimColor, Host.pixel(Theme.marginX + 1, Theme.marginY + 1));
	}

	private int textStartInBand(int y0) {
		int[] screen = Host.screen();
		for (int y = y0; y < y0 + Theme.marginY; y++)
			for (int x = 0; x < MainCanvas.screenWidth; x++)
				if ((screen[y * MainCanvas.screenWidth + x] & 0xFFFFFF) == 0) return x;
		return -1;
	}

	@Test
	public void pageThreeShowsItsPicture() {
		Host.open(2);
		Host.keys("3");
		Host.key(Host.FIRE);
		// Negative offsets are rows with no bytes of their own; the search stops at the first row
		// whose first byte is 253.
		int row = 1;
		while (offsets()[row] < 0 || data()[offsets()[row]] != (byte) 253) row++;
		// 20 pixels into that row, which lies inside the picture.
		int y = Theme.marginY + (row - top()) * reader.renderer.lineHeight + 20;
		assertNotEquals(background(MainCanvas.screenWidth / 2, y), Host.pixel(MainCanvas.screenWidth / 2, y));
	}

	@Test
	public void keysMoveByRowScreenAndPage() {
		Host.open(0);
		Host.key(Host.DOWN);
		assertEquals(2, top());
		Host.key(Host.UP);
		assertEquals(1, top());
		// at the largest font page 1 is longer than two screens
		Host.keys("111");
		Host.key('9');
		// '9' moves the top down by one screen of rows.
		assertEquals(1 + Host.intField(reader, "visibleRows"), top());
		Host.key('3');
		assertEquals(1, top());
		Host.key(Host.RIGHT);
		assertEquals(2, page());
		Host.key(Host.LEFT);
		assertEquals(1, page());
	}

	@Test
	public void movesStopAtTheFirstAndLastRowAndPage() {
		Host.open(0);
		Host.key(Host.UP);
		assertEquals(1, top());
		Host.keys("999");
		// page 1 has 26 rows: the last window starts at row 26 - 15 + 1
		assertEquals(27, Host.intField(reader, "totalRows"));
		assertEquals(12, top());
		Host.key(Host.DOWN);
		assertEquals(12, top());
		Host.key(Host.LEFT);
		Host.key(Host.LEFT);
		// Page 0, the help page, can be reached by LEFT from page 1.
		assertEquals(0, page());
		for (int i = 0; i < 6; i++) Host.key(Host.RIGHT);
		// Six presses stop at lastPage 5.
		assertEquals(5, page());
		// page 5 is shorter than the screen: it stays at its first row
		Host.key(Host.UP);
		Host.key(Host.DOWN);
		assertEquals(1, top());
		// All rows of page 5 are visible at once.
		assertEquals(Host.intField(reader, "totalRows") - 1, Host.intField(reader, "visibleRows"));
	}

	@Test
	public void zoomCyclesTheFontsAndKeepsThePlace() {
		Host.open(0);
		for (int i = 0; i < 5; i++) Host.key(Host.DOWN);
		// Row heights in press order: zoom 2, 3, 4 and then back to 1.
		int[] heights = { 14, 17, 20, 12 };
		for (int i = 0; i < 4; i++) {
			// the byte that starts the top row
			int place = Host.intField(reader, "savedOffset");
			Host.key('1');
			assertEquals(i == 3 ? 1 : i + 2, reader.zoomLevel);
			assertEquals(heights[i], reader.renderer.lineHeight);
			// After the relayout, the row holding the saved byte is the top row.
			assertTrue(offsets()[top()] <= place && place < offsets()[top() + 1]);
		}
	}

	@Test
	public void sevenChangesTheSkinOnTheScreen() {
		Host.open(0);
		int band = Host.pixel(1, 1);
		int dim = Theme.dimColor;
		Host.key('7');
		assertNotEquals(dim, Theme.dimColor);
		assertNotEquals(band, Host.pixel(1, 1));
		// The band now shows the new skin's background.
		assertEquals(background(1, 1), Host.pixel(1, 1));
	}

	@Test
	public void zeroSavesThePlaceAndOpensTheHelpPageAndPoundGoToPage() throws Exception {
		Host.open(0);
		Host.key(Host.DOWN);
		Host.key('0');
		assertEquals(0, page());
		// Page 1 and offset 10, where row 2 starts.
		assertEquals(Arrays.asList("1", "10"), Host.records("Position"));
		Host.key('#');
		assertEquals(6, MainCanvas.screenState);
	}

	@Test
	public void leavingSavesThePlaceAndContinueReturnsThereAfterARestart() throws Exception {
		Host.open(0);
		Host.key(Host.RIGHT);
		for (int i = 0; i < 3; i++) Host.key(Host.DOWN);
		Host.key(Host.FIRE);
		assertEquals(0, MainCanvas.screenState);
		// Page 2 with row 4 on top, saved as that row's first byte.
		assertEquals(Arrays.asList("2", String.valueOf(offsets()[4])), Host.records("Position"));
		// the help page never overwrites it
		Host.open(4);
		Host.key(Host.FIRE);
		// The restart keeps the record stores of this run.
		Host.restart();
		reader = MainCanvas.readerScreen;
		Host.open(0);
		assertEquals(2, page());
		// The offset is laid out again into the same top row.
		assertEquals(4, top());
	}

	@Test
	public void leftSoftKeyReturnsWhereThePageWasOpenedAndRightOpensSearch() {
		Host.open(0);
		Host.key(Host.LEFT_SOFT);
		assertEquals(0, MainCanvas.screenState);
		Host.open(1);
		Host.key(Host.FIRE);
		assertEquals(1, MainCanvas.screenState);
		Host.key(Host.LEFT_SOFT);
		assertEquals(2, MainCanvas.screenState);
		Host.open(2);
		Host.keys("4");
		Host.key(Host.FIRE);
		Host.key(Host.LEFT_SOFT);
		assertEquals(6, MainCanvas.screenState);
		Host.open(0);
		Host.key(Host.RIGHT_SOFT);
		assertEquals(3, MainCanvas.screenState);
		assertEquals(1, Host.intField(MainCanvas.searchScreen, "mode"));
	}

	@Test
	public void layoutWrapsRowsAtSpacesWithinTheTextWidthAndEndsWithTheSentinel() {
		Host.open(0);
		for (int zoom = 1; zoom <= 4; zoom++) {
			int[] offsets = offsets();
			byte[] data = data();
			int rows = Host.intField(reader, "totalRows");
			assertEquals(data.length, offsets[rows]);
			for (int row = 1; row < rows; row++) {
				// the last row ends with the page's end byte
				int end = row == rows - 1 ? offsets[row + 1] - 1 : offsets[row + 1];
				int width = 0;
				// The row's last byte, a space or a paragraph end, is left out of the width.
				for (int i = offsets[row]; i < end - 1; i++) width += reader.renderer.glyphWidths[data[i] & 255];
				int last = data[end - 1] & 255;
				assertTrue("row " + row + " ends at a space or a paragraph", last == 151 || last == 255);
				assertTrue("row " + row + " fits", width <= Theme.contentWidth);
			}
			// Four presses bring the zoom back to 1.
			Host.key('1');
		}
	}

	@Test
	public void pictureTakesTheRowsOfItsHeight() {
		Host.open(2);
		Host.keys("3");
		Host.key(Host.FIRE);
		int[] offsets = offsets();
		int row = 1;
		while (offsets[row] < 0 || data()[offsets[row]] != (byte) 253) row++;
		// a 60-pixel picture at 12-pixel rows: its row and 5 more, each naming picture 1 and its pixel row
		for (int k = 1; k <= 5; k++) assertEquals(-(1000 + 12 * k), offsets[row + k]);
		// The row after the picture holds text again, with a real offset.
		assertTrue(offsets[row + 6] > offsets[row]);
	}

	@Test
	public void rowsAreJustifiedButParagraphEndsAreNot() {
		Host.open(0);
		int left = Theme.marginX + Theme.itemWidth;
		// row 1 is the title, a paragraph of its own; row 2 is a full row of text
		assertTrue(textStart(1) > left + Theme.contentWidth / 3);
		// A full row is justified and starts within 2 pixels of the left edge.
		assertTrue(textStart(2) <= left + 2);
	}
}
