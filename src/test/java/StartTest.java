import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The start (splash, splash, menu), the main menu and the exit screen.
 */
public class StartTest {

	@Test
	public void splashScreensEndWithAKeyAndTheMenuOpens() {
		Host.start();
		assertTrue(PMM.display.getCurrent() instanceof SplashCanvas);
		Host.toMenu();
		assertSame(PMM.game, PMM.display.getCurrent());
		assertEquals(0, MainCanvas.screenState);
		// the first item is selected: its row is filled with the highlight
		assertEquals(Theme.dimColor, Host.pixel(Theme.marginX + 2, Theme.marginY + 8));
	}

	@Test
	public void menuSelectionWrapsAtBothEnds() {
		Host.startToMenu();
		Host.key(Host.UP);
		// Up from the first item wraps to the last, item 6.
		assertEquals(6, Host.intField(MainCanvas.mainMenu, "selected"));
		Host.key(Host.DOWN);
		assertEquals(0, Host.intField(MainCanvas.mainMenu, "selected"));
		Host.key(Host.FIRE);
		assertEquals(1, MainCanvas.screenState);
	}

	@Test
	public void menuItemsReachTheirScreens() {
		Host.startToMenu();
		// The expected screen state for menu items 0 to 4. Item 4, the settings, is shown by the
		// reader.
		int[] states = { 1, 2, 6, 3, 1 };
		for (int item = 0; item < states.length; item++) {
			Host.open(item);
			assertEquals("item " + item, states[item], MainCanvas.screenState);
		}
	}

	@Test
	public void exitItemShowsTheExitScreenAndAKeyEndsTheMidlet() {
		Host.startToMenu();
		Host.open(6);
		// The exit screen is a SplashCanvas, so the test waits until it is current.
		Host.waitFor(() -> PMM.display.getCurrent() instanceof SplashCanvas);
		assertNotNull(PMM.instance);
		Host.key(Host.FIRE);
		assertNull(PMM.instance);
		assertNull(PMM.game);
	}

	@Test
	public void exitScreenTimerEndsTheMidletOnItsSecondRun() {
		// Exit screen 2 waits for its timer, with a 400 ms minimum delay.
		SplashCanvas.waitForTimer[2] = true;
		SplashCanvas.minDelays[2] = 400;
		try {
			Host.startToMenu();
			Host.open(6);
			// the first run, at once, passes
			assertNotNull(PMM.instance);
			Host.waitFor(() -> PMM.instance == null);
		} finally {
			SplashCanvas.waitForTimer[2] = false;
		}
	}

	@Test
	public void scaledSplashKeepsItsAspectInsideTheScreen() {
		int[] unscaled = firstSplash();
		SplashCanvas.scaleDirections[0] = 1;
		int[] scaled = firstSplash();
		// Reset before asserting, so later splashes are unscaled even if an assertion fails.
		SplashCanvas.scaleDirections[0] = 0;
		// 240x320 scaled by height to 164x220 and centred: white bands left and right
		assertEquals(0xFFFFFF, scaled[110 * 176 + 2] & 0xFFFFFF);
		// the picture's colour survives the interpolation
		for (int shift = 0; shift < 24; shift += 8) assertEquals((unscaled[110 * 176 + 88] >> shift) & 255, (scaled[110 * 176 + 88] >> shift) & 255, 3);
		// The unscaled splash is not white there, so the band comes from the scaling.
		assertNotEquals(0xFFFFFF, unscaled[110 * 176 + 2] & 0xFFFFFF);
	}

	private static int[] firstSplash() {
		Host.start();
		return Host.screen();
	}

	@Test
	public void softKeyZonesAreTheHalvesOfTheBottomBand() {
		MainCanvas.screenWidth = 176;
		MainCanvas.screenHeight = 220;
		Theme.marginY = 16;
		// The band is the bottom marginY rows, 204 to 219. Its halves split at x = 176 / 2 = 88.
		assertEquals(0, HintPanel.zoneAt(0, 204));
		assertEquals(0, HintPanel.zoneAt(87, 219));
		assertEquals(1, HintPanel.zoneAt(88, 204));
		assertEquals(-1, HintPanel.zoneAt(10, 203));
	}
}
