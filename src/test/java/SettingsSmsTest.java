import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The settings page (Save and Menu) and the SMS item.
 */
public class SettingsSmsTest {

	@Test
	public void savedSkinAndZoomAreInForceAtTheNextStart() throws Exception {
		Host.startToMenu();
		Host.open(4);
		assertEquals(0, Host.intField(MainCanvas.readerScreen, "pageNumber"));
		int firstSkin = Theme.dimColor;
		// Keys 7 and 1 change the skin and the zoom. The left soft key saves them as the two
		// records below.
		Host.keys("71");
		assertNotEquals(firstSkin, Theme.dimColor);
		int skin = Theme.dimColor;
		Host.key(Host.LEFT_SOFT);
		assertEquals(0, MainCanvas.screenState);
		assertEquals(Arrays.asList("1", "2"), Host.records("Settings"));

		// The skin and zoom after the restart can only come from the stored records.
		Host.restart();
		assertEquals(skin, Theme.dimColor);
		assertEquals(2, MainCanvas.readerScreen.zoomLevel);
		assertEquals(14, MainCanvas.readerScreen.renderer.lineHeight);
	}

	@Test
	public void menuKeyLeavesTheSettingsWithoutSaving() throws Exception {
		Host.startToMenu();
		Host.open(4);
		Host.keys("71");
		// The right soft key is Menu, so no record is written.
		Host.key(Host.RIGHT_SOFT);
		assertEquals(0, MainCanvas.screenState);
		assertEquals(Collections.emptyList(), Host.records("Settings"));
	}

	@Test
	public void smsItemSendsThePresentPartsAndShowsTheResult() {
		Host.startToMenu("--propertiesjad", "src/test/resources/sms.jad");
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// The SMS connection writes each message sent to standard output. Autoflush makes the line
		// appear before it is read.
		System.setOut(new PrintStream(sent, true));
		try {
			Host.open(5);
		} finally {
			System.setOut(out);
		}
		String platform = System.getProperty("microedition.platform");
		// \R splits at any line break. The text is the JAD's parts followed by the platform
		// property.
		assertTrue(Arrays.asList(sent.toString().split("\\R")).contains("SMS to sms://5550123: first third " + platform));
		assertTrue(SmsSender.isSent());
		// the message covers the menu until the left soft key
		int row = Theme.marginY + 5 * (MainCanvas.uiFont.lineHeight + 4) + 2;
		assertNotEquals(Theme.dimColor, Host.pixel(Theme.marginX + 2, row));
		Host.key(Host.LEFT_SOFT);
		assertEquals(Theme.dimColor, Host.pixel(Theme.marginX + 2, row));
	}
}
