import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Taps and gestures on every screen, through the canvas's pointer events.
 */
public class TouchTest {

	/**
	 * Near the left and right edges of a 176-pixel-wide screen. With bottom, they fall in the
	 * soft-key label zones.
	 */
	private static final int LEFT_LABEL_X = 10, RIGHT_LABEL_X = 166;

	private int bottom;

	@Before
	public void startAtTheMenu() {
		Host.startToMenu();
		// 4 pixels above the screen's foot, inside the bottom band.
		bottom = MainCanvas.screenHeight - 4;
	}

	private static int top() {
		return Host.intField(MainCanvas.readerScreen, "topRow");
	}

	private static int page() {
		return Host.intField(MainCanvas.readerScreen, "pageNumber");
	}

	private static int selected() {
		return Host.intField(MainCanvas.contentsScreen, "selected");
	}

	@Test
	public void splashScreensEndWithATap() {
		Host.start();
		while (!(PMM.display.getCurrent() instanceof MainCanvas)) {
			// Each tap ends one splash; the pause lets the next screen come up.
			Host.tap(10, 10);
			Host.pause(200);
		}
		assertEquals(0, MainCanvas.screenState);
	}

	@Test
	public void readerScrollbarTapAndSwipesMoveTheText() {
		Host.open(0);
		// marginX + 2 is on the scroll bar, and its middle maps to row 12.
		Host.tap(Theme.marginX + 2, Theme.marginY + Theme.contentHeight / 2);
		assertEquals(12, top());
		// the top of the bar is the first row
		Host.tap(Theme.marginX + 2, Theme.marginY + 1);
		assertEquals(1, top());
		Host.tap(Theme.marginX + 2, Theme.marginY + Theme.contentHeight / 2);
		// A downward drag scrolls back to row 1; an upward drag scrolls forward again.
		Host.drag(90, 60, 90, 100, 90, 140, 90, 140);
		assertEquals(1, top());
		Host.drag(90, 140, 90, 100, 90, 60, 90, 60);
		assertEquals(12, top());
		// A right-to-left swipe goes to the page before, 0; left-to-right comes back to 1.
		Host.drag(120, 100, 80, 100, 40, 100, 40, 100);
		assertEquals(0, page());
		Host.drag(40, 100, 80, 100, 120, 100, 120, 100);
		assertEquals(1, page());
	}

	@Test
	public void readerCirclesChangeSkinAndZoom() {
		Host.open(0);
		int dim = Theme.dimColor;
		// Top, right, bottom, left is a clockwise circle on screen and changes the skin. The
		// counter-clockwise one changes the zoom.
		Host.drag(50, 40, 85, 75, 50, 110, 15, 75, 50, 40, 50, 40);
		assertNotEquals(dim, Theme.dimColor);
		Host.drag(50, 40, 15, 75, 50, 110, 85, 75, 50, 40, 50, 40);
		assertEquals(2, MainCanvas.readerScreen.zoomLevel);
	}

	@Test
	public void holdingScrollsEveryHalfSecondAfterASilentFirstTickUntilLifted() {
		Host.open(0);
		MainCanvas canvas = PMM.game;
		// Pressing in the lower half scrolls down. The first tick is silent, so the row is still 1
		// after 250 ms.
		canvas.pointerPressed(90, 150);
		Host.pause(250);
		assertEquals(1, top());
		Host.pause(1100);
		int scrolled = top();
		assertTrue(scrolled >= 2);
		canvas.pointerReleased(90, 150);
		// After release no tick scrolls any more.
		Host.pause(700);
		assertEquals(scrolled, top());
		// the upper half scrolls up
		canvas.pointerPressed(90, 40);
		Host.pause(800);
		canvas.pointerReleased(90, 40);
		assertEquals(scrolled - 1, top());
	}

