import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The layout and the look of the current skin: the margins around the text area (the title in
 * the top band, the soft keys in the bottom band, the scrollbar at the left), the colours and the
 * screen-sized background image. The font's glyphs are black, so every colour is light.
 */
public final class Theme {

	// number of skins
	static final int SKINS = 3;

	// lays out the screen and makes the background of skin number skin
	static void load(int skin)
	{
		// Depends on the UI font, so uiFont has to be loaded first. A 12-pixel line gives marginY
		// 16.
		marginY = MainCanvas.uiFont.lineHeight + 4;
		// The screen minus the margins on both sides and the scrollbar: a 240-pixel screen gives
		// 240 - 8 - 6 = 226.
		contentWidth = MainCanvas.screenWidth - 2 * marginX - itemWidth;
		// The bands top and bottom are taken off: a 320-pixel screen with marginY 16 gives 288.
		contentHeight = MainCanvas.screenHeight - 2 * marginY;

		dimColor = dimColors[skin];
		highlightColor = highlightColors[skin];

		// A new image on every load, so a skin change repaints the paper and both bands.
		topImage = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
		Graphics g = topImage.getGraphics();
		g.setColor(paperColors[skin]);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(bandColors[skin]);
		g.fillRect(0, 0, MainCanvas.screenWidth, marginY);
		g.fillRect(0, MainCanvas.screenHeight - marginY, MainCanvas.screenWidth, marginY);

		try {
			// Loaded only once and shared by all skins; if loading fails it stays null.
			if (backgroundImage == null) backgroundImage = Image.createImage("/gfx/ib.bin");
		} catch (IOException ignore) {}
	}

	// true inside the text area
	static boolean hitTest(int x, int y)
	{
		// Starts just right of the scrollbar, so this area and ListPanel.inBounds never overlap.
		return x >= marginX + itemWidth && x < marginX + itemWidth + contentWidth && y >= marginY && y < marginY + contentHeight;
	}

	static int marginX = 4, marginY, itemWidth = 6, contentWidth, contentHeight;
	static int dimColor, highlightColor;
	static Image topImage, backgroundImage;

	/**
	 * These four arrays are indexed by skin number; each needs SKINS entries.
	 */
	private static final int[] paperColors = { 0xFFFCF0, 0xF2FAF2, 0xF8F2FC };
	private static final int[] bandColors = { 0xC8DCF0, 0xC4E4C4, 0xDCCCEC };
	private static final int[] dimColors = { 0xA8CCF0, 0xA8DCA8, 0xD0B8EC };
	private static final int[] highlightColors = { 0xF0F4FA, 0xF0FAF0, 0xF6F0FA };
}
