import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Go to page: the number, the cap at the last page, go and back.
 */
public class GoToPageTest {

	@Before
	public void openGoToPage() {
		Host.startToMenu();
		Host.open(2);
	}

	private int value() {
		return Host.intField(MainCanvas.goToPageScreen, "value");
	}

	@Test
	public void digitsBuildTheNumberInItsBox() {
		assertEquals(6, MainCanvas.screenState);
		int[] empty = Host.screen();
		Host.keys("4");
		assertEquals(4, value());
		// The box is redrawn, so the screen changes.
		assertFalse(java.util.Arrays.equals(empty, Host.screen()));
	}

	@Test
	public void aNumberPastTheLastPageBecomesItAndTheNextDigitStartsAgain() {
		Host.keys("12");
		// 12 is past lastPage 5, so it is capped at 5. The next digit then replaces the number: 3,
		// not 53.
		assertEquals(5, value());
		Host.keys("3");
		assertEquals(3, value());
	}

	@Test
	public void goOpensThePageAndTheReaderComesBack() {
		Host.keys("3");
		Host.key(Host.RIGHT_SOFT);
		assertEquals(1, MainCanvas.screenState);
		assertEquals(3, Host.intField(MainCanvas.readerScreen, "pageNumber"));
		Host.key(Host.LEFT_SOFT);
		// Back from a page opened here returns to the go-to-page screen.
		assertEquals(6, MainCanvas.screenState);
		Host.keys("5");
		Host.key(Host.FIRE);
		assertEquals(1, MainCanvas.screenState);
		assertEquals(5, Host.intField(MainCanvas.readerScreen, "pageNumber"));
	}

	@Test
	public void backReturnsToTheMenu() {
		Host.key(Host.LEFT_SOFT);
		assertEquals(0, MainCanvas.screenState);
	}
}