	@Test
	public void readerSoftKeyLabelsActAsTheKeys() {
		Host.open(0);
		Host.tap(RIGHT_LABEL_X, bottom);
		assertEquals(3, MainCanvas.screenState);
		Host.tap(LEFT_LABEL_X, bottom);
		assertEquals(1, MainCanvas.screenState);
		Host.tap(LEFT_LABEL_X, bottom);
		assertEquals(0, MainCanvas.screenState);
	}

	@Test
	public void contentsTapSelectsAndASecondTapOrALongPressOpens() {
		Host.open(1);
		int rowHeight = MainCanvas.uiFont.lineHeight;
		// A tap on this row selects item 3; a second tap on the selected item opens its page, 4.
		Host.tap(90, Theme.marginY + 2 * rowHeight + 3);
		assertEquals(3, selected());
		Host.tap(90, Theme.marginY + 2 * rowHeight + 3);
		assertEquals(4, page());
		Host.tap(LEFT_LABEL_X, bottom);
		assertEquals(2, MainCanvas.screenState);
		// a long press on the selected sub-list opens the sub-list, not more
		Host.key(Host.UP);
		MainCanvas canvas = PMM.game;
		canvas.pointerPressed(90, Theme.marginY + rowHeight + 3);
		Host.pause(550);
		canvas.pointerReleased(90, Theme.marginY + rowHeight + 3);
		assertEquals(2, MainCanvas.screenState);
		assertEquals(2, Host.intField(MainCanvas.contentsScreen, "itemCount"));
	}

	@Test
	public void contentsScrollbarSwipesCirclesAndSoftKeyLabels() {
		Host.open(1);
		// the top of the bar is the first item, its bottom the last
		Host.tap(Theme.marginX + 2, Theme.marginY + 2);
		assertEquals(1, selected());
		Host.tap(Theme.marginX + 2, Theme.marginY + 15 * MainCanvas.uiFont.lineHeight - 2);
		assertEquals(4, selected());
		// In the contents an upward drag moves the selection back one item and a downward drag
		// moves it forward.
		Host.drag(90, 140, 90, 100, 90, 60, 90, 60);
		assertEquals(3, selected());
		Host.drag(90, 60, 90, 100, 90, 140, 90, 140);
		assertEquals(4, selected());
		int dim = Theme.dimColor;
		Host.drag(50, 40, 85, 75, 50, 110, 15, 75, 50, 40, 50, 40);
		assertNotEquals(dim, Theme.dimColor);
		// The right label opens the selected item, page 5. Two left taps lead back through the
		// contents to the menu.
		Host.tap(RIGHT_LABEL_X, bottom);
		assertEquals(5, page());
		Host.tap(LEFT_LABEL_X, bottom);
		Host.tap(LEFT_LABEL_X, bottom);
		assertEquals(0, MainCanvas.screenState);
	}

	@Test
	public void menuGoToPageSearchAndSettingsLabelsActAsTheKeys() throws Exception {
		// a tap on a menu row opens it
		int rowHeight = MainCanvas.uiFont.lineHeight + 4;
		// Menu rows are lineHeight + 4 tall. Row 2 is Go to page, state 6.
		Host.tap(90, Theme.marginY + 2 * rowHeight + 3);
		assertEquals(6, MainCanvas.screenState);
		Host.keys("2");
		Host.tap(RIGHT_LABEL_X, bottom);
		assertEquals(2, page());
		Host.open(2);
		Host.tap(LEFT_LABEL_X, bottom);
		assertEquals(0, MainCanvas.screenState);
		Host.open(3);
		Host.tap(LEFT_LABEL_X, bottom);
		assertEquals(0, MainCanvas.screenState);
		Host.open(4);
		// In the settings the right label is Menu, which saves nothing. The left label is Save,
		// which writes two records.
		Host.tap(RIGHT_LABEL_X, bottom);
		assertEquals(0, MainCanvas.screenState);
		assertTrue(Host.records("Settings").isEmpty());
		Host.open(4);
		Host.tap(LEFT_LABEL_X, bottom);
		assertEquals(0, MainCanvas.screenState);
		assertEquals(2, Host.records("Settings").size());
	}
}
