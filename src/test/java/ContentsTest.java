import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The contents list: the root list, moving, sub-lists, back and the scrolling long item.
 */
public class ContentsTest {

	private ListView list;

	@Before
	public void openTheContents() {
		// Each test starts a new MIDlet on empty in-memory record stores.
		Host.startToMenu();
		Host.open(1);
		list = MainCanvas.contentsScreen;
	}

	private int selected() {
		return Host.intField(list, "selected");
	}

	private int itemCount() {
		return Host.intField(list, "itemCount");
	}

	@Test
	public void rootListOpensWithTheFirstItemSelected() {
		assertEquals(2, MainCanvas.screenState);
		assertEquals(4, itemCount());
		// Index items are numbered from 1, so 1 is the first item.
		assertEquals(1, selected());
		// A pixel inside the first row, just right of the scrollbar, has to show the selection
		// colour.
		assertEquals(Theme.dimColor, Host.pixel(Theme.marginX + Theme.itemWidth + 3, Theme.marginY + 6));
	}

	@Test
	public void selectionWrapsAndSevenChangesTheSkin() {
		Host.key(Host.UP);
		// UP from the first item wraps to the last of the four.
		assertEquals(4, selected());
		Host.key(Host.DOWN);
		assertEquals(1, selected());
		int dim = Theme.dimColor;
		Host.key('7');
		assertNotEquals(dim, Theme.dimColor);
		// The list is redrawn in the new skin's colour; changing Theme alone isn't enough.
		assertEquals(Theme.dimColor, Host.pixel(Theme.marginX + Theme.itemWidth + 3, Theme.marginY + 6));
	}

	@Test
	public void fireOpensSubListsAndPagesAndThePageComesBackToTheList() {
		Host.key(Host.DOWN);
		Host.key(Host.FIRE);
		// The second root item opens sub-list 2, which has two items.
		assertEquals(2, itemCount());
		assertEquals(1, selected());
		Host.key(Host.DOWN);
		Host.key(Host.RIGHT_SOFT);
		assertEquals(1, MainCanvas.screenState);
		// The second item of that sub-list opens page 3.
		assertEquals(3, Host.intField(MainCanvas.readerScreen, "pageNumber"));
		Host.key(Host.LEFT_SOFT);
		assertEquals(2, MainCanvas.screenState);
		// Back from the page returns to the list with the same item still selected.
		assertEquals(2, selected());
	}

	@Test
	public void backGoesToTheParentWithItsItemSelectedThenToTheMenu() {
		Host.key(Host.DOWN);
		Host.key(Host.FIRE);
		Host.key(Host.LEFT_SOFT);
		assertEquals(4, itemCount());
		// Back from the sub-list selects the root item that opened it.
		assertEquals(2, selected());
		Host.key(Host.LEFT_SOFT);
		assertEquals(0, MainCanvas.screenState);
	}

	@Test
	public void aCutItemScrollsInItsRowUntilTheSelectionMoves() {
		// The first item fits its row, so no scroller runs yet.
		assertNull(Host.field(Host.field(list, "animator"), "timer"));
		Host.key(Host.DOWN);
		assertNotNull(Host.field(Host.field(list, "animator"), "timer"));
		// A pixel row inside the second item's row.
		int y = Theme.marginY + MainCanvas.uiFont.lineHeight + 6;
		int[] before = Host.screen();
		// Gives the scroller time to pass its start delay and move.
		Host.pause(2500);
		int[] after = Host.screen();
		int changed = -1;
		for (int x = 0; x < MainCanvas.screenWidth; x++)
			if (before[y * MainCanvas.screenWidth + x] != after[y * MainCanvas.screenWidth + x]) changed = x;
		// it moves inside the row, left of the icon
		assertTrue(changed >= Theme.marginX + Theme.itemWidth);
		// 24 pixels at the right are kept for the icon.
		assertTrue(changed < MainCanvas.screenWidth - Theme.marginX - 24);
		Host.key(Host.DOWN);
		assertNull(Host.field(Host.field(list, "animator"), "timer"));
	}

	@Test
	public void indexItemsHoldTheirTextPageAndSubList() throws Exception {
		Storage[] items = (Storage[]) Host.field(list, "items");
		DataInputStream file = new DataInputStream(getClass().getResourceAsStream("/idx/idx1"));
		// The index file starts with its item count, 4, then a 0.
		assertEquals(4, file.readUnsignedShort());
		assertEquals(0, file.readUnsignedShort());
		int[] pages = { 1, 0, 4, 5 };
		int[] subLists = { 0, 2, 0, 0 };
		for (int i = 1; i <= 4; i++) {
			// One byte before each text is skipped; the text runs up to the byte 0xB6.
			file.read();
			int length = 0;
			for (int code = file.read(); code != 0xB6; code = file.read()) assertEquals(code, items[i].text[length++]);
			// one slot more than the text, left 0
			assertEquals(length + 1, items[i].text.length);
			assertEquals(0, items[i].text[length]);
			assertEquals(file.readUnsignedShort(), items[i].page);
			assertEquals(file.readUnsignedShort(), items[i].subList);
			assertEquals(subLists[i - 1], items[i].subList);
			// The page is only checked for items without a sub-list.
			if (items[i].subList == 0) assertEquals(pages[i - 1], items[i].page);
		}
	}
}
